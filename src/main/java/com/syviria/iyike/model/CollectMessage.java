/*
 * Holds one entry of the saved-message history list as eleven plain strings. No value is parsed,
 * checked or converted: each getter returns exactly what its setter stored, and every field is
 * null until set. Any parsing, numeric or time handling, is left to callers.
 */
package com.syviria.iyike.model;

/**
 * 收藏的历史列表信息
 * 
 */
public class CollectMessage {

    /**
     * ID of the saved message; no uniqueness is enforced here.
     */
    private String mCollectMessageID;

    private String mCollectMessageTitle;

    /**
     * Stored and returned as given; nothing here loads or checks the image reference.
     */
    private String mMessageThumbImg;

    /**
     * Kept as text with its counterpart mCollectDown; this class never turns either into a number,
     * so callers must parse them.
     */
    private String mCollectUp;

    private String mCollectDown;

    /**
     * Text rather than a boolean, so callers compare the string; null means it was never set.
     */
    private String mCollectNeedFeedBack;

    /**
     * Also text rather than a boolean, handled the same way as mCollectNeedFeedBack.
     */
    private String mCollectIsimportant;

    /**
     * Creation time kept as an unparsed string, so any sorting or formatting must parse it first.
     */
    private String mCollectCreateTime;

    /**
     * Stored verbatim; no URL validation or encoding happens in this class.
     */
    private String mCollectMessageUrl;

    private String mCollectCreateName;

    private String mCollectCreateType;

    /**
     * 
     * @return mCollectMessageID
     */
    public String getCollectMessageID() {
        return mCollectMessageID;
    }

    /**
     * 
     * @param collectMessageID
     */
    public void setCollectMessageID(String collectMessageID) {
        mCollectMessageID = collectMessageID;
    }

    /**
     * 
     * @return mCollectMessageTitle
     */
    public String getCollectMessageTitle() {
        return mCollectMessageTitle;
    }

    /**
     * 
     * @param collectMessageTitle
     */
    public void setCollectMessageTitle(String collectMessageTitle) {
        mCollectMessageTitle = collectMessageTitle;
    }

    /**
     * 
     * @return  mCollectUp
     */
    public String getCollectUp() {
        return mCollectUp;
    }

    /**
     * 
     * @param CollectUp
     */
    public void setCollectUp(String CollectUp) {
        // Overwrites any earlier value, including with null or an empty string.
        mCollectUp = CollectUp;
    }

    /**
     * 
     * @return mMessageThumbImg
     */
    public String getMessageThumbImg() {
        return mMessageThumbImg;
    }

    /**
     * 
     * @param messageThumbImg
     */
    public void setMessageThumbImg(String messageThumbImg) {
        mMessageThumbImg = messageThumbImg;
    }

    /**
     * 
     * @return mCollectDown
     */
    public String getCollectDown() {
        return mCollectDown;
    }

    /**
     * 
     * @param CollectDown
     */
    public void setCollectDown(String CollectDown) {
        mCollectDown = CollectDown;
    }

    public String getCollectNeedFeedBack() {
        return mCollectNeedFeedBack;
    }

    /**
     * No null or empty check; the stored value is whatever was passed.
     */
    public void setCollectNeedFeedBack(String CollectNeedFeedBack) {
        mCollectNeedFeedBack = CollectNeedFeedBack;
    }

    public String getCollectIsimportant() {
        return mCollectIsimportant;
    }

    /**
     * 
     * @param CollectIsimportant
     */
    public void setCollectIsimportant(String CollectIsimportant) {
        mCollectIsimportant = CollectIsimportant;
    }
    /**
     * 
     * @return   mCollectCreateTime
     */
    public String getCollectCreateTime() {
        return mCollectCreateTime;
    }
    /**
     * 
     * @param CollectCreateTime
     */
    public void setCollectCreateTime(String CollectCreateTime) {
        // No format is enforced, so any string is accepted.
        mCollectCreateTime = CollectCreateTime;
    }
    /**
     * 
     * @return  mCollectMessageUrl
     */
    public String getCollectMessageUrl() {
        return mCollectMessageUrl;
    }
    /**
     * 
     * @param CollectMessageUrl
     */
    public void setCollectMessageUrl(String CollectMessageUrl) {
        mCollectMessageUrl = CollectMessageUrl;
    }
    /**
     * 
     * @return   mCollectCreateName
     */
    public String getCollectCreateName(){
        return mCollectCreateName;
     }
    /**
     * 
     * @param CollectCreateName
     */
    public void setCollectCreateName(String CollectCreateName){
        mCollectCreateName = CollectCreateName;
     }
    /**
     * 
     * @return  mCollectCreateType
     */
    public String getCollectCreateType() {
           return mCollectCreateType;
     }
    /**
     * 
     * @param CollectCreateType
     */
    public void setCollectCreateType(String CollectCreateType) {
           // The type stays text, so callers compare the string itself.
           mCollectCreateType = CollectCreateType;
     }
    
}
