/*
 * Data holder for one class of a teacher: its ID, name, invite password, member count and the
 * books assigned to it.
 */
package com.syviria.iyike.model;

import java.util.ArrayList;

/**
 * A teacher's class: name, invite password, member count and the books given to it.
 */
public class ClassInfo {
    /**
     * TeacherChoseClassAdapter stores this ID in its checked list and matches entries with equals,
     * so a null ID would also match a stored null.
     */
    private String classID;
    private String className;
    private String invitePsw;
    private int classMemberNum;
    private ArrayList<Book> bookList;

    public String getClassID() { return classID; }
    public void setClassID(String classID) { this.classID = classID; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getInvitePsw() { return invitePsw; }
    public void setInvitePsw(String invitePsw) { this.invitePsw = invitePsw; }
    public int getClassMemberNum() { return classMemberNum; }
    public void setClassMemberNum(int classMemberNum) { this.classMemberNum = classMemberNum; }
    /**
     * Returns the stored list itself, or null if setBookList was never called.
     */
    public ArrayList<Book> getBookList() { return bookList; }
    public void setBookList(ArrayList<Book> bookList) { this.bookList = bookList; }
}
