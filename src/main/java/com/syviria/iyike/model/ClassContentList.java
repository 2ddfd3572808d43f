/*
 * Pairs a class name with its list of student base records. The list stays null until
 * setStudentBaseInfo is called, and the getter returns the stored reference itself.
 */
package com.syviria.iyike.model;

import java.util.ArrayList;

public class ClassContentList {

    /**
     * 班级名称
     */
    private String className = null;


    private ArrayList<StudentBaseInfo> studentBaseInfo;

    public String getClassName() {
        return className;
    }

    public ArrayList<StudentBaseInfo> getStudentBaseInfo() {
        return studentBaseInfo;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setStudentBaseInfo(ArrayList<StudentBaseInfo> studentBaseInfo) {
        this.studentBaseInfo = studentBaseInfo;
    }
}
