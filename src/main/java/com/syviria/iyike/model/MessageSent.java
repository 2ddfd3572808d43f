/*
 * Holds one sent message: its ID, the creator's user ID, title, URL, icon address, like and
 * comment counts, creation time and a read flag. The class has only the implicit no-argument
 * constructor. A new instance therefore has null strings and zero counts until each setter is
 * called. The accessors copy values in and out without checks.
 */
package com.syviria.iyike.model;

public class MessageSent {

    /**
     * 消息ID
     */
    private String mMsgSentID;

    /**
     * 创建者的ID
     */
    private String mUserID;

    /**
     * 消息标题
     */
    private String mMsgTitle;

    /**
     * 消息URl
     */
    private String mMsgURL;

    /**
     * 消息icon地址
     */
    private String mMsgIcon;

    /**
     * 赞的数量
     */
    private int mUpNum;

    /**
     * 评论数
     */
    private int mCommentNum;

    /**
     * 创建时间
     */
    private String mCreateTime;

    /**
     * 已读/未读标识
     */
    private int mHasread;

    public String getMsgSentID() {
        return mMsgSentID;
    }

    public void setMsgSentID(String msgSentID) {
        this.mMsgSentID = msgSentID;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    public String getMsgTitle() {
        return mMsgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.mMsgTitle = msgTitle;
    }

    public String getMsgURL() {
        return mMsgURL;
    }

    public void setMsgURL(String msgURL) {
        this.mMsgURL = msgURL;
    }

    public String getMsgIcon() {
        return mMsgIcon;
    }

    public void setMsgIcon(String msgIcon) {
        this.mMsgIcon = msgIcon;
    }

    public int getUpNum() {
        return mUpNum;
    }

    public void setUpNum(int upNum) {
        this.mUpNum = upNum;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int commentNum) {
        this.mCommentNum = commentNum;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * The read flag is an int, and the shown code gives no meaning to particular values. It is
     * returned exactly as set, and is 0 by default.
     */
    public int getHasread() {
        return mHasread;
    }

    public void setHasread(int Hasread) {
        this.mHasread = Hasread;
    }

}
