/*
 * Success flag, message and access_token as public fields, usable as a ZWEventPara.
 */
package com.torsalix.school.entity;

import cn.quanelia.base.event.ZWEventPara;

public class TokenInfo implements ZWEventPara {
    public boolean success;
    public String msg;
    public String access_token;
}
