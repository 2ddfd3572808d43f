/*
 * A BaseModel bound to a marker ID. When an event arrives, it asks its context to show it,
 * provided the context implements ARInterface. print adds the marker ID to the base output under
 * the log tag "Iyike".
 */
package com.syviria.iyike.model;

import android.util.Log;

public class Model3D extends BaseModel {
    private String mMarkerID = null;

    public Model3D() {

    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        this.mMarkerID = markerID;
    }

    @Override
    public void responseEvent() {
        showModel();
    }

    @Override
    public void noResponseEvent() {
        hideModel();
    }

    @Override
    public void print() {
        super.print();
        Log.v("Iyike", "mMarkerID:" + mMarkerID);
    }

    /**
     * If mContext is not an ARInterface, including when it is null, instanceof is false, so
     * nothing is shown and no error is raised.
     */
    private void showModel() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).showModel(this);
        }
    }

    private void hideModel() {
        
    }
}
