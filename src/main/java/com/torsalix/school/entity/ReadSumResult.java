/*
 * Groups read counts at two levels, a list of ReadCountInfo in classdata and a single one in
 * schooldata, beside success kept as a String. A check on success has to compare text, not a
 * boolean.
 */
package com.torsalix.school.entity;

import java.util.List;

public class ReadSumResult {
    private String success;
    private List<ReadCountInfo> classdata;
    private ReadCountInfo schooldata;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<ReadCountInfo> getClassdata() {
        return classdata;
    }

    public void setClassdata(List<ReadCountInfo> classdata) {
        this.classdata = classdata;
    }

    public ReadCountInfo getSchooldata() {
        return schooldata;
    }

    public void setSchooldata(ReadCountInfo schooldata) {
        this.schooldata = schooldata;
    }
}
