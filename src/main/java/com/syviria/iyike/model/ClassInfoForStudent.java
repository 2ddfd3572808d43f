package com.syviria.iyike.model;

/**
 * A class as a student sees it; isJoin is "1" when the student is already in it.
 */
public class ClassInfoForStudent {
    private String classID;
    private String className;
    private String isJoin;

    public String getClassID() { return classID; }
    public void setClassID(String classID) { this.classID = classID; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getIsJoin() { return isJoin; }
    public void setIsJoin(String isJoin) { this.isJoin = isJoin; }
}
