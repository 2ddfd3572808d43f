/*
 * Holds a recommended app's name, icon, description and a path, all as Strings. They are set and
 * read without checks. Each getter returns the field exactly as its setter stored it, and null by
 * default.
 */
package com.syviria.iyike.model;

public class RecommendApp {

    /**
     * app的名字
     */
    private String AppName;

    /**
     * App的图标
     */
    private String AppIcon;

    /**
     * App的描述
     */
    private String AppDesc;

    /**
     * app的路径
     */
    private String AppPathI;

    /**
     * Returns the value stored by setAppName, although this getter is spelled with a lowercase n.
     */
    public String getAppname() {
        return AppName;
    }

    public void setAppName(String appname) {
        AppName = appname;
    }

    public String getAppIcon() {
        return AppIcon;
    }

    public void setAppIcon(String appIcon) {
        AppIcon = appIcon;
    }

    public String getAppDesc() {
        return AppDesc;
    }

    public void setAppDesc(String appDesc) {
        AppDesc = appDesc;
    }

    public String getAppPathI() {
        return AppPathI;
    }

    public void setAppPathI(String appPathI) {
        AppPathI = appPathI;
    }

}
