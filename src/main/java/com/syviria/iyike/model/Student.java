/*
 * Holds a student account's ID and name plus a selection flag that starts false. The two-argument
 * constructor sets only the ID and the name. A student built with it therefore stays unchecked
 * until setIsChecked(true) is called.
 */
package com.syviria.iyike.model;

public class Student{
    
	/**
	 * 学生账户的ID
	 */
    private String mStudentID;

    /**
     * 该账号是否选中
     */
	private boolean mIsChecked = false;
    
    /**
     * 学生账户的名字
     */
	private String mStudentName;
	
	public Student() {
	}
	
	public Student(String ID, String name){
		mStudentID = ID;
		mStudentName = name;
	}

    public String getStudentID() {
        return mStudentID;
    }

    public void setStudentID(String StudentID) {
        this.mStudentID = StudentID;
    }

    public String getStudentName() {
		return mStudentName;
	}

	public void setStudentName(String StudentName) {
		this.mStudentName = StudentName;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
	}

}
