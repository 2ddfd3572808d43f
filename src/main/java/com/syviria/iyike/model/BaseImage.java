/*
 * Image action that adds only an image ID to the base fields and logs it after them.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class BaseImage extends BaseAction {
	protected String	mImageID	= null;

	public BaseImage() {
	}

	public String getImageID() {
		return mImageID;
	}

	public void setImageID(String imageID) {
		mImageID = imageID;
	}

	@Override
	public void print() {
		super.print();
		Log.v("Iyike", "|mImageID:" + mImageID);
	}
}
