/*
 * Named record of three int counts, licnt, icnt and scnt, each 0 until set. It keeps no relation
 * between them and computes no total.
 */
package com.torsalix.school.entity;

public class SignAccountInfo {
    private String name;
    private int licnt;
    private int icnt;
    private int scnt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLicnt() {
        return licnt;
    }

    public void setLicnt(int licnt) {
        this.licnt = licnt;
    }

    public int getIcnt() {
        return icnt;
    }

    public void setIcnt(int icnt) {
        this.icnt = icnt;
    }

    public int getScnt() {
        return scnt;
    }

    public void setScnt(int scnt) {
        this.scnt = scnt;
    }
}
