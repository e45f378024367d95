/*
 * Three int counts, totalcnt, signcnt and leavecnt, with plain accessors. Nothing ties signcnt
 * plus leavecnt to totalcnt.
 */
package com.torsalix.school.entity;

public class SignCntInfo {

    private int totalcnt;
    private int signcnt;
    private int leavecnt;

    public int getTotalcnt() {
        return totalcnt;
    }

    public void setTotalcnt(int totalcnt) {
        this.totalcnt = totalcnt;
    }

    public int getSigncnt() {
        return signcnt;
    }

    public void setSigncnt(int signcnt) {
        this.signcnt = signcnt;
    }

    public int getLeavecnt() {
        return leavecnt;
    }

    public void setLeavecnt(int leavecnt) {
        this.leavecnt = leavecnt;
    }
}
