/*
 * Serializable bean holding an id, start and end time strings for an in window and an out window,
 * and a remark, all reached through plain getters and setters.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

public class SignTimeConfigInfo implements Serializable {
    private String guid;
    /**
     * Times are kept as raw strings; nothing here parses them or checks that a start comes before
     * its end.
     */
    private String instarttime;
    private String inendtime;
    private String outstarttime;
    private String outendtime;
    private String remark;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getInendtime() {
        return inendtime;
    }

    public void setInendtime(String inendtime) {
        this.inendtime = inendtime;
    }

    public String getInstarttime() {
        return instarttime;
    }

    public void setInstarttime(String instarttime) {
        this.instarttime = instarttime;
    }

    public String getOutendtime() {
        return outendtime;
    }

    public void setOutendtime(String outendtime) {
        this.outendtime = outendtime;
    }

    public String getOutstarttime() {
        return outstarttime;
    }

    public void setOutstarttime(String outstarttime) {
        this.outstarttime = outstarttime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
