/*
 * Event subtype keyed by a marker ID, joining the inherited event type and that ID into its key.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class TrackedEvent extends BaseEvent {

    private String mMarkerID = null;
    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        this.mMarkerID = markerID;
    }

    /**
     * The key is the type, then "+", then the marker ID. Set the marker ID first, because a null
     * value is written as the text "null".
     */
    @Override
    public void setEventKeyID() {
        mEventKeyID = mEventType + "+" + mMarkerID;
    }

    @Override
    public void print() {
        super.print();
        Log.v("Iyike", "mMarkerID:" + mMarkerID);
    }
}
