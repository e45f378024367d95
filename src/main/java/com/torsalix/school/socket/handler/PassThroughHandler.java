package com.torsalix.school.socket.handler;

import org.jboss.netty.channel.g;
import org.jboss.netty.channel.h;
import org.jboss.netty.channel.m;
import org.jboss.netty.channel.p;

/**
 * Forwards every event unchanged to ctx.b. The pipeline adds it under the name "encoder".
 */
@p(a = "one")
public class PassThroughHandler implements g {
    @Override
    public void a(m ctx, h event) throws Exception {
        ctx.b(event);
    }
}
