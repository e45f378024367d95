/*
 * Holds a parent's binding record as five independent strings: name, nickname, imgurl, tguid and
 * unionid. All start null and nothing here checks or links them, so a caller that needs a complete
 * record must test each field it relies on.
 */
package com.torsalix.school.entity;

public class ParentBindInfo {
    private String name;
    private String nickname;
    private String imgurl;
    private String tguid;
    private String unionid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTguid() {
        return tguid;
    }

    public void setTguid(String tguid) {
        this.tguid = tguid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
