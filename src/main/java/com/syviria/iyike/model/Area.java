/*
 * Data holder for one district in the school picker: an ID, a display name and the schools inside
 * it.
 */
package com.syviria.iyike.model;

import java.util.List;

/**
 * Area (district) of the school picker, with its schools.
 */
public class Area {
    private int areaId;
    private String areaName;
    /**
     * Null until setSchoolList is called, since nothing here creates an empty list.
     */
    private List<School> schoolList;

    public void setAreaId(int areaId) { this.areaId = areaId; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public List<School> getSchoolList() { return schoolList; }
    public void setSchoolList(List<School> schoolList) { this.schoolList = schoolList; }
}
