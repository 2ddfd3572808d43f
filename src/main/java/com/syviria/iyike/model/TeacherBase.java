/*
 * Minimal teacher record that pairs an ID with a name, both strings, set either through the
 * two-argument constructor or through the setters.
 */
package com.syviria.iyike.model;

public class TeacherBase {

    private String mTeacherID;

    private String mTeacherName;

    /**
     * Both fields stay null until they are set.
     */
    public TeacherBase() {

    }

    public TeacherBase(String ID, String name) {
        mTeacherID = ID;
        mTeacherName = name;
    }

    public String getTeacherID() {
        return mTeacherID;
    }

    public void setTeacherID(String TeacherID) {
        this.mTeacherID = TeacherID;
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public void setTeacherName(String TeacherName) {
        this.mTeacherName = TeacherName;
    }
}
