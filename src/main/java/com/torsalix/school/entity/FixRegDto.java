/*
 * Holds the applycontext text, address, a picture reference and addtime, all as Strings with only
 * getters and setters. It is not Serializable, so it cannot go into an Intent as a Serializable
 * extra as it stands.
 */
package com.torsalix.school.entity;

public class FixRegDto {
    private String applycontext;
    private String address;
    private String pic;
    /**
     * Kept as text; nothing here checks its format.
     */
    private String addtime;

    public String getApplycontext() {
        return applycontext;
    }

    public void setApplycontext(String applycontext) {
        this.applycontext = applycontext;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
