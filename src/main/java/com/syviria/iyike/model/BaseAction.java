/*
 * Base type for actions on an AR page, holding an ID, an action type, a host Context and a custom
 * flag. Subclasses override responseEvent and noResponseEvent to act on that Context. The action
 * type is set either from an exact enum-name string or from a numeric code, and only the numeric
 * setter records the raw code that getType returns.
 */
package com.syviria.iyike.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;

public class BaseAction {
	protected String					mID			= null;
	/**
	 * Kept when neither setter recognises its input.
	 */
	protected MXRConstant.ACTION_TYPE	mActionType	= MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
	protected Context					mContext	= null;
	protected boolean					mIsCustom	= false;
	/**
	 * Raw code from setActionType(int), or 0 until that setter runs. It is stored even when the
	 * code maps to no action type.
	 */
	private int							mType		= 0;

	public BaseAction() {
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public MXRConstant.ACTION_TYPE getActionType() {
		return mActionType;
	}

	/**
	 * Case-sensitive whole-string match, so "de_action_audio", an empty string or null keeps the
	 * current type.
	 */
	public void setActionType(String actionType) {
		if (!TextUtils.isEmpty(actionType)) {
			if (actionType.equals("DE_ACTION_AUDIO")) {
				mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
			} else if (actionType.equals("DE_ACTION_2D_IMAGE")) {
				mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
			} else if (actionType.equals("DE_ACTION_2D_VIDEO")) {
				mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
			} else if (actionType.equals("DE_ACTION_3D_BUTTON")) {
				mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
			} else if (actionType.equals("DE_ACTION_3D_MODEL")) {
				mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
			} else if (actionType.equals("DE_ACTION_WEBSITE")) {
				mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
			}
		}
	}

	/**
	 * Codes 1 to 5 map to video, audio, 3D model, website and image. Another code, such as 7,
	 * still sets mType to 7 but keeps the previous action type.
	 */
	public void setActionType(int actionType) {
		mType = actionType;
		switch (actionType) {
		case 1:
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
			break;

		case 2:
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
			break;

		case 3:
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
			break;

		case 4:
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
			break;
			
		case 5:
			mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
			break;
		}
	}

	public int getType() {
		return this.mType;
	}
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean isCustom() {
		return mIsCustom;
	}

	public void setIsCustom(boolean isCustom) {
		mIsCustom = isCustom;
	}

	/**
	 * Both defaults only log; subclasses decide what a trigger does.
	 */
	public void responseEvent() {
		Log.v("Iyike", "BaseAction responseEvent");
	}

	public void noResponseEvent() {
		Log.v("Iyike", "BaseAction noResponseEvent");
	}

	public void print() {
		Log.v("Iyike", "mID:" + mID + "|mActionType:" + mActionType);
	}
}
