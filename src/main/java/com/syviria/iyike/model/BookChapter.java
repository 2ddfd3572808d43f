/*
 * Data holder for one chapter of a class book: its ID, name, the count of handed-in exams and its
 * sections, each of which carries its own count.
 */
package com.syviria.iyike.model;

import java.util.ArrayList;

/**
 * A chapter of a class book with its sections and how many exams were handed in.
 */
public class BookChapter {
    private String chapterID;
    private String chapterName;
    private int finishExamNum;
    /**
     * Null until setSectionList is called, so code that walks the sections has to allow for a
     * missing list.
     */
    private ArrayList<BookSection> sectionList;

    public String getChapterID() { return chapterID; }
    public void setChapterID(String chapterID) { this.chapterID = chapterID; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public int getFinishExamNum() { return finishExamNum; }
    public void setFinishExamNum(int finishExamNum) { this.finishExamNum = finishExamNum; }
    public ArrayList<BookSection> getSectionList() { return sectionList; }
    public void setSectionList(ArrayList<BookSection> sectionList) { this.sectionList = sectionList; }
}
