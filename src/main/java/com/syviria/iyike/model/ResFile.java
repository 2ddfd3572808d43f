package com.syviria.iyike.model;

/**
 * One resource file of a book's file list. fileState: 0 still to fetch, 1 fetched.
 */
public class ResFile {
    private String url;
    private long size;
    private int fileState;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getFileState() { return fileState; }
    public void setFileState(int fileState) { this.fileState = fileState; }
}
