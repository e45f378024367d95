/*
 * Holds a push payload's type and casename as two strings; both stay null until set and nothing
 * here checks them.
 */
package com.torsalix.school.socket.dto;

public class PushDto {
    private String type;
    private String casename;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCasename() {
        return casename;
    }

    public void setCasename(String casename) {
        this.casename = casename;
    }
}
