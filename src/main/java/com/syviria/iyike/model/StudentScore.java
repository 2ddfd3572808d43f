/*
 * Mutable holder for one student's row in a section's score list, with no logic of its own.
 */
package com.syviria.iyike.model;

/**
 * One student's score for a section; handInTime is "yyyy-MM-dd HH:mm".
 */
public class StudentScore {
    private String stuID;
    private String stuName;
    /**
     * A plain int, so a score that was never set reads as 0 rather than as missing.
     */
    private int score;
    private String handInTime;

    public String getStuID() { return stuID; }
    public void setStuID(String stuID) { this.stuID = stuID; }
    public String getStuName() { return stuName; }
    public void setStuName(String stuName) { this.stuName = stuName; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getHandInTime() { return handInTime; }
    public void setHandInTime(String handInTime) { this.handInTime = handInTime; }
}
