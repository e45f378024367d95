/*
 * Holds one item with a guid, title, icon, a float score, two int markers and the adding user;
 * Serializable with no declared serialVersionUID, so its stream id follows the field layout.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

public class PriseInfo implements Serializable {
    private String guid;
    private String title;
    private String icon;
    /**
     * A float keeps about seven significant digits, so a decimal score is held as the nearest
     * float; for example 0.1 is not stored exactly.
     */
    private float score;
    /**
     * ispraise and isprise are two distinct fields with near-identical names, each with its own
     * accessor pair, so setting one never changes the other.
     */
    private int ispraise;
    private int isprise;
    private String adduser;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getIspraise() {
        return ispraise;
    }

    public void setIspraise(int ispraise) {
        this.ispraise = ispraise;
    }

    public int getIsprise() {
        return isprise;
    }

    public void setIsprise(int isprise) {
        this.isprise = isprise;
    }

    public String getAdduser() {
        return adduser;
    }

    public void setAdduser(String adduser) {
        this.adduser = adduser;
    }
}
