/*
 * Holds one notice: begin and end times, class, text, media references and a student id and name,
 * all as Strings behind plain getters and setters. Unlike ClassMessage it is not Serializable and
 * carries no guid, so it cannot be passed as a Serializable extra and has no id of its own.
 */
package com.torsalix.school.entity;

public class HomeNotice {
    /**
     * Both times are text; comparing them needs parsing in whatever format the data uses.
     */
    private String begintime;
    private String endtime;
    private String classid;
    private String notice;
    private String title;
    private String pic;
    /**
     * Kept separate from pic, so either can be present without the other.
     */
    private String picsmall;
    private String video;
    /**
     * Two separate image references for the video, either of which may be null.
     */
    private String videoimg;
    private String videosmallimg;
    private String voice;
    /**
     * Kept as text, so it must be parsed before any arithmetic.
     */
    private String volicelen;
    /**
     * Both stay null when the data names no student.
     */
    private String stuguid;
    private String stuname;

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

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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

    public String getPicsmall() {
        return picsmall;
    }

    public void setPicsmall(String picsmall) {
        this.picsmall = picsmall;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public void setVideoimg(String videoimg) {
        this.videoimg = videoimg;
    }

    public String getVideosmallimg() {
        return videosmallimg;
    }

    public void setVideosmallimg(String videosmallimg) {
        this.videosmallimg = videosmallimg;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVolicelen() {
        return volicelen;
    }

    public void setVolicelen(String volicelen) {
        this.volicelen = volicelen;
    }

    public String getStuguid() {
        return stuguid;
    }

    public void setStuguid(String stuguid) {
        this.stuguid = stuguid;
    }

    public String getStuname() {
        return stuname;
    }

    public void setStuname(String stuname) {
        this.stuname = stuname;
    }
}
