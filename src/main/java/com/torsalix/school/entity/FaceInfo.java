/*
 * Holds a name, a face image reference and the signtime and backtime values, all as Strings.
 * Nothing here parses the times, so ordering them or handling a missing backtime (null) is left to
 * callers.
 */
package com.torsalix.school.entity;

public class FaceInfo {
    private String name;
    private String faceimg;
    private String signtime;
    private String backtime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public String getBacktime() {
        return backtime;
    }

    public void setBacktime(String backtime) {
        this.backtime = backtime;
    }
}
