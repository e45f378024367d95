/*
 * Visitor record whose fields are all public strings, including sex, state and addtime, with no
 * methods or checks.
 */
package com.torsalix.school.entity;

public class VisitorResult {
    public String no;
    public String name;
    public String sex;
    public String state;
    public String idcard;
    public String customer;
    public String addtime;
    public String pic;
    public String org;
    public String remark2;
    public String mz;
    public String remark1;
    public String address;
}
