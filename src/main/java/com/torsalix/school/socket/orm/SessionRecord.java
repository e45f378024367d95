/*
 * Maps one row of t_sessionRecord: each DatabaseField member is a column, and id is the key
 * column, marked id and unique, so every session has one row keyed by it. userId and msgType have
 * setters but no getters in this class, so they are written here and read only through the
 * database layer.
 */
package com.torsalix.school.socket.orm;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.annotation.DatabaseField;
import cn.quanelia.base.annotation.DatabaseTable;

/**
 * One chat session of a user: the group, or the other party of a private chat, with its last
 * message. cnt (unread messages) is counted by DBDaoCenter.getSessionMessage, not stored.
 */
@DatabaseTable(tableName = "t_sessionRecord")
public class SessionRecord extends ZWDatabaseBo {
    /**
     * A fixed id keeps serialized records readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, unique = true)
    private String id;
    @DatabaseField
    private String sessionName;
    @DatabaseField
    private String headPic;
    /**
     * receiveTime and message hold the last message's time and text as plain strings; nothing here
     * parses them.
     */
    @DatabaseField
    private String receiveTime;
    @DatabaseField
    private String message;
    @DatabaseField
    private String userId;
    /**
     * Stored as an int column, 0 until setMsgType runs.
     */
    @DatabaseField
    private int msgType;

    /**
     * Not annotated, so not a column; it stays 0 until setCnt runs.
     */
    private int cnt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
