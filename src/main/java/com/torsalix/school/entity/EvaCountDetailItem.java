/*
 * Holds one detail entry: who recorded it, for which student, when, under which group and item,
 * with an icon, a score and optional text. It is not Serializable, unlike ClassMessage, so it
 * cannot be passed as a Serializable extra as it stands.
 */
package com.torsalix.school.entity;

public class EvaCountDetailItem {
    private String guid;
    private String stuguid;
    private String stuname;
    private String adduser;
    private String addusername;
    /**
     * A long, unlike the String addtime of ClassMessage, so entries can be compared or sorted
     * without parsing; the unit is not fixed here.
     */
    private long addtime;
    private String groupname;
    private String itemname;
    private String icon;
    /**
     * Int flag rather than boolean; 0 when absent.
     */
    private int isallclass;
    /**
     * Float, so fractional scores survive; 0 when absent.
     */
    private float score;
    /**
     * Null when the entry carries no text.
     */
    private String textMsg;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getStuguid() {
        return stuguid;
    }

    public void setStuguid(String stuguid) {
        this.stuguid = stuguid;
    }

    public String getStuname() {
        return stuname;
    }

    public void setStuname(String stuname) {
        this.stuname = stuname;
    }

    public String getAdduser() {
        return adduser;
    }

    public void setAdduser(String adduser) {
        this.adduser = adduser;
    }

    public String getAddusername() {
        return addusername;
    }

    public void setAddusername(String addusername) {
        this.addusername = addusername;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsallclass() {
        return isallclass;
    }

    public void setIsallclass(int isallclass) {
        this.isallclass = isallclass;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }
}
