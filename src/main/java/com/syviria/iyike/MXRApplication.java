/*
 * Process-wide Application subclass: onCreate registers JPush and builds one FinalBitmap, and the
 * rest of the class is getters and setters over fields that screens read and write to pass state
 * to one another. Nothing here is stored on disk, so every field is back to null or false when the
 * process restarts.
 */
package com.syviria.iyike;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.Province;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Starts JPush and the shared FinalBitmap, and keeps state shared between screens for this process.
 */
public class MXRApplication extends Application {
	/**
	 * Null until onCreate runs, so getFinalBitmap returns null if it is called before then.
	 */
	private FinalBitmap mFinalBitmap = null;
	private Book mExternalBook = null;
	private boolean mIsLogout = false;
	private boolean mResetUserAvatar = false;
	private boolean mUserAvatarChanged = false;
	private List<Province> mProvinceList = null;
	private boolean mIsUnityInit = false;
	private boolean mCaptureFinished = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// JPush is started before the bitmap loader; both are given this Application as their
		// context, so they last as long as the process.
		JPushInterface.init(this);
		mFinalBitmap = FinalBitmap.create(this);
	}

	public FinalBitmap getFinalBitmap() {
		return mFinalBitmap;
	}

	public Book getExternalBook() {
		return mExternalBook;
	}

	public void setExternalBook(Book book) {
		mExternalBook = book;
	}

	public boolean isLogout() {
		return mIsLogout;
	}

	public void setIsLogout(boolean isLogout) {
		mIsLogout = isLogout;
	}

	public boolean isResetUserAvatar() {
		return mResetUserAvatar;
	}

	public void setResetUserAvatar(boolean resetUserAvatar) {
		mResetUserAvatar = resetUserAvatar;
	}

	public boolean isUserAvatarChanged() {
		return mUserAvatarChanged;
	}

	public void setUserAvatarChanged(boolean userAvatarChanged) {
		mUserAvatarChanged = userAvatarChanged;
	}

	public List<Province> getProvinceList() {
		return mProvinceList;
	}

	public void setProvinceList(List<Province> provinceList) {
		mProvinceList = provinceList;
	}

	public boolean getIsUnityInit() {
		return mIsUnityInit;
	}

	/**
	 * Takes no argument, so the flag can only go from false to true for the life of the process.
	 */
	public void setIsUnityInit() {
		mIsUnityInit = true;
	}

	public void setCaptureFinished(boolean captureFinished) {
		mCaptureFinished = captureFinished;
	}
}
