/*
 * Holds one marker's integer ID, the paths of its JSON and resource files, and a map of Button3D
 * objects keyed by each button's own ID. Buttons are added with pushButton3D and removed with
 * popButton3D. getButton3Ds returns the live map, so a caller that changes it changes the marker.
 * toString joins the ID and each button's text for logging.
 */
package com.syviria.iyike.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONMarker {
    private int mID = 0;
    /**
     * Keyed by Button3D.getID(). Pushing a second button with the same ID replaces the first,
     * because HashMap.put overwrites the old entry.
     */
    private HashMap<String, Button3D> mButton3Ds = null;
    private String mJSONPath = null;
    private String mResourcePath = null;

    public JSONMarker() {
        mButton3Ds = new HashMap<String, Button3D>();
    }

    public HashMap<String, Button3D> getButton3Ds() {
        return mButton3Ds;
    }

    /**
     * Null buttons, and buttons with a null or empty ID, are ignored without error, so every key
     * in the map is non-empty.
     */
    public void pushButton3D(Button3D button3D) {
        if (button3D == null || TextUtils.isEmpty(button3D.getID())) {
            return;
        }
        if (mButton3Ds == null) {
            mButton3Ds = new HashMap<String, Button3D>();
        }

        mButton3Ds.put(button3D.getID(), button3D);
    }

    /**
     * A null or empty ID does nothing. An ID that is not in the map is also a no-op, because
     * HashMap.remove only returns null for it.
     */
    public void popButton3D(String ID) {
        if (!TextUtils.isEmpty(ID)) {
            mButton3Ds.remove(ID);
        }
    }

    public int getMarkerID() {
        return mID;
    }

    public void setMarkerID(int markerID) {
        mID = markerID;
    }


    public String getJSONPath() {
        return mJSONPath;
    }

    public void setJSONPath(String jsonPath) {
        mJSONPath = jsonPath;
    }

    public String getResourcePath() {
        return mResourcePath;
    }

    public void setResourcePath(String resourcePath) {
        mResourcePath = resourcePath;
    }

    /**
     * Produces text such as "mID:5|****|<button>|****|<button>". The button order follows HashMap
     * iteration and is not fixed from run to run.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mID:");
        sb.append(mID);
        if (mButton3Ds != null && mButton3Ds.size() > 0) {
            Iterator<Map.Entry<String, Button3D>> iter = mButton3Ds.entrySet().iterator();
            if (iter != null) {
                while (iter.hasNext()) {
                    Map.Entry<String, Button3D> entry = iter.next();
                    if (entry != null && entry.getValue() instanceof Button3D) {
                        sb.append("|****|");
                        sb.append((entry.getValue()).toString());
                    }
                }
            }
        }
        return sb.toString();
    }
}
