/*
 * A tree node with an id, a pid, two text fields (name and text), a parentName, a classid and an
 * int flag. children nests further SchoolTreeInfo nodes, so a whole tree can be held from one
 * root.
 */
package com.torsalix.school.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable without a declared serialVersionUID; serializing one node also serializes every
 * node under it through children, recursing once per level of depth.
 */
public class SchoolTreeInfo implements Serializable {
    private String id;
    private String pid;
    private String name;
    private String text;
    private String parentName;
    private String classid;
    /**
     * flag is 0 until set, so an unset node reads the same as one whose flag was set to 0.
     */
    private int flag;
    /**
     * Null until set, not an empty list, so code that walks the tree must treat a null children as
     * a leaf.
     */
    private List<SchoolTreeInfo> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<SchoolTreeInfo> getChildren() {
        return children;
    }

    public void setChildren(List<SchoolTreeInfo> children) {
        this.children = children;
    }
}
