/*
 * Mutable holder for one line of a student's per-section score breakdown, with no logic of its
 * own.
 */
package com.syviria.iyike.model;

/**
 * One student's score for one section of a book; handInTime is "yyyy-MM-dd HH:mm".
 */
public class StudentScoreDetail {
    /**
     * Has a setter but no getter, so sectionID can be written from outside this class but never
     * read back through it.
     */
    private String sectionID;
    private String sectionName;
    private int score;
    private String handInTime;

    public void setSectionID(String sectionID) { this.sectionID = sectionID; }
    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName) { this.sectionName = sectionName; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getHandInTime() { return handInTime; }
    public void setHandInTime(String handInTime) { this.handInTime = handInTime; }
}
