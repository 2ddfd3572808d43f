/*
 * Holds one advertisement's title, introduction, icon and background references, link data and
 * type as plain mutable fields. Every field starts null except the type, which starts as UN_KNOW
 * and changes only when setAdvertisingType parses a recognised numeric code.
 */
package com.syviria.iyike.model;

import android.text.TextUtils;

import com.syviria.iyike.constant.MXRConstant;

public class Advertising {
	private String							mAdvertisingID				= null;
	private String							mAdvertisingTitle			= null;
	private String							mAdvertisingIntroduction	= null;
	private String							mAdvertisingIcon			= null;
	private String							mAdvertisingBackground		= null;
	private MXRConstant.AD_TYPE				mAdType						= MXRConstant.AD_TYPE.UN_KNOW;
	private String							mAdvertisingLinkData		= null;

	public String getAdvertisingID() {
		return mAdvertisingID;
	}

	public void setAdvertisingId(String advertisingID) {
		mAdvertisingID = advertisingID;
	}

	public String getAdvertisingTitle() {
		return mAdvertisingTitle;
	}

	public void setAdvertisingTitle(String advStringTitle) {
		mAdvertisingTitle = advStringTitle;
	}

	public String getAdvertisingIntroduction() {
		return mAdvertisingIntroduction;
	}

	public void setAdvertisingIntroduction(String advertisingIntroduction) {
		mAdvertisingIntroduction = advertisingIntroduction;
	}

	public String getAdvertisingIcon() {
		return mAdvertisingIcon;
	}

	public void setAdvertisingIcon(String advertisingIcon) {
		mAdvertisingIcon = advertisingIcon;
	}

	public String getAdvertisingBackground() {
		return mAdvertisingBackground;
	}

	public void setAdvertisingBackground(String advertisingBackground) {
		mAdvertisingBackground = advertisingBackground;
	}

	public MXRConstant.AD_TYPE getAdvertisingType() {
		return mAdType;
	}

	/**
	 * Only the digit strings "1" and "2" change the type, to WEBSITE and APP. Any other number,
	 * such as "3", leaves the previous type. TextUtils.isDigitsOnly counts "" as all digits, so ""
	 * reaches parseInt, which throws, and the catch leaves the type as it was. An overlong digit
	 * string such as "99999999999" overflows int and is handled the same way.
	 */
	public void setAdvertisingType(String advertisingType) {
		boolean isDigits = TextUtils.isDigitsOnly(advertisingType);
		try {
			if (isDigits) {
				int iAd = Integer.parseInt(advertisingType);
				switch (iAd) {
				case 1:
					mAdType = MXRConstant.AD_TYPE.WEBSITE;
					break;

				case 2:
					mAdType = MXRConstant.AD_TYPE.APP;
					break;
				}
			}
		} catch (Exception e1) {
		}
	}

	public String getAdvertisingLinkData() {
		return mAdvertisingLinkData;
	}

	public void setAdvertisingLinkData(String advertisingLinkData) {
		mAdvertisingLinkData = advertisingLinkData;
	}
}
