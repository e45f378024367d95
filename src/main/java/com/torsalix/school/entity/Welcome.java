/*
 * Holds one welcome entry as strings: content, exam, unshared, ticketno, a begintime and endtime
 * pair, classid, bgcolor, and the adding user's id and name. DisplayManagerActivity lists these in
 * its welcome tab and deletes one by its guid.
 */
package com.torsalix.school.entity;

public class Welcome {
    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private String content;
    private String exam;
    /**
     * unshared and ticketno are text; a check on either must compare strings.
     */
    private String unshared;
    private String ticketno;
    /**
     * begintime and endtime are raw text; nothing here parses them or checks that one comes before
     * the other.
     */
    private String begintime;
    private String endtime;
    private String classid;
    /**
     * bgcolor is stored without any format check, so code that turns it into a color must handle
     * text that doesn't parse.
     */
    private String bgcolor;
    /**
     * adduser and addusername are set separately; one is never derived from the other.
     */
    private String adduser;
    private String addusername;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExam() {
        return exam;
    }

    public void setExam(String exam) {
        this.exam = exam;
    }

    public String getUnshared() {
        return unshared;
    }

    public void setUnshared(String unshared) {
        this.unshared = unshared;
    }

    public String getTicketno() {
        return ticketno;
    }

    public void setTicketno(String ticketno) {
        this.ticketno = ticketno;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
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
}
