/*
 * Button action whose image ID also decides whether it counts as an egg, plus an unlock flag that
 * callers set separately.
 */
package com.syviria.iyike.model;

import android.text.TextUtils;
import android.util.Log;

public class BaseButton extends BaseAction {
	protected String	mImageID			= null;
	private boolean		mIsEgg				= false;
	private boolean		mIsEggUnlock		= false;

	public BaseButton() {
	}

	public String getImageID() {
		return mImageID;
	}

	/**
	 * The egg flag is recomputed on every call and is true only when the ID starts with "egg"
	 * (case-sensitive). "eggBlue" gives true, while "Egg1", "" or null give false.
	 */
	public void setImageID(String imageID) {
		mImageID = imageID;
		if (TextUtils.isEmpty(imageID)) {
			mIsEgg = false;
		} else {
			if (imageID.startsWith("egg")) {
				mIsEgg = true;
			} else {
				mIsEgg = false;
			}
		}
	}

	public boolean isEgg() {
		return mIsEgg;
	}

	public void setIsEggUnlock(boolean isEggUnlock) {
		mIsEggUnlock = isEggUnlock;
	}

	public boolean isEggUnlock() {
		return mIsEggUnlock;
	}

	@Override
	public void print() {
		super.print();
		Log.v("Iyike", "mImageID:" + mImageID + "|mIsEgg:" + mIsEgg + "|mIsEggBroken:" + mIsEggUnlock);
	}
}
