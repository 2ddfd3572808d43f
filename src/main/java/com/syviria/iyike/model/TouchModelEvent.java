/*
 * Event subtype for a touch that carries an action ID and a collider name, both of which feed into
 * its key.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class TouchModelEvent extends BaseEvent {

    private String mActionID = null;

    private String mColliderName = null;

    public String getActionID() {
        return mActionID;
    }

    public void setActionID(String actionID) {
        this.mActionID = actionID;
    }

    public String getColliderName() {
        return mColliderName;
    }

    public void setColliderName(String colliderName) {
        this.mColliderName = colliderName;
    }

    /**
     * Joins type, action ID and collider name with "+". For example, A, 5 and Cube give
     * "A+5+Cube". Any field still null at call time shows up as the text "null".
     */
    @Override
    public void setEventKeyID() {
        mEventKeyID = mEventType + "+" + mActionID + "+" + mColliderName;
    }

    /**
     * Logs the action ID but not the collider name.
     */
    @Override
    public void print() {
        super.print();
        Log.v("Iyike", "mActionID:" + mActionID);
    }
}
