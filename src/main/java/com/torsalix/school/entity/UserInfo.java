/*
 * Account profile holding login fields, identity ids, school and class assignment, contact
 * numbers, picture fields and linked-account fields. Each field has a getter and setter that store
 * and return it with no logic, and no field is derived from or kept in step with another.
 */
package com.torsalix.school.entity;

public class UserInfo {

    private String username;
    /**
     * Held as a plain string and returned as stored by getPassword. Nothing here hashes or clears
     * it.
     */
    private String password;
    private String name;
    /**
     * id and guid are independent fields, and neither setter touches the other.
     */
    private String id;
    /**
     * An int rather than a boolean, so any value can be stored; it is 0 until set, and isPrincipal
     * behaves the same way.
     */
    private int headteacher;
    private String schoolid;
    /**
     * schoolids is a separate string from schoolid. Setting one leaves the other unchanged, and
     * nothing splits schoolids into parts.
     */
    private String schoolids;
    /**
     * tel and mobile are stored separately, the same pair Contact compares.
     */
    private String tel;
    private String gradeid;
    private String mobile;
    private String pic;
    private String invitecode;
    private int isPrincipal;
    /**
     * thirdid and thirduname are stored apart from id and username, with no link kept between
     * them.
     */
    private String thirdid;
    private String thirduname;
    private String course;
    private String guid;
    private String face;
    private String unionid;

    private String headerClassName;//班主任所在班级

    private String classnames;//任课班级

    /**
     * Returns the stored string unchanged, without splitting it into separate class names.
     */
    public String getClassnames() {
        return classnames;
    }

    public void setClassnames(String classnames) {
        this.classnames = classnames;
    }

    public String getHeaderClassName() {
        return headerClassName;
    }

    public void setHeaderClassName(String headerClassName) {
        this.headerClassName = headerClassName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHeadteacher() {
        return headteacher;
    }

    public void setHeadteacher(int headteacher) {
        this.headteacher = headteacher;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getIsPrincipal() {
        return isPrincipal;
    }

    public void setIsPrincipal(int isPrincipal) {
        this.isPrincipal = isPrincipal;
    }

    public String getThirdid() {
        return thirdid;
    }

    public void setThirdid(String thirdid) {
        this.thirdid = thirdid;
    }

    public String getThirduname() {
        return thirduname;
    }

    public void setThirduname(String thirduname) {
        this.thirduname = thirduname;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public String getSchoolids() {
        return schoolids;
    }

    public void setSchoolids(String schoolids) {
        this.schoolids = schoolids;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
