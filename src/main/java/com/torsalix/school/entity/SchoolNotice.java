/*
 * Notice record with title, body, school, author, time fields, read and student counts and a link.
 * All of these are held as strings with accessors that store and return them unchanged.
 */
package com.torsalix.school.entity;

public class SchoolNotice {
    private String guid;
    private String title;
    private String schoolname;
    /**
     * Times are strings that are never parsed here, so they keep whatever format the setter
     * received.
     */
    private String addtime;
    private String notice;
    private String endtime;
    private String schoolid;
    private String begintime;
    private String adduser;
    /**
     * The counts are strings too, so arithmetic on readcnt or stucnt needs parsing first. For
     * example, Integer.parseInt throws NumberFormatException on a null or non-numeric value.
     */
    private String readcnt;
    private String stucnt;
    /**
     * Stored and returned as given; its form is never checked.
     */
    private String url;

    /**
     * Getters return the stored reference directly and setters replace it. No field is derived
     * from another, so changing schoolid leaves schoolname untouched.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getAdduser() {
        return adduser;
    }

    public void setAdduser(String adduser) {
        this.adduser = adduser;
    }

    public String getReadcnt() {
        return readcnt;
    }

    public void setReadcnt(String readcnt) {
        this.readcnt = readcnt;
    }

    public String getStucnt() {
        return stucnt;
    }

    public void setStucnt(String stucnt) {
        this.stucnt = stucnt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
