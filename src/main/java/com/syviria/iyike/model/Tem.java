/*
 * Holds one entry made of an integer ID and type plus a string title and content, each read and
 * written through its own getter and setter. With no constructor declared, Java supplies a default
 * one that leaves the ints at 0 and the strings null.
 */
package com.syviria.iyike.model;

public class Tem {

    private int mTmpID;

    private String mTmpTitle;

    private int mTmpType;

    private String mTmpContent;

    public int getTmpID() {
        return mTmpID;
    }

    public void setTmpID(int tmpID) {
        this.mTmpID = tmpID;
    }

    public String getTmpTitle() {
        return mTmpTitle;
    }

    public void setTmpTitle(String tmpTitle) {
        this.mTmpTitle = tmpTitle;
    }

    public int getTmpType() {
        return mTmpType;
    }

    public void setTmpType(int tmpType) {
        this.mTmpType = tmpType;
    }

    public String getTmpContent() {
        return mTmpContent;
    }

    public void setTmpContent(String tmpContent) {
        this.mTmpContent = tmpContent;
    }
}
