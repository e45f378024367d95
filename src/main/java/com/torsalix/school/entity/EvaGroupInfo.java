/*
 * Group record with a count, guid, name, two double values and its member list, which can be
 * passed as a ZWEventPara. Every accessor stores or returns its field unchanged except the group
 * name getter.
 */
package com.torsalix.school.entity;

import cn.quanelia.base.event.ZWEventPara;

import com.torsalix.school.util.CommonUtil;

import java.util.List;

public class EvaGroupInfo implements ZWEventPara {
    private int cnt;
    private String guid;
    private String groupname;
    /**
     * Doubles here, while EvaGroupUser and EvaStudentInfo hold fields of the same names as floats.
     */
    private double descr;
    private double incr;
    private List<EvaGroupUser> userList;

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGroupname() {
        // Passes the stored text through CommonUtil.decode, while setGroupname stores its argument
        // unchanged. A get after a set can therefore return a value different from the one set.
        return CommonUtil.decode(groupname);
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public double getDescr() {
        return descr;
    }

    public void setDescr(double descr) {
        this.descr = descr;
    }

    public double getIncr() {
        return incr;
    }

    public void setIncr(double incr) {
        this.incr = incr;
    }

    public List<EvaGroupUser> getUserList() {
        return userList;
    }

    public void setUserList(List<EvaGroupUser> userList) {
        this.userList = userList;
    }
}
