/*
 * Serializable pair of a match score and the matched person's details, nested as FaceData.
 * FaceData is Serializable too, because serializing the outer object also writes its data field.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

/**
 * One face-compare match: score and the matched student in data.
 */
public class CompareFaceInfo implements Serializable {
    /**
     * 0 when absent; no scale or threshold is defined here, so deciding what counts as a match is
     * left to callers.
     */
    private float score;
    private FaceData data;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public FaceData getData() {
        return data;
    }

    public void setData(FaceData data) {
        this.data = data;
    }

    /**
     * Static, so it holds no reference to an outer instance and can be built or serialized on its
     * own.
     */
    public static class FaceData implements Serializable {
        private String guid;
        private String name;
        private String classid;
        private String classname;
        /**
         * A String reference only; nothing here loads the image.
         */
        private String img;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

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

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
