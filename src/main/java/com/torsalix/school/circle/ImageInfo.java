/*
 * Plain bean holding one image's guid, pic and picsmall strings, each with a getter and setter and
 * no checks or defaults, so unset fields read as null.
 */
package com.torsalix.school.circle;

public class ImageInfo {
    private String guid;
    private String pic;
    private String picsmall;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicsmall() {
        return picsmall;
    }

    public void setPicsmall(String picsmall) {
        this.picsmall = picsmall;
    }
}
