/*
 * Pairs a GUID with a book name. Both stay null after the no-argument constructor until their
 * setters run; the setters accept any string, including null.
 */
package com.syviria.iyike.model;

public class Course {
    private String mGUID;
    private String mBookName;

    public Course() {
        
    }
    
    /**
     * @param guid
     * @param bookname
     */
    public Course(String guid, String bookname){
        mGUID = guid;
        mBookName = bookname;
    }
    
    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String GUID) {
        mGUID = GUID;
    }
    
    public String getBookName() {
        return mBookName;
    }
    
    public void setBookName(String BookName) {
        mBookName = BookName;
    }
}
