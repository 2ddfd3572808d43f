/*
 * Links a marker's string ID and file path to the Page it belongs to and to a growing list of
 * MarkerRegion objects. The region list is created on the first non-null push, so getMarkerRegions
 * returns null until then.
 */
package com.syviria.iyike.model;

import java.util.ArrayList;

public class Marker {
    private String mID = null;
    private String mPath = null;
    private Page mPage = null;
    private ArrayList<MarkerRegion> mMarkerRegions = null;

    public Marker() {

    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getMarkerID() {
        return mID;
    }

    public void setMarkerId(String markerId) {
        this.mID = markerId;
    }

    public Page getPage() {
        return mPage;
    }

    public void setPage(Page page) {
        this.mPage = page;
    }

    /**
     * Null regions are dropped. Duplicates are kept, because the list is an ArrayList and nothing
     * is checked before adding.
     */
    public void pushMarkerRegion(MarkerRegion markerRegion) {
        if(markerRegion == null) {
            return;
        }

        if (mMarkerRegions == null) {
            mMarkerRegions = new ArrayList<MarkerRegion>();

        }

        mMarkerRegions.add(markerRegion);
    }

    public ArrayList<MarkerRegion> getMarkerRegions() {
        return mMarkerRegions;
    }

    /**
     * Regions are left out of the text. The page part appears only when a page is set, so a marker
     * without one prints like "mID:a|mPath:b".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mID:");
        sb.append(mID);
        sb.append("|mPath:");
        sb.append(mPath);
        if (mPage != null) {
            sb.append("|mPage:");
            sb.append(mPage.toString());
        }

        return sb.toString();
    }
}
