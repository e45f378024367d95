/*
 * Holds one video entry as strings: guid, title, videourl, classid, a begintime and endtime pair,
 * unshared, and the adding user's id and name. DisplayManagerActivity lists these in its video tab
 * and deletes one by its guid.
 */
package com.torsalix.school.entity;

public class VideoInfo {
    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Declared after guid's accessors; field order has no effect in Java, so moving these
     * declarations changes nothing.
     */
    private String title;
    private String videourl;
    private String classid;
    /**
     * begintime and endtime are raw text; comparing them or checking that one precedes the other
     * is left to callers, since nothing here parses them.
     */
    private String begintime;
    private String endtime;
    /**
     * unshared is text, not a boolean, so a check on it must compare strings.
     */
    private String unshared;
    /**
     * adduser and addusername are set separately; setting one never updates the other.
     */
    private String adduser;
    private String addusername;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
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

    public String getUnshared() {
        return unshared;
    }

    public void setUnshared(String unshared) {
        this.unshared = unshared;
    }

    public String getAdduser() {
        return adduser;
    }

    public void setAdduser(String adduser) {
        this.adduser = adduser;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }
}
