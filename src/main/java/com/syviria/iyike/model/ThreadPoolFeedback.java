package com.syviria.iyike.model;

/**
 * Result of one file download task; errorCode 0 means it went through.
 */
public class ThreadPoolFeedback {
    private String guid;
    private int errorCode = 0;

    public void setGuid(String guid) { this.guid = guid; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
