/*
 * Identifies one page by string ID, the marker ID it maps to, a course ID and an integer index
 * that defaults to 0. toString joins all four with "|" for logging, for example
 * "mID:p1|mMarkerID:m1|mCourseID:c1|mPageIndex:3". StringBuffer prints any unset string as "null".
 */
package com.syviria.iyike.model;

public class Page {
    private String mID = null;
    private String mMarkerID = null;
    private String mCourseID = null;
    private int mPageIndex = 0;

    public Page() {

    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        mMarkerID = markerID;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    /**
     * The index is not range-checked, so a negative value is stored as given.
     */
    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public String getCourseID() {
        return mCourseID;
    }

    public void setCourseID(String courseID) {
        mCourseID = courseID;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mID:");
        sb.append(mID);
        sb.append("|mMarkerID:");
        sb.append(mMarkerID);
        sb.append("|mCourseID:");
        sb.append(mCourseID);
        sb.append("|mPageIndex:");
        sb.append(mPageIndex);
        return sb.toString();
    }
}
