/*
 * Holds one entry of the user's own messages. It keeps the ID, title, up and down values,
 * need-feedback and importance markers, creation time, thumbnail URL, message URL, creator and
 * creator type. Every field is a String, including the up, down, feedback and importance values,
 * and this class does no parsing of them into numbers or flags. There is only the implicit
 * no-argument constructor, and each setter stores its argument unchanged, so every field is null
 * until set.
 */
package com.syviria.iyike.model;

public class MyMessage {

    /**
     * 我的信息的ID
     */
    private String mMyMessageID;

    /**
     * 我的信息的标题
     */
    private String mMyMessageTitle;

    /**
     * 我的信息的up
     */
    private String mMyUp;

    /**
     * 我的信息的down
     */
    private String mMyDown;

    /**
     * 我的信息的 need feedback
     */
    private String mMyNeedFeedBack;

    /**
     * 我的信息的 is important
     */
    private String mMyIsimportant;

    /**
     * 我的信息的创建时间
     */
    private String mMyCreateTime;

    /**
     * 我的信息的缩略图的 url
     */
    private String mMessageThumbImg;

    /**
     * 我的信息的 url
     */
    private String mMyMessageUrl;

    /**
     * 我的信息的创建人
     */
    private String mMyMessageCreatePeople;

    /**
     * 我的信息的创建人的类型
     */
    private String mMyMessageCreateType;

    public String getMyMessageID() {
        return mMyMessageID;
    }

    public void setMyMessageID(String MyMessageID) {
        this.mMyMessageID = MyMessageID;
    }

    public String getMyMessageTitle() {
        return mMyMessageTitle;
    }

    public void setMyMessageTitle(String MyMessageTitle) {
        this.mMyMessageTitle = MyMessageTitle;
    }

    /**
     * Returns the raw String given to setMyUp. It may be null or non-numeric, so a caller that
     * needs a count must parse it and handle failure itself.
     */
    public String getMyUp() {
        return mMyUp;
    }

    public void setMyUp(String MyUp) {
        this.mMyUp = MyUp;
    }

    public String getMyDown() {
        return mMyDown;
    }

    public void setMyDown(String MyDown) {
        this.mMyDown = MyDown;
    }

    public String getMyNeedFeedBack() {
        return mMyNeedFeedBack;
    }

    public void setMyNeedFeedBack(String MyNeedFeedBack) {
        this.mMyNeedFeedBack = MyNeedFeedBack;
    }

    /**
     * Importance is kept as text, not a boolean, so comparing it needs String equality, not ==.
     */
    public String getMyIsimportant() {
        return mMyIsimportant;
    }

    public void setMyIsimportant(String MyIsimportant) {
        this.mMyIsimportant = MyIsimportant;
    }

    public String getMyCreateTime() {
        return mMyCreateTime;
    }

    public void setMyCreateTime(String MyCreateTime) {
        this.mMyCreateTime = MyCreateTime;
    }

    public String getMessageThumbImg() {
        return mMessageThumbImg;
    }

    public void setMessageThumbImg(String MessageThumbImg) {
        this.mMessageThumbImg = MessageThumbImg;
    }

    public String getMyMessageUrl() {
        return mMyMessageUrl;
    }

    public void setMyMessageUrl(String MyMessageUrl) {
        this.mMyMessageUrl = MyMessageUrl;
    }

    public String getMyMessageCreatePeople() {
        return mMyMessageCreatePeople;
    }

    public void setMyMessageCreatePeople(String MyMessageCreatePeople) {
        this.mMyMessageCreatePeople = MyMessageCreatePeople;
    }

    public String getMyMessageCreateType() {
        return mMyMessageCreateType;
    }

    public void setMyMessageCreateType(String MyMessageCreateType) {
        this.mMyMessageCreateType = MyMessageCreateType;
    }

}
