/*
 * Generic response holder: a success flag, a message, a payload whose type is set by the type
 * argument, and a run of extra flat fields. Each field has a getter and setter that store and
 * return it with no checks. ContactInfo fixes the payload to a list of SortModel. Implementing
 * ZWEventPara lets an instance be passed wherever that type is expected.
 */
package com.torsalix.school.entity;

import cn.quanelia.base.event.ZWEventPara;

public class BaseObjResult<T> implements ZWEventPara {
    /**
     * Defaults to false, so an instance built without a setSuccess call reads as unsuccessful.
     */
    private boolean success;
    private String msg;
    /**
     * Left null until setData is called; no payload object is created by default.
     */
    private T data;
    /**
     * The int fields start at 0 and the String fields at null until their setters run.
     */
    private int faceon;
    private String guid;
    private int cnt;
    private String reviewtitle;
    private String startlogo;
    private int isscore;
    private String rtspurl;
    private int decimalflag;
    private int isvip;
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getFaceon() {
        return faceon;
    }

    public void setFaceon(int faceon) {
        this.faceon = faceon;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getReviewtitle() {
        return reviewtitle;
    }

    public void setReviewtitle(String reviewtitle) {
        this.reviewtitle = reviewtitle;
    }

    public String getStartlogo() {
        return startlogo;
    }

    public void setStartlogo(String startlogo) {
        this.startlogo = startlogo;
    }

    public int getIsscore() {
        return isscore;
    }

    public void setIsscore(int isscore) {
        this.isscore = isscore;
    }

    public String getRtspurl() {
        return rtspurl;
    }

    public void setRtspurl(String rtspurl) {
        this.rtspurl = rtspurl;
    }

    public int getDecimalflag() {
        return decimalflag;
    }

    public void setDecimalflag(int decimalflag) {
        this.decimalflag = decimalflag;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }
}
