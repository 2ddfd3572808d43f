/*
 * Plain holder of a province's id, name and city list for the picker; provinceId has a setter but
 * no getter, and cityList stays null until set.
 */
package com.syviria.iyike.model;

import java.util.List;

/**
 * Province of the school picker, with its cities.
 */
public class Province {
    private int provinceId;
    private String provinceName;
    private List<City> cityList;

    public void setProvinceId(int provinceId) { this.provinceId = provinceId; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public List<City> getCityList() { return cityList; }
    public void setCityList(List<City> cityList) { this.cityList = cityList; }
}
