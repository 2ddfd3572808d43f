/*
 * Mutable record of a book's detail data: ID, name and size, publisher, description, number, major
 * ID and name, and several URL or picture strings, plus three extension fields. Accessors pass
 * values through unchanged. The publisher alone starts as an empty string rather than null, the
 * extension string starts null and the extension ints start 0.
 */
package com.syviria.iyike.model;

public class BookDetail {
	private int			mID;
	private String		mBookDetailID;
	private String		mBookDetailName;
	/**
	 * Byte count or other unit as the caller supplies it; it defaults to 0.
	 */
	private long		mBookDetailSize;
	// 发行单位或作者
	private String		mPublisher				= "";	
	
	private String		mBookMailURL;
	
	private String		mBookDesc;
	/**
	 * These three fields drop the m prefix but otherwise behave like the rest.
	 */
	private String		bookNum;
	private String		majorID;
	private String		majorName;
	private String		mOthersURL;
	private String		mPreViewPagePic;
	private String		mMarkerURL;
	private String		mXMLURL;
	private String		mModelURL;
	private String		mExtStr2				= null;
	private int			mExtInt1				= 0;
	private int			mExtInt2				= 0;

	/**
	 * The accessors use getId/setId in mixed case, unlike Book's getID/setID.
	 */
	public int getId() {
		return mID;
	}

	public void setId(int id) {
		mID = id;
	}

	public String getBookMailURL() {
		return mBookMailURL;
	}

	public void setBookMailURL(String bookMailURL) {
		mBookMailURL = bookMailURL;
	}

	public String getBookDesc() {
		return mBookDesc;
	}

	public String getBookNum() {
		return bookNum;
	}

	public void setBookNum(String bookNum) {
		this.bookNum = bookNum;
	}

	public String getMajorID() {
		return majorID;
	}

	public void setMajorID(String majorID) {
		this.majorID = majorID;
	}

	public String getMajorName() {
		return majorName;
	}

	public void setMajorName(String majorName) {
		this.majorName = majorName;
	}

	public void setBookDesc(String bookDesc) {
		mBookDesc = bookDesc;
	}

	public String getOthersURL() {
		return mOthersURL;
	}

	public void setOthersURL(String othersURL) {
		mOthersURL = othersURL;
	}

	public String getPreViewPagePic() {
		return mPreViewPagePic;
	}

	public void setPreViewPagePic(String preViewPagePic) {
		mPreViewPagePic = preViewPagePic;
	}

	public String getMarkerURL() {
		return mMarkerURL;
	}

	public void setMarkerURL(String markerURL) {
		mMarkerURL = markerURL;
	}

	/**
	 * Exposed as getXmlURL/setXmlURL, though the field is spelled mXMLURL.
	 */
	public String getXmlURL() {
		return mXMLURL;
	}

	public void setXmlURL(String xmlURL) {
		mXMLURL = xmlURL;
	}

	public String getModelURL() {
		return mModelURL;
	}

	public void setModelURL(String modelURL) {
		mModelURL = modelURL;
	}

	/**
	 * The detail ID is a String, separate from the int mID above.
	 */
	public String getBookDetailId() {
		return mBookDetailID;
	}

	public void setBookDetailId(String bookDetailId) {
		mBookDetailID = bookDetailId;
	}

	public String getBookDetailName() {
		return mBookDetailName;
	}

	public void setBookDetailName(String bookDetailName) {
		mBookDetailName = bookDetailName;
	}

	public long getBookDetailSize() {
		return mBookDetailSize;
	}

	public void setBookDetailSize(long bookDetailSize) {
		mBookDetailSize = bookDetailSize;
	}

	/**
	 * Returns "" rather than null until setPublisher runs; setPublisher(null) then makes it null.
	 */
	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		mPublisher = publisher;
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
