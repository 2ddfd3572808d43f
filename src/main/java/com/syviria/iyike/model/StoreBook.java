/*
 * Keeps one book as held in the local database and shown in the store. It stores the local id,
 * book ID, name, GUID, icon path, size, type, creation date, description, file-list URL,
 * publisher, price, and flags for new and locked. It implements Serializable with a fixed
 * serialVersionUID, so older serialized data can still load after fields are added. When an added
 * field is missing from that data, it takes its type default (null, 0 or false), not this class's
 * initializers such as "0" for the price. Size and price are Strings, so any arithmetic on them
 * needs parsing by the caller.
 */
package com.syviria.iyike.model;

import java.io.Serializable;

public class StoreBook implements Serializable{
    /**
     * Changing this value makes earlier serialized StoreBook data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * 数据库的本地ID， id
     */
    private int mID;

    /**
     * 图书的ID，bookid
     */
    private String mBookID;

    /**
     * 图书的名字 ,bookname
     */
    private String mBookName;

    /**
     * 图书的guid , guid
     */
    private String mGUID;

    /**
     * 图书的图标的地址，bookiconpath
     */
    private String mBookIconPath;

    /**
     * 图书的大小，size
     */
    private String mBookSize;

    /**
     * 图书的类型，booktype
     */
    private String mBookType;

    /**
     * 创建日期，下载日期，createdate
     */
    private String mCreateDate;

    /**
     * 图书的描述，bookdesc 
     */
    private String mBookDesc;

    /**
     * 图书的文件列表的地址
     */
    private String mFileListURL;

    private String mPublisher;
    
    /**
     * 图书价格
     */
    private String mPrice = "0";
    
    /**
     * 标记是否最新
     */
    private boolean mIsNew = false;
    
    /**
     * 图书权限 是否加锁
     * false 是否默认为无锁
     */
    private boolean mIsLock = false;
    
    public StoreBook() {

    }

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        this.mID = id;
    }

    public String getBookId() {
        return mBookID;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        this.mPublisher = publisher;
    }

    public void setBookId(String bookId) {
        this.mBookID = bookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String guid) {
        this.mGUID = guid;
    }

    public String getBookIconPath() {
        return mBookIconPath;
    }

    public void setBookIconPath(String bookIconPath) {
        this.mBookIconPath = bookIconPath;
    }

    public String getBookSize() {
        return mBookSize;
    }

    public void setBookSize(String bookSize) {
        this.mBookSize = bookSize;
    }

    public String getBookType() {
        return mBookType;
    }

    public void setBookType(String bookType) {
        this.mBookType = bookType;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        this.mCreateDate = createDate;
    }

    public String getBookDesc() {
        return mBookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.mBookDesc = bookDesc;
    }

    public String getFileListURL() {
        return mFileListURL;
    }

    public void setFileListURL(String fileListURL) {
        this.mFileListURL = fileListURL;
    }
    
    /**
     * Defaults to "0" for a newly constructed object and is stored as text. A caller comparing
     * prices must parse it and handle a non-numeric value.
     */
    public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public boolean isNew() {
		return mIsNew;
	}

	public void setIsNew(boolean isNew) {
		this.mIsNew = isNew;
	}
	
    public boolean isLock() {
		return mIsLock;
	}

	public void setIsLock(boolean isLock) {
		this.mIsLock = isLock;
	}
}
