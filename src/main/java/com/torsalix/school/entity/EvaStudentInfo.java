package com.torsalix.school.entity;

import android.util.Log;

import java.io.Serializable;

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

    @Override
    public boolean equals(Object o) {
        EvaStudentInfo stu = (EvaStudentInfo) o;
        if (stu != null) {
            Log.e("equals", stu.guid + "/" + this.guid + "," + stu.name + "/" + this.name);
            return stu.guid.equals(this.guid) && stu.name.equals(this.name);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.guid.length();
    }

}
