/*
 * Holds one recommendation entry: an int ID, a title, an int type code and text content. All four
 * members are plain getters and setters with no checks. The ints default to 0 and the strings to
 * null until set.
 */
package com.syviria.iyike.model;

public class RecFamousTeacher {

    /**
     * 推荐信息的ID
     */
    private int mRecFamousTeacherID;

    /**
     * 推荐信息的标题
     */
    private String mRecFamousTeacherTitle;

    /**
     * 推荐信息的类型
     */
    private int mRecFamousTeacherType;

    /**
     * 推荐信息的内容
     */
    private String mRecFamousTeacherContent;

    public int getRecFamousTeacherID() {
        return mRecFamousTeacherID;
    }

    public void setRecFamousTeacherID(int recFamousTeacherID) {
        this.mRecFamousTeacherID = recFamousTeacherID;
    }

    public String getRecFamousTeacherTitle() {
        return mRecFamousTeacherTitle;
    }

    public void setRecFamousTeacherTitle(String recFamousTeacherTitle) {
        this.mRecFamousTeacherTitle = recFamousTeacherTitle;
    }

    /**
     * The type is a bare int. The shown code defines no constants for it, so its values mean
     * something only to the code that sets and reads them.
     */
    public int getRecFamousTeacherType() {
        return mRecFamousTeacherType;
    }

    public void setRecFamousTeacherType(int recFamousTeacherType) {
        this.mRecFamousTeacherType = recFamousTeacherType;
    }

    public String getRecFamousTeacherContent() {
        return mRecFamousTeacherContent;
    }

    public void setRecFamousTeacherContent(String recFamousTeacherContent) {
        this.mRecFamousTeacherContent = recFamousTeacherContent;
    }
}
