package com.syviria.iyike.model;

import java.util.List;

/**
 * One qualification together with the majors that belong to it.
 */
public class Qualification {
    /**
     * Null until set; the setter keeps the caller's list itself, so the caller's later changes
     * show through here.
     */
    private List<Major> majorList;
    private int         qualificationId;
    private String      qualificationName;

    /**
     * 获取College 专业
     */
    public List<Major> getMajorList() {
        return majorList;
    }

    /**
     * 获取College 学历id
     */
    public int getQualificationId() {
        return qualificationId;
    }

    /**
     * 获取College 学历名称
     */
    public String getQualificationName() {
        return qualificationName;
    }

    /**
     * 设置College 专业
     * 
     * @param majorList College 专业
     */
    public void setMajorList(List<Major> majorList) {
        this.majorList = majorList;
    }

    /**
     * 设置College 学历id
     * 
     * @param qualificationId College 学历id
     */
    public void setQualificationId(int qualificationId) {
        this.qualificationId = qualificationId;
    }

    /**
     * 设置College 学历名称
     * 
     * @param qualificationName College 学历名称
     */
    public void setQualificationName(String qualificationName) {
        this.qualificationName = qualificationName;
    }

}
