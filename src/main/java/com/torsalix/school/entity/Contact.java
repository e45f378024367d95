/*
 * Serializable contact record with public fields and no accessors. Equality and hashing use only
 * name, tel, mobile and sortKey. Two contacts that differ only in phone, guid, pic, relationname,
 * unionid or simpleNumber are therefore equal and hash alike.
 */
package com.torsalix.school.entity;

public class Contact implements java.io.Serializable {
    public String name;
    public String mobile;
    public String tel;
    public String phone;
    public String guid;
    public String sortKey;
    public String pic;
    public String relationname;
    public String unionid;

    public String simpleNumber;
    @Override
    public int hashCode() {
        // Folds the four fields equals compares, with null counting as 0. With all four null the
        // result is 1, then 31, 961, 29791 and 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
        result = prime * result + ((tel == null) ? 0 : tel.hashCode());
        result = prime * result + ((sortKey == null) ? 0 : sortKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class rather than instanceof, so a SortModel never equals a
        // plain Contact even when the four fields match.
        if (getClass() != obj.getClass())
            return false;
        Contact other = (Contact) obj;
        // Each field matches only null to null; otherwise it matches by String.equals.
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (tel == null) {
            if (other.tel != null)
                return false;
        } else if (!tel.equals(other.tel))
            return false;
        if (mobile == null) {
            if (other.mobile != null)
                return false;
        } else if (!mobile.equals(other.mobile))
            return false;
        if (sortKey == null) {
            if (other.sortKey != null)
                return false;
        } else if (!sortKey.equals(other.sortKey))
            return false;
        return true;
    }



}
