/*
 * Serializable holder for a class id, class name and grade name. Being Serializable lets instances
 * be put into an Intent or Bundle as extras.
 */
package com.torsalix.school.entity;

public class ClassInfo implements java.io.Serializable {
    /**
     * All three are Strings and stay null when absent.
     */
    private String classid;
    private String classname;
    private String gradename;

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

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }
}
