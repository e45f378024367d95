/*
 * Envelope fields shared by FtpFileDto and VideoDto, which add their file details: group id, name
 * and photo, sender and receiver, message, time and photo. Serializable with no declared
 * serialVersionUID, so the default stream id of this class and of each subclass changes whenever
 * fields change.
 */
package com.torsalix.school.socket.dto;

import java.io.Serializable;

/**
 * Common chat envelope: sendname/receivename are user ids, msg is URL-encoded,
 * reciverTime is yyyyMMddHHmmss.
 */
public class BaseSocketDto implements Serializable {
    private String guid;
    private String groupId;
    private String groupname;
    private String groupPhotoUrl;
    private String sendname;
    /**
     * sendnc is kept apart from sendname; neither is derived from the other here.
     */
    private String sendnc;
    private String receivename;
    /**
     * getMsg returns the text still encoded, so display code must decode it first; "a%20b" becomes
     * "a b".
     */
    private String msg;
    /**
     * Every value has the same 14 digits, most significant first, so String.compareTo orders them
     * by time.
     */
    private String reciverTime;
    private String photoUrl;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupPhotoUrl() {
        return groupPhotoUrl;
    }

    public void setGroupPhotoUrl(String groupPhotoUrl) {
        this.groupPhotoUrl = groupPhotoUrl;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getSendnc() {
        return sendnc;
    }

    public void setSendnc(String sendnc) {
        this.sendnc = sendnc;
    }

    public String getReceivename() {
        return receivename;
    }

    public void setReceivename(String receivename) {
        this.receivename = receivename;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReciverTime() {
        return reciverTime;
    }

    public void setReciverTime(String reciverTime) {
        this.reciverTime = reciverTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
