/*
 * WeChat user profile carried as an event on the base library's event bus, with the open and union
 * ids plus basic profile fields.
 */
package com.torsalix.school.entity;

import cn.quanelia.base.event.ZWEventPara;

public class WXLoginInfo implements ZWEventPara {
	
	public String openid;
	public String unionid;
	
	public String city;
	public String nickname;
	public String headimgurl;
	public int sex;
}
