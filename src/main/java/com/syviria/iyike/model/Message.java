/*
 * Holds one message as shown in a list. It keeps the ID, title, URL, thumbnail and creation date,
 * the creator's ID, name and type, a read flag, praise and comment counts, and an author ID. The
 * nine-argument constructor fills all but the praise count, comment count and author ID, which
 * stay 0 or null until their setters run. Each accessor stores or returns the field unchanged,
 * with no parsing of the date and no check of the read flag.
 */
package com.syviria.iyike.model;

public class Message {
    private String mMessageID;
    private String mMessageTitle;
    private String mMessageUrl;
    private String mCreateDate;
    private String mMessageThumbImg;
    private String mCreaterID;
    private String mCreaterName;
    private String mCreaterType;
    /**
     * An int rather than a boolean. The shown code stores whatever number it is given and gives no
     * meaning to particular values.
     */
    private int mHasread;
    private int mMessagePraise;
    private int mCommentNum;
    private String mAuthorID;

    public Message() {

    }

    /**
     * Parameter order is not field order: the thumbnail comes before the create date, and
     * messagePeople is stored as the creator name. Both the date and the thumbnail are Strings, so
     * passing them swapped compiles without error.
     */
    public Message(String messageID, String messageTitle, String messageUrl, String messageThumbImg, String createDate,
            String createrID, String messagePeople, String CreaterType, int hasread) {
        this.mMessageID = messageID;
        this.mMessageTitle = messageTitle;
        this.mMessageUrl = messageUrl;
        this.mMessageThumbImg = messageThumbImg;
        this.mCreateDate = createDate;
        this.mCreaterID = createrID;
        this.mCreaterName = messagePeople;
        this.mCreaterType = CreaterType;
        this.mHasread = hasread;
    }

    public String getMessageID() {
        return mMessageID;
    }

    public void setMessageID(String MessageID) {
        this.mMessageID = MessageID;
    }

    public String getMessageTitle() {
        return mMessageTitle;
    }

    public void setMessageTitle(String MessageTitle) {
        this.mMessageTitle = MessageTitle;
    }

    public String getMessageUrl() {
        return mMessageUrl;
    }

    public void setMessageUrl(String MessageUrl) {
        this.mMessageUrl = MessageUrl;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.mCreateDate = CreateDate;
    }

    public String getMessageThumbImg() {
        return mMessageThumbImg;
    }

    public void setMessageThumbImg(String MessageThumbImg) {
        this.mMessageThumbImg = MessageThumbImg;
    }

    public String getCreaterType() {
        return mCreaterType;
    }

    public void setCreaterType(String CreaterType) {
        this.mCreaterType = CreaterType;
    }

    public String getCreaterName() {
        return mCreaterName;
    }

    public void setCreaterName(String CreaterName) {
        this.mCreaterName = CreaterName;
    }

    public int getHasread() {
        return mHasread;
    }

    public void setHasread(int Hasread) {
        this.mHasread = Hasread;
    }

    public int getMessagePraise() {
        return mMessagePraise;
    }

    public void setMessagePraise(int MessagePraise) {
        this.mMessagePraise = MessagePraise;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int CommentNum) {
        this.mCommentNum = CommentNum;
    }

    /**
     * The author ID is a separate field from the creator ID. The constructor sets only the creator
     * ID, so this returns null unless setAuthorID has been called.
     */
    public String getAuthorID() {
        return mAuthorID;
    }

    public void setAuthorID(String authorID) {
        this.mAuthorID = authorID;
    }

}
