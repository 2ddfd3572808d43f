/*
 * Mutable record of one book as the app tracks it: identifiers, name, splash and cover image
 * paths, download progress and total size, hot-point counts, series, load state, reading position
 * and time, creation date, file-list URL and four extension slots. Every accessor stores or
 * returns its field unchanged, with no validation or conversion. Values such as the download
 * percent and the sizes therefore keep whatever scale the caller uses. Unassigned fields take Java
 * defaults, except the load state, whose starting value is noted on that field.
 */
package com.syviria.iyike.model;

import com.syviria.iyike.constant.MXRConstant;

public class Book {
	/**
	 * Numeric ID, separate from the string GUID and book ID below; nothing here links the three.
	 */
	private int		mID;
	private String	mGUID;
	private String	mISBN;
	private String	mBookID;
	private String	mBookName;
	private String	mSplashImagePath;
	private String	mCoverImagePath;
	/**
	 * Stored as given, without clamping to any range.
	 */
	private float	mDownloadPercent;
	private long	mTotalSize;
	/**
	 * The total and already-read hot-point counts are kept independently, and nothing here keeps
	 * the read count at or below the total.
	 */
	private int		mHotPoints;
	private int		mReadedHotPoints;
	private int		mSeriesID;
	private String	mSeries;
	/**
	 * Unlike the other int fields, this starts at LOADSTATE_PAUSE (1) rather than 0.
	 */
	private int		mLoadState			= MXRConstant.LOADSTATE_PAUSE;
	private String	mBookType;
	/**
	 * Explicitly 0, the same value the other int fields get by default.
	 */
	private int		mLastReadIndex		= 0;
	private long	mReadTime;
	/**
	 * Kept as text; no date parsing happens here.
	 */
	private String	mCreateDate;
	private String	mFileListURL;
	/**
	 * Extension slots: the strings start null and the ints start 0.
	 */
	private String	mExtStr1			= null;
	private String	mExtStr2			= null;
	private int		mExtInt1			= 0;
	private int		mExtInt2			= 0;
	/**
	 * Leaves every field at its initial value, so a new Book has null strings and 0 numbers, apart
	 * from the load state.
	 */
	public Book() {
	}

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getGUID() {
		return mGUID;
	}

	public void setGUID(String guid) {
		mGUID = guid;
	}

	public String getISBN() {
		return mISBN;
	}

	public void setISBN(String iSBN) {
		mISBN = iSBN;
	}

	public String getBookID() {
		return mBookID;
	}

	public void setBookID(String bookID) {
		mBookID = bookID;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	public String getSplashImagePath() {
		return mSplashImagePath;
	}

	public void setSplashImagePath(String splashImagePath) {
		mSplashImagePath = splashImagePath;
	}

	public String getCoverImagePath() {
		return mCoverImagePath;
	}

	public void setCoverImagePath(String coverImagePath) {
		mCoverImagePath = coverImagePath;
	}

	public float getDownloadPercent() {
		return mDownloadPercent;
	}

	public void setDownloadPercent(float downloadPercent) {
		mDownloadPercent = downloadPercent;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(long totalSize) {
		mTotalSize = totalSize;
	}

	public int getHotPoints() {
		return mHotPoints;
	}

	public void setHotPoints(int hotPoints) {
		mHotPoints = hotPoints;
	}

	public int getReadedHotPoints() {
		return mReadedHotPoints;
	}

	public void setReadedHotPoints(int readedHotPoints) {
		mReadedHotPoints = readedHotPoints;
	}

	public long getReadTime() {
		return mReadTime;
	}

	public void setReadTime(long readTime) {
		mReadTime = readTime;
	}

	public int getSeriesID() {
		return mSeriesID;
	}

	public void setSeriesID(int seriesID) {
		mSeriesID = seriesID;
	}

	public String getSeries() {
		return mSeries;
	}

	public void setSeries(String series) {
		mSeries = series;
	}

	public int getLoadState() {
		return mLoadState;
	}

	/**
	 * Accepts any int; nothing checks it against the MXRConstant load-state values.
	 */
	public void setLoadState(int loadState) {
		mLoadState = loadState;
	}

	public int getLastReadIndex() {
		return mLastReadIndex;
	}

	public void setLastReadIndex(int lastReadIndex) {
		mLastReadIndex = lastReadIndex;
	}

	public String getBookType() {
		return mBookType;
	}

	public void setBookType(String bookType) {
		mBookType = bookType;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(String createDate) {
		mCreateDate = createDate;
	}

	/**
	 * Unlike the other pairs, the setter comes before the getter; both pass the URL through
	 * unchanged.
	 */
	public void setFileListURL(String url) {
		mFileListURL = url;
	}

	public String getFileListURL() {
		return mFileListURL;
	}

	public String getExtStr1() {
		return mExtStr1;
	}

	public void setExtStr1(String extStr1) {
		mExtStr1 = extStr1;
	}

	public String getExtStr2() {
		return mExtStr2;
	}

	public void setExtStr2(String extStr2) {
		mExtStr2 = extStr2;
	}

	public int getExtInt1() {
		return mExtInt1;
	}

	public void setExtInt1(int extInt1) {
		mExtInt1 = extInt1;
	}

	public int getExtInt2() {
		return mExtInt2;
	}

	public void setExtInt2(int extInt2) {
		mExtInt2 = extInt2;
	}
}
