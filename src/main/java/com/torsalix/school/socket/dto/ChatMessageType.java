/*
 * Lists the chat message kinds, each with a lowercase label in typeName, and maps stored type
 * strings back onto a constant.
 */
package com.torsalix.school.socket.dto;

/**
 * 描述：消息类型.
 */
public enum ChatMessageType {
    TEXT("text"), IMAGE("image"), AUDIO("audio"), LOCATION("location"), VIDEO(
            "video"), SYSTEM("system"), DEFAULT("unKnow");

    public String typeName;

    ChatMessageType(String name) {
        typeName = name;
    }

    /**
     * Matches against the constant names, ignoring case, not against typeName, so "text" or "TEXT"
     * gives TEXT; null, "unKnow" or any other string falls through to DEFAULT.
     */
    public static ChatMessageType parse(String msgType) {
        if (TEXT.name().equalsIgnoreCase(msgType)) {
            return TEXT;
        } else if (IMAGE.name().equalsIgnoreCase(msgType)) {
            return IMAGE;
        } else if (AUDIO.name().equalsIgnoreCase(msgType)) {
            return AUDIO;
        } else if (LOCATION.name().equalsIgnoreCase(msgType)) {
            return LOCATION;
        } else if (VIDEO.name().equalsIgnoreCase(msgType)) {
            return VIDEO;
        } else if (SYSTEM.name().equalsIgnoreCase(msgType)) {
            return SYSTEM;
        }
        return DEFAULT;
    }
}
