/*
 * Serializable record of one leave entry: a student reference, a type, start and end strings with
 * their tags, remarks, a picture, an int confirmation value and a numeric add time.
 */
package com.torsalix.school.entity;

import java.io.Serializable;

public class LeaveDetail implements Serializable {

	public String guid;
	public String stuguid;
	public String type;
	public String starttime;
	public String endtime;
	public String remark;
	public String pic;
	public int isconfirm;
	public long addtime;
	public String teachremark;
	public String starttag;
	public String endtag;
}
