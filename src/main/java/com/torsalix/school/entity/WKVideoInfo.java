/*
 * Holds one micro-lesson video as strings: guid, title, videourl, classid, type and the adding
 * user's name. DisplayManagerActivity shows these in its last tab and deletes one by its guid.
 */
package com.torsalix.school.entity;

public class WKVideoInfo {
    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private String title;
    private String videourl;
    private String classid;
    /**
     * type is a plain String; this class doesn't link it to a WKTypeInfo, so matching it to a
     * category is left to callers.
     */
    private String type;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }
}
