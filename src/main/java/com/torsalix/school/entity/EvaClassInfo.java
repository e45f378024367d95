/*
 * Serializable per-class record of a class id, name, an int count and a float score. It is the
 * element type of ClassMessage.classList, so it must stay Serializable for messages to serialize.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

public class EvaClassInfo implements Serializable {
    private String classid;
    private String name;
    /**
     * Both numbers default to 0 when absent.
     */
    private int cnt;
    private float score;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
