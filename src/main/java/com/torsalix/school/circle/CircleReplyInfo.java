/*
 * Plain holder for one reply, with no behaviour; unset fields read as null.
 */
package com.torsalix.school.circle;

/**
 * One reply of the newest-replies list, read through public fields.
 */
public class CircleReplyInfo {
    public String addname;
    public String addtime;
    public String c_c_guid;
    public String comment;
    public String headpic;
    public String msgContent;
}
