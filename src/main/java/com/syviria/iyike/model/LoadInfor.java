/*
 * Describes one book download entry: its name, size, GUID, state code, storage id, preview flag,
 * percent done and the URL of its filelist.json. The full constructor sets everything except id
 * and the download percent. Those two start at 0 and are set later through their setters. The rest
 * is plain getters and setters with no checks, so any value, including a null string, is stored as
 * given.
 */
package com.syviria.iyike.model;

public class LoadInfor {

    /**
     * 下载的书的名字
     */
    private String bookName;

    /**
     * 下载的书的大小
     */
    private long bookSize;
    
    /**
     * 下载的图书的百分比
     */
    private float mDownloadPercent = 0;
    
    /**
     * 下载状态
     */
    private int loadState;

    /**
     * 图书的GUID
     */
    private String bookGUID;

    /**
     * 存储的位ID
     */
    private int id;

    /**
     * 是否是预览
     */
    private boolean isPreview;

    /**
     * filelist.json 的URL
     */
    private String fileListURL = null;

    public LoadInfor() {
    }

    /**
     * @param bookGUID
     * @param bookName
     * @param bookSize
     * @param loadState
     * @param fileListURL
     * @param isPreview
     */
    public LoadInfor(String bookGUID, String bookName, long bookSize, int loadState, String fileListURL, boolean isPreview) {
        // The GUID is the first argument and the name the second, unlike the field order. Swapping
        // those two strings still compiles but stores each in the wrong field.
        this.bookName = bookName;
        this.bookSize = bookSize;
        this.loadState = loadState;
        this.bookGUID = bookGUID;
        this.fileListURL = fileListURL;
        this.isPreview = isPreview;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public String getBookGUID() {
        return bookGUID;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /**
     * Stored as given with no range check. The shown code does not fix whether it runs from 0 to 1
     * or from 0 to 100.
     */
    public void setDownloadPercent(float percent){
        mDownloadPercent = percent;
    }
    
	public float getDownloadPercent() {
		return mDownloadPercent;
	}
	
    public String getFileListURL() {
        return fileListURL;
    }

    public void setFileListURL(String fileListURL) {
        this.fileListURL = fileListURL;
    }


}
