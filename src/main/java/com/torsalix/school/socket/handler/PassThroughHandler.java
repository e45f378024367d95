package com.torsalix.school.socket.handler;

import org.jboss.netty.channel.ChannelDownstreamHandler;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipelineCoverage;

/**
 * Forwards every event unchanged to ctx.sendDownstream. The pipeline adds it under the name "encoder".
 */
@ChannelPipelineCoverage("one")
public class PassThroughHandler implements ChannelDownstreamHandler {
    @Override
    public void handleDownstream(ChannelHandlerContext ctx, ChannelEvent event) throws Exception {
        ctx.sendDownstream(event);
    }
}
