package com.syviria.iyike.model;

/**
 * School of the school picker; the id is what registration sends.
 */
public class School {
    private int schoolId;
    private String schoolName;

    public int getSchoolId() { return schoolId; }
    public void setSchoolId(int schoolId) { this.schoolId = schoolId; }
    public String getSchoolName() { return schoolName; }
    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
}
