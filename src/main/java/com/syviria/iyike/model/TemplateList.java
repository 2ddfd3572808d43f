/*
 * Flat data holder with an integer book ID and string fields for a book name, a Tmp list, ID and
 * title, a content list, a type and content. Every field except mBookID is a String, including
 * mTmpID, which is an int in Tem. The list fields hold single strings rather than collections, so
 * any splitting or parsing happens outside this class.
 */
package com.syviria.iyike.model;

public class TemplateList {

    /**
     * Defaults to 0 because no constructor sets it.
     */
    private int mBookID;

    private String mBookName;

    private String mTmpList;

    private String mTmpID;

    private String mTmpTitle;

    private String mContentList;

    private String mType;

    private String mContent;

    public int getBookID() {
        return mBookID;
    }

    public void setBookID(int BookID) {
        this.mBookID = BookID;
    }

    /**
     * The getter is named getmBookName while its setter is setBookName.
     */
    public String getmBookName() {
        return mBookName;
    }

    public void setBookName(String BookName) {
        this.mBookName = BookName;
    }

    public String getTmpList() {
        return mTmpList;
    }

    public void setTmpList(String TmpList) {
        this.mTmpList = TmpList;
    }

    public String getTmpID() {
        return mTmpID;
    }

    public void setTmpID(String TmpID) {
        this.mTmpID = TmpID;
    }

    public String getTmpTitle() {
        return mTmpTitle;
    }

    public void setTmpTitle(String TmpTitle) {
        this.mTmpTitle = TmpTitle;
    }

    public String getContentList() {
        return mContentList;
    }

    public void setContentList(String ContentList) {
        this.mContentList = ContentList;
    }

    public String getType() {
        return mType;
    }

    public void setType(String Type) {
        this.mType = Type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String Content) {
        this.mContent = Content;
    }
}
