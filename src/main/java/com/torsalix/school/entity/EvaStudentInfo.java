/*
 * Serializable student record with an accessor pair for each field. copyBaseData builds a fresh
 * record holding only the identity and display fields. Equality rests on guid and name. Hashing
 * uses only the guid's length, so equal records always land in the same hash bucket.
 */
package com.torsalix.school.entity;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvaStudentInfo implements Serializable {
    private String name;
    private String classid;
    private String guid;
    private String schoolid;
    private String sortLetters;
    private String faceimg;
    private String stucode;
    private float incr;
    private float descr;
    private String remark;
    private int sort;
    private int cnt;
    private String temperature;
    /**
     * Starts as an empty ArrayList rather than null, so getReasonList returns a usable list until
     * setReasonList replaces it, possibly with null.
     */
    private List<LeaveReasonInfo> reasonList = new ArrayList<>();
    private String extend;
    private String addtime;
    private String classname;
    private String ispic;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public float getIncr() {
        return incr;
    }

    public void setIncr(float incr) {
        this.incr = incr;
    }

    public float getDescr() {
        return descr;
    }

    public void setDescr(float descr) {
        this.descr = descr;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public String getStucode() {
        return stucode;
    }

    public void setStucode(String stucode) {
        this.stucode = stucode;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public List<LeaveReasonInfo> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<LeaveReasonInfo> reasonList) {
        this.reasonList = reasonList;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getIspic() {
        return ispic;
    }

    public void setIspic(String ispic) {
        this.ispic = ispic;
    }

    /**
     * A new record of the same student: name, guid, classid, faceimg and stucode only.
     */
    public EvaStudentInfo copyBaseData() {
        // Fields not copied keep their defaults: incr, descr, sort and cnt are 0, schoolid, remark
        // and the other strings are null. The field initializer gives reasonList a new empty list,
        // so the copy shares no list with this record.
        EvaStudentInfo copy = new EvaStudentInfo();
        copy.name = name;
        copy.guid = guid;
        copy.classid = classid;
        copy.faceimg = faceimg;
        copy.stucode = stucode;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        EvaStudentInfo stu = (EvaStudentInfo) o;
        if (stu != null) {
            // Writes both guids and names at error level on every comparison with a non-null
            // argument, including comparisons made inside collection lookups such as
            // List.contains.
            Log.e("equals", stu.guid + "/" + this.guid + "," + stu.name + "/" + this.name);
            // TextUtils.equals counts two nulls as equal, so two records whose guid and name are
            // both null match.
            return TextUtils.equals(stu.guid, this.guid) && TextUtils.equals(stu.name, this.name);
        }
        // Reached only when the argument is null, where Object.equals returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Records whose guids have the same length share a hash; for example, any two 32-character
        // guids collide. This still agrees with equals, since equal guids have equal lengths, and
        // a null guid hashes to 0.
        return this.guid == null ? 0 : this.guid.length();
    }

}
