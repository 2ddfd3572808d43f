/*
 * 3D model action holding a model ID, scale, position and rotation vectors, an animation name and
 * a loop flag. Callers set each of these independently.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class BaseModel extends BaseAction {
	protected String	mModelID	= null;
	protected Vector3D	mScale		= null;
	protected Vector3D	mPosition	= null;
	protected Vector3D	mRotation	= null;
	protected String	mAnimation	= null;
	protected boolean	mIsLoop		= false;

	public BaseModel() {
	}

	public String getModelID() {
		return mModelID;
	}

	public void setModelID(String modelID) {
		mModelID = modelID;
	}

	public Vector3D getScale() {
		return mScale;
	}

	public void setScale(Vector3D scale) {
		mScale = scale;
	}

	public Vector3D getPosition() {
		return mPosition;
	}

	public void setPosition(Vector3D position) {
		mPosition = position;
	}

	public Vector3D getRotation() {
		return mRotation;
	}

	public void setRotation(Vector3D rotation) {
		mRotation = rotation;
	}

	public String getAnimation() {
		return mAnimation;
	}

	public void setAnimation(String animation) {
		mAnimation = animation;
	}

	public boolean isLoop() {
		return mIsLoop;
	}

	public void setIsLoop(boolean isLoop) {
		mIsLoop = isLoop;
	}

	@Override
	public void print() {
		super.print();
		// Calls toString on all three vectors, so scale, position and rotation must be set first,
		// or a NullPointerException is thrown. The model ID is logged under the label mImageID.
		Log.v("Iyike", "mImageID:" + mModelID + "|mScale:" + mScale.toString() + "|mPosition:" + mPosition.toString() + "|mRotation:" + mRotation.toString() + "|mAnimation:" + mAnimation + "|mIsLoop:" + mIsLoop);
	}

}
