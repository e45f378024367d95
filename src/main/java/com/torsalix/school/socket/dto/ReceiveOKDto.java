/*
 * Holds userid, guid and flag as strings; flag is text, not a number or boolean, so a check on it
 * must compare strings. All stay null until set.
 */
package com.torsalix.school.socket.dto;

public class ReceiveOKDto {
    private String userid;
    private String guid;
    private String flag;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
