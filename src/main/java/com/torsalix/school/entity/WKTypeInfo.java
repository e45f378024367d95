/*
 * Holds a category's guid and name; nothing sets either field apart from its setter.
 */
package com.torsalix.school.entity;

/**
 * A micro-lesson category; shown in a Spinner, so toString gives its name.
 */
public class WKTypeInfo {
    private String guid;
    private String name;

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

    @Override
    public String toString() {
        // Returns name as stored, so a category whose name was never set gives null.
        return name;
    }
}
