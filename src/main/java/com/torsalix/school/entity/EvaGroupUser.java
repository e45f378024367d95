/*
 * Serializable group member with public fields, compared by guid and name.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class EvaGroupUser implements Serializable {

    public String groupid;
    public String guid;
    public String name;
    public String faceimg;
    public float incr;
    public float descr;
    public String groupname;

    /**
     * Equal when both guid and name match by StringUtils.equals, where two nulls count as equal. A
     * null argument reaches Object.equals and gives false.
     */
    @Override
    public boolean equals(Object o) {
        EvaGroupUser user = (EvaGroupUser) o;
        if (user != null) {
            return StringUtils.equals(user.guid, this.guid) && StringUtils.equals(user.name, this.name);
        }
        return super.equals(o);
    }
}
