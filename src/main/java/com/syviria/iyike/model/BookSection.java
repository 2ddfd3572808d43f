package com.syviria.iyike.model;

/**
 * A section of a chapter and how many exams were handed in for it.
 */
public class BookSection {
    private String sectionID;
    private String sectionName;
    private int finishExamNum;

    public String getSectionID() { return sectionID; }
    public void setSectionID(String sectionID) { this.sectionID = sectionID; }
    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName) { this.sectionName = sectionName; }
    public int getFinishExamNum() { return finishExamNum; }
    public void setFinishExamNum(int finishExamNum) { this.finishExamNum = finishExamNum; }
}
