package com.syviria.iyike.model;

import android.util.Log;

/**
 * Button whose response is to add itself to the current AR view.
 */
public class Button3D extends BaseButton {
    
    private String mMarkerID = null ;
    private Vector3D mScale = null ;
    private Vector3D mPosition = null ;
    private Vector3D mRotation = null ;
    
    private String mUrl = null ;
    
    /**
     * Starts false and changes only through setIsNewUGC.
     */
    private boolean mIsNewUGC = false ;

    public Button3D() {
    	super();
    }
    
	/**
	 * @return the markerID
	 */
	public String getMarkerID() {
		return mMarkerID;
	}

	/**
	 * @param markerID the markerID to set
	 */
	public void setMarkerID(String markerID) {
		mMarkerID = markerID;
	}

	/**
	 * @return the scale
	 */
	public Vector3D getScale() {
		return mScale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(Vector3D scale) {
		mScale = scale;
	}

	/**
	 * @return the position
	 */
	public Vector3D getPosition() {
		return mPosition;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(Vector3D position) {
		mPosition = position;
	}

	/**
	 * @return the rotation
	 */
	public Vector3D getRotation() {
		return mRotation;
	}

	/**
	 * @param rotation the rotation to set
	 */
	public void setRotation(Vector3D rotation) {
		mRotation = rotation;
	}

	/**
	 * Always returns "custom", whatever URL or marker has been set.
	 */
	public String getSource() {
		return "custom";
	}
	
	/**
	 * @return the mUrl
	 */
	public String getUrl() {
		return mUrl;
	}


	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}

    /**
     * @return the mIsNewUGC
     */
    public boolean isNewUGC() {
        return mIsNewUGC;
    }
    
    /**
     * @param isNewUGC the isNewUGC to set
     */
    public void setIsNewUGC(boolean isNewUGC) {
        this.mIsNewUGC = isNewUGC;
    }

	/**
	 * Adds this button only when the context is an ARInterface. Any other context leaves the event
	 * without effect.
	 */
	@Override
	public void responseEvent() {
		showButton();
	}
	
	/**
	 * Intentionally empty: a button that has been shown stays shown.
	 */
	@Override
    public void noResponseEvent() {
    }
	
	/**
	 * Calls toString on scale, position and rotation, so all three must be set before printing.
	 */
	@Override
	public void print() {
		super.print();
		Log.v("Iyike","mMarkerID:" + mMarkerID + "|mScale:" + mScale.toString() 
				 +"|mPosition:" + mPosition.toString() +"|mRotation:" + mRotation.toString());
	}


	private void showButton() {
	    if(mContext instanceof ARInterface) {
	        ((ARInterface)mContext).addView(this);
	    }
    }

}
