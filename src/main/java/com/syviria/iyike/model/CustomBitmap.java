package com.syviria.iyike.model;

import android.graphics.Bitmap;

/**
 * 自定义bitmap
 * 
 */
public class CustomBitmap {

	/**
	 * index
	 */
	private int mMarkerIndex = 0;

	/**
	 * 名字
	 */
	private String mName = null;

	/**
	 * bitmap
	 */
	private Bitmap mBitmap = null;

	/**
	 * @param markerIndex
	 * @param name
	 * @param bitmap
	 */
	public CustomBitmap(int markerIndex, String name, Bitmap bitmap) {
		// Stores the caller's Bitmap reference, not a copy. Recycling it elsewhere affects this
		// holder too.
		mMarkerIndex = markerIndex;
		mName = name;
		mBitmap = bitmap;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		// Returns the same Bitmap object that was passed in, which may be null.
		return mBitmap;
	}

	/**
	 * @param bitmap
	 *            the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	/**
	 * @return the markerIndex
	 */
	public int getMarkerIndex() {
		return mMarkerIndex;
	}

	/**
	 * @param markerIndex
	 *            the markerIndex to set
	 */
	public void setMarkerIndex(int markerIndex) {
		this.mMarkerIndex = markerIndex;
	}
}
