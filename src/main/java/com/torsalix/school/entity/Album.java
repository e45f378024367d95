/*
 * Holds one album record: id, title, cover picture, a count and a begin/end time, all as Strings
 * behind plain getters and setters. Absent values stay null.
 */
package com.torsalix.school.entity;

public class Album {
    private String guid;
    private String title;
    private String pic;
    /**
     * Kept as text, so it must be parsed before any arithmetic.
     */
    private String cnt;
    /**
     * Times are text; nothing here parses or orders them.
     */
    private String begintime;
    private String endtime;
    private String oldclassid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getOldclassid() {
        return oldclassid;
    }

    public void setOldclassid(String oldclassid) {
        this.oldclassid = oldclassid;
    }
}
