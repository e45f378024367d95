/*
 * Holds one reason as a guid and a name; it is Serializable so it can be serialized inside a
 * LeaveInfo's reasonList.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

public class LeaveReasonInfo implements Serializable {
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
}
