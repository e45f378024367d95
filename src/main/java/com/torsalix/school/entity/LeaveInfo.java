/*
 * Carries one leave record for a student as plain bean state: ids, names, time strings, free text,
 * four int markers and a list of reasons. Nothing here parses or checks a value, so whatever a
 * caller or mapper stores is exactly what comes back. It implements Serializable with no declared
 * serialVersionUID, so the stream id is computed from the class shape and changes whenever a field
 * is added, removed or retyped.
 */
package com.torsalix.school.entity;

import java.io.Serializable;
import java.util.List;

public class LeaveInfo implements Serializable {
    private String guid;
    private String stuguid;
    private String stuname;
    private String type;
    private String pic;
    /**
     * addtime, starttime and endtime are raw strings; ordering them or working out a span is left
     * to callers, since nothing here reads them as dates.
     */
    private String addtime;
    private String starttime;
    private String endtime;
    /**
     * starttag and endtag sit beside the times as separate strings; this class ties neither one to
     * its time.
     */
    private String starttag;
    private String endtag;
    /**
     * days is text, not a number, so code that sums or compares it must parse it first and handle
     * text that isn't numeric.
     */
    private String days;
    private String remark;
    private String faceimg;
    private String flag;
    private String illname;
    private String reason;
    /**
     * The four int markers are 0 until set, so an unset marker can't be told apart from one
     * explicitly set to 0.
     */
    private int isconfirm;
    private int isHome;
    /**
     * Spelled isHoispital, and the accessors follow that spelling, so any mapping keyed by
     * property name has to use it as written.
     */
    private int isHoispital;
    private int isContagion;
    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show through here. Its elements are LeaveReasonInfo, which is Serializable too, so a whole
     * record can be serialized.
     */
    private List<LeaveReasonInfo> reasonList;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStarttag() {
        return starttag;
    }

    public void setStarttag(String starttag) {
        this.starttag = starttag;
    }

    public String getEndtag() {
        return endtag;
    }

    public void setEndtag(String endtag) {
        this.endtag = endtag;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIllname() {
        return illname;
    }

    public void setIllname(String illname) {
        this.illname = illname;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getIsconfirm() {
        return isconfirm;
    }

    public void setIsconfirm(int isconfirm) {
        this.isconfirm = isconfirm;
    }

    public int getIsHome() {
        return isHome;
    }

    public void setIsHome(int isHome) {
        this.isHome = isHome;
    }

    public int getIsHoispital() {
        return isHoispital;
    }

    public void setIsHoispital(int isHoispital) {
        this.isHoispital = isHoispital;
    }

    public int getIsContagion() {
        return isContagion;
    }

    public void setIsContagion(int isContagion) {
        this.isContagion = isContagion;
    }

    public List<LeaveReasonInfo> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<LeaveReasonInfo> reasonList) {
        this.reasonList = reasonList;
    }
}
