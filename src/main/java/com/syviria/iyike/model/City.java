/*
 * Data holder for one city in the school picker: an ID, a display name and the districts inside
 * it.
 */
package com.syviria.iyike.model;

import java.util.List;

/**
 * City of the school picker, with its areas.
 */
public class City {
    private int cityId;
    private String cityName;
    /**
     * Null until setAreaList is called, since nothing here creates an empty list.
     */
    private List<Area> areaList;

    public void setCityId(int cityId) { this.cityId = cityId; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public List<Area> getAreaList() { return areaList; }
    public void setAreaList(List<Area> areaList) { this.areaList = areaList; }
}
