/*
 * Plain data holder for a teacher's display fields: name, head picture, student count and fans
 * count as strings, and an integer level, with no formatting or validation done here.
 */
package com.syviria.iyike.model;

public class Teacher {

    private String mTeacherName;
    private String mTeacherHeadPic;
    private String mStudentNum;
    private String mFansNum;
    private int mLevel;

    /**
     * The no-argument constructor leaves every string field null and mLevel at 0.
     */
    public Teacher() {

    }

    /**
     * This constructor does not set mFansNum, which stays null until setFansNum is called.
     */
    public Teacher(String teacherName, String teacherHeadPic, String studentNum, int level) {
        mTeacherName = teacherName;
        mTeacherHeadPic = teacherHeadPic;
        mStudentNum = studentNum;
        mLevel = level;
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public void setTeacherName(String teacherName) {
        this.mTeacherName = teacherName;
    }

    public String getTeacherHeadPic() {
        return mTeacherHeadPic;
    }

    public void setTeacherHeadPic(String teacherHeadPic) {
        this.mTeacherHeadPic = teacherHeadPic;
    }

    public String getStudentNum() {
        return mStudentNum;
    }

    public void setStudentNum(String studentNum) {
        this.mStudentNum = studentNum;
    }

    public String getFansNum() {
        return mFansNum;
    }

    public void setFansNum(String fansNum) {
        this.mFansNum = fansNum;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }
}
