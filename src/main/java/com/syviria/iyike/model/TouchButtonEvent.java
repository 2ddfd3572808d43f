/*
 * Event subtype that carries an action ID and builds its key from the inherited event type joined
 * to that ID.
 */
package com.syviria.iyike.model;

import android.util.Log;

public class TouchButtonEvent extends BaseEvent {

    private String mActionID = null;

    public String getActionID() {
        return mActionID;
    }

    public void setActionID(String actionID) {
        this.mActionID = actionID;
    }

    /**
     * Joins the type and action ID with "+". For example, type A and action 5 give "A+5". An unset
     * action ID shows up as the text "null", so setActionID should be called first.
     */
    @Override
    public void setEventKeyID() {
        mEventKeyID = mEventType + "+" + mActionID;
    }

    @Override
    public void print() {
        super.print();
        Log.v("Iyike", "mActionID:" + mActionID);
    }
}
