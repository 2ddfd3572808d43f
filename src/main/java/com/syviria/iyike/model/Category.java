/*
 * Holds a category's ID and name as two strings, set by the two-argument constructor or the
 * setters and read through the category getters. Both stay null after the no-argument constructor
 * until set.
 */
package com.syviria.iyike.model;

public class Category {
    private String mPressID;
    private String mPressName;

    public Category() {
        
    }
    
    /**
     * @param id
     * @param pressName
     */
    public Category(String id, String pressName){
       mPressID = id;
       mPressName = pressName;
    }
    
    /**
     * Returns the value stored by setPressID or the constructor's id argument.
     */
    public String getCategoryID() {
        return mPressID;
    }

    public void setPressID(String pressID) {
        mPressID = pressID;
    }
  
    public String getCategoryName() {
        return mPressName;
    }
    
    /**
     * @param pressName
     */
    public void setPressName(String pressName) {
        mPressName = pressName;
    }
}
