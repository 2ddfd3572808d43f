package com.syviria.iyike.model;

/**
 * Both counts are 0 until set, so an unset object reads as no classes and no students.
 */
public class StuAndClassCount {
    private int classCount;
    private int studentCount;

    /**
     * 获取 班级数量
     */
    public int getClassCount() {
        return classCount;
    }

    /**
     * 获取 学生数量
     */
    public int getStudentCount() {
        return studentCount;
    }

    /**
     * 设置 班级数量
     * 
     * @param classCount 班级数量
     */
    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    /**
     * 设置 学生数量
     * 
     * @param studentCount 学生数量
     */
    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }
}
