package com.torsalix.school.socket.dto;

/**
 * 描述：聊天信息
 */
public class MessageDto extends BaseSocketDto {
}
