/*
 * Holds one bookstore tag as an id and a name. Both are strings that start as null and are set
 * through plain setters.
 */
package com.syviria.iyike.model;

/**
 * 书城标签
 */
public class BookStoreTag {

    /**
     * 标签id
     */
    private String mTagID = null;

    /**
     * 标签名
     */
    private String mTagName = null;

    public String getTagID() {
        return mTagID;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagID(String mTagID) {
        this.mTagID = mTagID;
    }

    public void setTagName(String mTagName) {
        this.mTagName = mTagName;
    }
}
