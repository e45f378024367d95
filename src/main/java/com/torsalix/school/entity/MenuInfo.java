/*
 * Describes one menu entry with three strings, appname, logo and url, set and read through plain
 * accessors; no field is checked or defaulted, so unset ones stay null.
 */
package com.torsalix.school.entity;

public class MenuInfo {
    private String appname;
    private String logo;
    private String url;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
