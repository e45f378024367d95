/*
 * Serializable record of one message: text, author, media references, read counts and target
 * classes, with only getters and setters. Being Serializable lets a whole message travel as an
 * Intent extra, which also needs classList's EvaClassInfo elements to be Serializable, as they
 * are. Fields the data leaves out stay null, 0 or false.
 */
package com.torsalix.school.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One message of the home and class lists. istop and timeMill are set locally (pinned chat
 * sessions and the sort key), not sent by the server.
 */
public class ClassMessage implements Serializable {
    private String guid;
    /**
     * type holds a code as text and typeDesc its label; nothing here keeps the two in step.
     */
    private String type;
    private String typeDesc;
    private String title;
    private String notice;
    /**
     * Text, unlike timeMill, which is a long; nothing here derives one from the other.
     */
    private String addtime;
    private String adduser;
    private String addusername;
    private String teachpic;
    private String pic;
    private String picsmall;
    private String video;
    private String videosmallimg;
    private String voice;
    /**
     * Kept as text, so it must be parsed before any arithmetic.
     */
    private String volicelen;
    private String url;
    private String classname;
    private String selkey;
    /**
     * Both default to 0. A ratio such as 12 of 30 read must guard against a totalcnt of 0.
     */
    private int readcnt;
    private int totalcnt;
    /**
     * Int flags rather than booleans; 0 when absent.
     */
    private int isread;
    private int issingle;
    /**
     * Null when absent; its elements are Serializable, so the message still serializes.
     */
    private List<EvaClassInfo> classList;
    /**
     * Defaults to false, so only messages marked locally count as pinned.
     */
    private boolean istop;
    /**
     * Stays 0 until set, so a message never given a value sorts as time zero.
     */
    private long timeMill;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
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

    public String getTeachpic() {
        return teachpic;
    }

    public void setTeachpic(String teachpic) {
        this.teachpic = teachpic;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getSelkey() {
        return selkey;
    }

    public void setSelkey(String selkey) {
        this.selkey = selkey;
    }

    public int getReadcnt() {
        return readcnt;
    }

    public void setReadcnt(int readcnt) {
        this.readcnt = readcnt;
    }

    public int getTotalcnt() {
        return totalcnt;
    }

    public void setTotalcnt(int totalcnt) {
        this.totalcnt = totalcnt;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getIssingle() {
        return issingle;
    }

    public void setIssingle(int issingle) {
        this.issingle = issingle;
    }

    public List<EvaClassInfo> getClassList() {
        return classList;
    }

    public void setClassList(List<EvaClassInfo> classList) {
        this.classList = classList;
    }

    public boolean isIstop() {
        return istop;
    }

    public void setIstop(boolean istop) {
        this.istop = istop;
    }

    public long getTimeMill() {
        return timeMill;
    }

    public void setTimeMill(long timeMill) {
        this.timeMill = timeMill;
    }
}
