/*
 * Serializable record for one posted item: author id and name, time, text, picture strings, a list
 * of comments and a list of students who liked it. Every member is a plain accessor, and nothing
 * is derived or checked.
 */
package com.torsalix.school.entity;

import java.io.Serializable;
import java.util.List;

public class CircleInfo implements Serializable {
    private String userid;
    private String addtime;
    private String guid;
    /**
     * The list is a non-transient field, so when it holds elements, Java serialization of this
     * object also serializes each CommentCircleInfo in it.
     */
    private List<CommentCircleInfo> commentList;
    /**
     * Likes are stored as EvaStudentInfo records, which implement Serializable.
     */
    private List<EvaStudentInfo> likeList;
    /**
     * Held as an int, not a boolean, and 0 until set.
     */
    private int liked;
    private String msgContent;
    private String name;
    private String pic;
    /**
     * pics is a separate string from pic, and the two are never derived from each other.
     */
    private String pics;
    private String small;

    public String getAddtime() {
        return addtime;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    public String getGuid() {
        return guid;
    }
    public void setGuid(String guid) {
        this.guid = guid;
    }
    /**
     * Returns the stored list itself rather than a copy, so changes made through it show in this
     * object.
     */
    public List<CommentCircleInfo> getCommentList() {
        return commentList;
    }
    public void setCommentList(List<CommentCircleInfo> commentList) {
        this.commentList = commentList;
    }
    public List<EvaStudentInfo> getLikeList() {
        return likeList;
    }
    public void setLikeList(List<EvaStudentInfo> likeList) {
        this.likeList = likeList;
    }
    public int getLiked() {
        return liked;
    }
    public void setLiked(int liked) {
        this.liked = liked;
    }
    public String getMsgContent() {
        return msgContent;
    }
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPic() {
        return pic;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public String getPics() {
        return pics;
    }
    public void setPics(String pics) {
        this.pics = pics;
    }
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getSmall() {
        return small;
    }
    public void setSmall(String small) {
        this.small = small;
    }
}
