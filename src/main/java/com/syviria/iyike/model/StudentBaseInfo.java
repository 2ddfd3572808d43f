/*
 * Holds one student's id, name and avatar address, all null until set. The accessors keep the m
 * prefix of the fields, so callers use names such as getmStuID and setmStuName.
 */
package com.syviria.iyike.model;

public class StudentBaseInfo {

    /**
     * 学生id
     */
    private String mStuID = null;

    /**
     * 学生名
     */
    private String mStuName = null;

    /**
     * 学生头像地址
     */
    private String mStuImageUrl = null;

    public String getmStuID() {
        return mStuID;
    }

    public String getmStuImageUrl() {
        return mStuImageUrl;
    }

    public String getmStuName() {
        return mStuName;
    }

    public void setmStuID(String mStuID) {
        this.mStuID = mStuID;
    }

    public void setmStuImageUrl(String mStuImageUrl) {
        this.mStuImageUrl = mStuImageUrl;
    }

    public void setmStuName(String mStuName) {
        this.mStuName = mStuName;
    }
}
