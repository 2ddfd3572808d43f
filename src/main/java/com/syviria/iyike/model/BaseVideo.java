/*
 * Video action with an ID, a transparency kind, a loop flag and a resource path. The kind is
 * chosen from a numeric code.
 */
package com.syviria.iyike.model;

import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

public class BaseVideo extends BaseAction {
	protected String					mVideoID		= null;
	/**
	 * Kept until setVideoType receives a recognised code.
	 */
	protected MXRConstant.VIDEO_TYPE	mVideoType		= MXRConstant.VIDEO_TYPE.NO_TRANSPARENT;
	protected boolean					mIsLoop			= false;
	protected String					mResourcePath	= null;

	public BaseVideo() {
	}

	public String getVideoID() {
		return mVideoID;
	}

	public void setVideoID(String videoID) {
		mVideoID = videoID;
	}

	public MXRConstant.VIDEO_TYPE getVideoType() {
		return mVideoType;
	}

	/**
	 * 0 gives NO_TRANSPARENT, 1 gives TRANSPARENT and 2 gives WEB. Another code, such as 3, keeps
	 * the current kind.
	 */
	public void setVideoType(int videoType) {
		switch (videoType) {
		case 0:
			mVideoType = MXRConstant.VIDEO_TYPE.NO_TRANSPARENT;
			break;

		case 1:
			mVideoType = MXRConstant.VIDEO_TYPE.TRANSPARENT;
			break;

		case 2:
			mVideoType = MXRConstant.VIDEO_TYPE.WEB;
			break;
		}
	}

	public boolean isLoop() {
		return mIsLoop;
	}

	public void setIsLoop(boolean isLoop) {
		mIsLoop = isLoop;
	}

	public String getResourcePath() {
		return mResourcePath;
	}

	public void setResourcePath(String resourcePath) {
		mResourcePath = resourcePath;
	}

	@Override
	public void print() {
		super.print();
		// The resource path is not part of the logged line.
		Log.v("Iyike", "mVideoID:" + mVideoID + "|mVideoType:" + mVideoType + "|mIsLoop:" + mIsLoop);
	}
}
