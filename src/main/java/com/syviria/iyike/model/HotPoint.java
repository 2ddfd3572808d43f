package com.syviria.iyike.model;

/**
 * Read-state record for one hot point, with spare string and int fields.
 */
public class HotPoint { 
	/**
	 * ID
	 */
	private int mID ;
	 /**
	  * GUID
	  */
    private String mGUID = null ;
    /**
     * ActionID
     */
    private String mActionID = null ;
    /**
     * 是否已读
     */
    private boolean mIsReaded = false ;
    /**
     * 扩展字符串1
     */
    private String mExtStr1 = null ;
    /**
     * 扩展字符串2
     */
    private String mExtStr2 = null ;
    /**
     * 扩展记录1
     */
    private int mExtInt1 = 0 ;
    /**
     * 扩展记录2
     */
    private int mExtInt2 = 0 ;
    
    /**
	 * @return the ID
	 */
	public int getID() {
		return mID;
	}
	/**
	 * @param ID the ID to set
	 */
	public void setID(int ID) {
		this.mID = ID;
	}
	/**
	 * @return the GUID
	 */
	public String getGUID() {
		return mGUID;
	}
	/**
	 * @param GUID the GUID to set
	 */
	public void setGUID(String GUID) {
		this.mGUID = GUID;
	}
	/**
	 * @return the ActionID
	 */
	public String getActionID() {
		return mActionID;
	}
	/**
	 * @param actionID the ActionID to set
	 */
	public void setActionID(String actionID) {
		this.mActionID = actionID;
	}
	/**
	 * @return the IsReaded
	 */
	public boolean isIsReaded() {
		return mIsReaded;
	}
	/**
	 * @param isReaded the IsReaded to set
	 */
	public void setIsReaded(boolean isReaded) {
		this.mIsReaded = isReaded;
	}
	/**
	 * @return the extStr1
	 */
	public String getExtStr1() {
		return mExtStr1;
	}
	/**
	 * @param extStr1 the extStr1 to set
	 */
	public void setExtStr1(String extStr1) {
		this.mExtStr1 = extStr1;
	}
	/**
	 * @return the extStr2
	 */
	public String getExtStr2() {
		return mExtStr2;
	}
	/**
	 * @param extStr2 the extStr2 to set
	 */
	public void setExtStr2(String extStr2) {
		this.mExtStr2 = extStr2;
	}
	/**
	 * @return the extInt1
	 */
	public int getExtInt1() {
		return mExtInt1;
	}
	/**
	 * @param extInt1 the extInt1 to set
	 */
	public void setExtInt1(int extInt1) {
		this.mExtInt1 = extInt1;
	}
	/**
	 * @return the extInt2
	 */
	public int getExtInt2() {
		return mExtInt2;
	}
	/**
	 * @param extInt2 the extInt2 to set
	 */
	public void setExtInt2(int extInt2) {
		this.mExtInt2 = extInt2;
	}
    
    /**
     * Includes the read flag but not the Ext fields. Nulls print as text, as in
     * "ID:7|GUID:null|ActionID:null|IsReaded:false".
     */
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("ID:");
    	sb.append(mID);
    	sb.append("|GUID:");
    	sb.append(mGUID);
    	sb.append("|ActionID:");
    	sb.append(mActionID);
    	sb.append("|IsReaded:");
    	sb.append(mIsReaded);
    	
    	return sb.toString();
    }
	
    
}
