/*
 * Login payload with four public string fields and no behaviour.
 */
package com.torsalix.school.socket.dto;

/**
 * 描述：用户登录.
 */
public class LoginDto {
    public String  username;
    public String phonetoken;
    public String phonetype;
    public String factory;
}
