/*
 * Mutable event whose state is set through setState after construction; until then it is 0, which
 * is neither 1 nor 2.
 */
package com.torsalix.school.socket;

import cn.quanelia.base.event.ZWEventPara;

/**
 * State of the chat connection: 1 connected, 2 disconnected or failed.
 */
public class SocketConnectionEvent implements ZWEventPara {
    private static final long serialVersionUID = 1L;

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
