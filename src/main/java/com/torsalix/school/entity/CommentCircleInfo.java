/*
 * Serializable holder for one comment: id, author id and name, text, and the optional name and id
 * of the user it answers.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

/**
 * Element of CircleInfo.commentList: a comment on a post, or a reply to someone when replayname
 * and replayid (the user replied to) are set.
 */
public class CommentCircleInfo implements Serializable {
    private String guid;
    /**
     * The author's id, kept apart from name, so the display name and the identity can differ.
     */
    private String userid;
    private String name;
    private String comment;
    /**
     * Both stay null on a plain comment, so a null replayname marks a comment that is not a reply.
     */
    private String replayname;
    private String replayid;

    public String getGuid() {
        return guid;
    }
    public void setGuid(String guid) {
        this.guid = guid;
    }
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getReplayname() {
        return replayname;
    }
    public void setReplayname(String replayname) {
        this.replayname = replayname;
    }
    public String getReplayid() {
        return replayid;
    }
    public void setReplayid(String replayid) {
        this.replayid = replayid;
    }
}
