/*
 * Immutable event: state is fixed in the constructor and read through getState; the explicit
 * serialVersionUID keeps its serialized form stable.
 */
package com.torsalix.school.socket;

import cn.quanelia.base.event.ZWEventPara;

/**
 * Posted when the chat server accepts the login (command 2), with state 1.
 */
public class ChatLoginSuccessEvent implements ZWEventPara {
    private static final long serialVersionUID = 1L;

    private final int state;

    public ChatLoginSuccessEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
