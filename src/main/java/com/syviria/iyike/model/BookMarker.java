package com.syviria.iyike.model;

/**
 * Plain record of one marker row. Every field has a getter and setter, and nothing checks or
 * converts what is stored.
 */
public class BookMarker { 
	private int ID ;
    private String GUID = null ;
    private String MarkerID = null ;
    private String ExtStr1 = null ;
    private String ExtStr2 = null ;
    private int ExtInt1 = 0 ;
    private int ExtInt2 = 0 ;
    
    /**
	 * @return the iD
	 */
	public int getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(int iD) {
		ID = iD;
	}
	/**
	 * @return the gUID
	 */
	public String getGUID() {
		return GUID;
	}
	/**
	 * @param gUID the gUID to set
	 */
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	/**
	 * @return the markerID
	 */
	public String getMarkerID() {
		return MarkerID;
	}
	/**
	 * @param markerID the markerID to set
	 */
	public void setMarkerID(String markerID) {
		MarkerID = markerID;
	}
	/**
	 * @return the extStr1
	 */
	public String getExtStr1() {
		return ExtStr1;
	}
	/**
	 * @param extStr1 the extStr1 to set
	 */
	public void setExtStr1(String extStr1) {
		ExtStr1 = extStr1;
	}
	/**
	 * @return the extStr2
	 */
	public String getExtStr2() {
		return ExtStr2;
	}
	/**
	 * @param extStr2 the extStr2 to set
	 */
	public void setExtStr2(String extStr2) {
		ExtStr2 = extStr2;
	}
	/**
	 * @return the extInt1
	 */
	public int getExtInt1() {
		return ExtInt1;
	}
	/**
	 * @param extInt1 the extInt1 to set
	 */
	public void setExtInt1(int extInt1) {
		ExtInt1 = extInt1;
	}
	/**
	 * @return the extInt2
	 */
	public int getExtInt2() {
		return ExtInt2;
	}
	/**
	 * @param extInt2 the extInt2 to set
	 */
	public void setExtInt2(int extInt2) {
		ExtInt2 = extInt2;
	}
    
    /**
     * Prints only ID, GUID and MarkerID, so the four Ext fields never appear. Null strings print
     * as "null", as in "ID:3|GUID:null|MarkerID:null".
     */
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("ID:");
    	sb.append(ID);
    	sb.append("|GUID:");
    	sb.append(GUID);
    	sb.append("|MarkerID:");
    	sb.append(MarkerID);
    	
    	return sb.toString();
    }
	
}
