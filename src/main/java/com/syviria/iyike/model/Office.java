/*
 * Holds an id and a path, both null until set. toString joins them as "mId:" plus the id, then
 * "|mPath:" plus the path, and prints null for an unset field.
 */
package com.syviria.iyike.model;

public class Office {

    private String mId   = null;
    private String mPath = null;

    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("mId:");
        sb.append(mId);
        sb.append("|mPath:");
        sb.append(mPath);

        return sb.toString();
    }
}
