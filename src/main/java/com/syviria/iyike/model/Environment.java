package com.syviria.iyike.model;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

/**
 * Settings for the loaded project. Several fields are set from raw codes and mapped to enums.
 */
public class Environment {
    /**
     * 模板类型
     */
    private MXRConstant.TEMPLATE_TYPE mTemplateType = MXRConstant.TEMPLATE_TYPE.DREAM_BOOK;
    /**
     * 项目名字
     */
    private String mProjectName = null;
    /**
     * 分辨率
     */
    private String mResolution = null;
    /**
     * 开屏图
     */
    private String mSplashImage = null;
    /**
     * 是否全屏
     */
    private boolean mIsFullScreen = false;
    /**
     * 预览图ID
     */
    private String mPreviewPageImageID = null;
    /**
     * 昵称
     */
    private String mNickName = null;

    private String mGUID = null;

    /**
     * trackModeType
     */
    private MXRConstant.TRACK_MODE_TYPE mTrackModeType = MXRConstant.TRACK_MODE_TYPE.NFT;

    /**
     * bookModeType
     */
    private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;

    /**
     * @return the mTemplateType
     */
    public MXRConstant.TEMPLATE_TYPE getTemplateType() {
        return mTemplateType;
    }

    /**
     * @param templateID
     *            the templateID to set
     */
    public void setTemplateID(String templateID) {
        // Only the trailing character counts after trimming. For example, "16" and " 26 " give
        // DREAM_BOOK. Null, empty or "17" give UN_KNOW.
        if(!TextUtils.isEmpty(templateID) && templateID.trim().endsWith("6")) {
            mTemplateType = MXRConstant.TEMPLATE_TYPE.DREAM_BOOK;
        } else {
            mTemplateType = MXRConstant.TEMPLATE_TYPE.UN_KNOW;
        }
    }

    /**
     * @return the mProjectName
     */
    public String getProjectName() {
        return mProjectName;
    }

    /**
     * @param ProjectName
     *            the mProjectName to set
     */
    public void setProjectName(String ProjectName) {
        this.mProjectName = ProjectName;
    }

    /**
     * @return the mResolution
     */
    public String getResolution() {
        return mResolution;
    }

    /**
     * @param resolution
     *            the mResolution to set
     */
    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    /**
     * @return the mSplashImage
     */
    public String getSplashImage() {
        return mSplashImage;
    }

    /**
     * @param splashImage
     *            the mSplashImage to set
     */
    public void setSplashImage(String splashImage) {
        this.mSplashImage = splashImage;
    }

    /**
     * @return the mIsFullScreen
     */
    public boolean isIsFullScreen() {
        return mIsFullScreen;
    }

    /**
     * @param isFullScreen
     *            the mIsFullScreen to set
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.mIsFullScreen = isFullScreen;
    }

    /**
     * @return the mPreviewPageImageID
     */
    public String getPreviewPageImageID() {
        return mPreviewPageImageID;
    }

    /**
     * @param previewPageImageID
     *            the mPreviewPageImageID to set
     */
    public void setPreviewPageImageID(String previewPageImageID) {
        this.mPreviewPageImageID = previewPageImageID;
    }

    /**
     * @return the mNickName
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * @param nickName
     *            the mNickName to set
     */
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    /**
     * @return the mGUID
     */
    public String getGUID() {
        return mGUID;
    }

    /**
     * @param GUID
     *            the mGUID to set
     */
    public void setGUID(String GUID) {
        this.mGUID = GUID;
    }

    /**
     * @return the mTrackModeType
     */
    public MXRConstant.TRACK_MODE_TYPE getTrackModeType() {
        return mTrackModeType;
    }

    /**
     * @param trackMode
     *            the track mode to set
     */
    public void setTrackModeType(int trackMode) {
        // 6 maps to REGION and 5 maps to TEXT. Every other code, including 0 and negatives, falls
        // back to NFT.
        switch(trackMode) {
            case 6:
                mTrackModeType = MXRConstant.TRACK_MODE_TYPE.REGION;
                break;
            case 5:
                mTrackModeType = MXRConstant.TRACK_MODE_TYPE.TEXT;
                break;
            default:
                mTrackModeType = MXRConstant.TRACK_MODE_TYPE.NFT;
        }
    }

    /**
     * @return the mBookModeType
     */
    public MXRConstant.BOOK_MODE_TYPE getBookModeType() {
        return mBookModeType;
    }

    /**
     * @param bookMode
     *            the book mode to set
     */
    public void setBookModeType(int bookMode) {
        // Only 1 gives NEW_BOOK. Every other value gives OLD_BOOK.
        switch(bookMode) {
            case 1:
                mBookModeType = MXRConstant.BOOK_MODE_TYPE.NEW_BOOK;
                break;
            default:
                mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;
                break;
        }
    }

    /**
     * Restores the template and track defaults and nulls the text fields. The GUID, the
     * full-screen flag and the book mode keep their current values.
     */
    public void clear() {
        mTemplateType = MXRConstant.TEMPLATE_TYPE.DREAM_BOOK;
        mTrackModeType = MXRConstant.TRACK_MODE_TYPE.NFT;
        mProjectName = null;
        mResolution = null;
        mSplashImage = null;
        mPreviewPageImageID = null;
        mNickName = null;
    }

    /**
     * print
     */
    public void print() {
        // The log leaves out the resolution, GUID and mode fields.
        Log.v("Iyike", "mTemplateType:" + mTemplateType + "|mProjectName:" + mProjectName
                + "|mPreviewPageImageID:" + mPreviewPageImageID + "|mNickName:" + mNickName + "|mSplashImage:"
                + mSplashImage);
    }
}
