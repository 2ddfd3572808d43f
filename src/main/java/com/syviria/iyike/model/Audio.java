/*
 * Describes an audio action with volume, looping, duration, delay and resource path, and passes
 * its triggers to the host Context. responseEvent asks the Context to play this audio, and
 * noResponseEvent asks it to stop with the callback flag set. Both do nothing unless setContext
 * was given a Context that also implements ARInterface.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class Audio extends BaseAction {
	private String	mAudioID		= null;
	private float	mVolume			= 0.0f;
	private boolean	mIsLoop			= false;
	private float	mDurationTime	= 0.0f;
	private float	mDelayTime		= 0.0f;
	private String	mResourcePath	= null;

	public Audio() {
	}

	public String getAudioID() {
		return mAudioID;
	}

	public void setAudioID(String audioID) {
		mAudioID = audioID;
	}

	public float getVolume() {
		return mVolume;
	}

	public void setVolume(float volume) {
		mVolume = volume;
	}

	public boolean isLoop() {
		return mIsLoop;
	}

	public void setIsLoop(boolean isLoop) {
		mIsLoop = isLoop;
	}

	public float getDurationTime() {
		return mDurationTime;
	}

	public void setDurationTime(float durationTime) {
		mDurationTime = durationTime;
	}

	public float getDelayTime() {
		return mDelayTime;
	}

	public void setDelayTime(float delayTime) {
		mDelayTime = delayTime;
	}

	public String getResourcePath() {
		return mResourcePath;
	}

	public void setResourcePath(String resourcePath) {
		mResourcePath = resourcePath;
	}

	@Override
	public void responseEvent() {
		if (mContext instanceof ARInterface) {
			((ARInterface)mContext).playAudio(this);
		}
	}

	@Override
	public void noResponseEvent() {
		if (mContext instanceof ARInterface) {
			((ARInterface)mContext).stopAudio(true);
		}
	}

	@Override
	public void print() {
		super.print();
		// Logs the base fields and then ID, volume, loop, duration and delay; the resource path is
		// not logged.
		Log.v("Iyike", "mAudioID:" + mAudioID + "|mVolume:" + mVolume + "|mIsLoop:" + mIsLoop + "|mDurationTime:" + mDurationTime + "|mDelayTime:" + mDelayTime);
	}
}
