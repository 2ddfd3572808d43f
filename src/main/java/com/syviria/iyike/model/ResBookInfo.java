/*
 * Describes a book resource: its file URL, GUID, barcode, name, icon URL, description, age group
 * and series. It also keeps a mobile-support URL, type, creation time, publisher ID, total size,
 * preview and activation flags, and a list of ResFile entries. The fields have package-private
 * access, so other classes in this package can read or write them without the accessors. The
 * defaults matter: the type starts as "0", needActivate starts true and isPreviewBook false. So an
 * instance that is never filled in still reports that it needs activation.
 */
package com.syviria.iyike.model;

import java.util.List;

public class ResBookInfo {

    String fileUrl = null;
    String bookGuid = null;
    String barCode = null;
    String bookName = null;
    String bookIconUrl = null;
    String bookDesc = null;
    int ageGroup = 0;
    String bookSeries = null;
    String bookMailUrl = null;//移动设备支持图书的网址
    /**
     * Kept as a String, so a type compared against "0" must use equals. The default is that text,
     * not null.
     */
    String bookType = "0";// 图书类型
    String createTime = null;
    String publishID = null;//图书出版商
    /**
     * Total size as a long. It stays 0 until set, which looks the same as a book of size 0.
     */
    long totalSize = 0;
    boolean isPreviewBook = false;
    boolean needActivate = true;//是否需要激活
    List<ResFile> resFileList = null;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public int getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getBookSeries() {
        return bookSeries;
    }

    public void setBookSeries(String bookSeries) {
        this.bookSeries = bookSeries;
    }

    public String getBookMailUrl() {
        return bookMailUrl;
    }

    public void setBookMailUrl(String bookMailUrl) {
        this.bookMailUrl = bookMailUrl;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPublishID() {
        return publishID;
    }

    public void setPublishID(String publishID) {
        this.publishID = publishID;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<ResFile> getResFileList() {
        return resFileList;
    }

    /**
     * The given list is stored by reference, so later changes the caller makes show up through
     * getResFileList. Null is accepted and is the default.
     */
    public void setResFileList(List<ResFile> resFileList) {
        this.resFileList = resFileList;
    }

	public boolean isPreviewBook() {
		return isPreviewBook;
	}

	public void setPreviewBook(boolean isPreviewBook) {
		this.isPreviewBook = isPreviewBook;
	}

	/**
	 * Named get rather than is, unlike isPreviewBook. Returns true unless setNeedActivate(false)
	 * has been called.
	 */
	public boolean getNeedActivate() {
		return needActivate;
	}

	public void setNeedActivate(boolean needActivate) {
		this.needActivate = needActivate;
	}

}
