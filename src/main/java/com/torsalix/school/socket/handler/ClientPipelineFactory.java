/*
 * Assembles the client channel pipeline from three injected handlers: the frame decoder, the
 * pass-through stage and the chat handler. The setters must all be called before Netty asks for a
 * pipeline.
 */
package com.torsalix.school.socket.handler;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.DefaultChannelPipeline;

/**
 * The same three handler instances are added to each pipeline this factory returns, so they are
 * shared rather than created per connection.
 */
public class ClientPipelineFactory implements ChannelPipelineFactory {
    PassThroughHandler encoder;
    CommandDecoder decoder;
    ChatClientHandler handler;

    public PassThroughHandler getEncoder() {
        return encoder;
    }

    public void setEncoder(PassThroughHandler encoder) {
        this.encoder = encoder;
    }

    public CommandDecoder getDecoder() {
        return decoder;
    }

    public void setDecoder(CommandDecoder decoder) {
        this.decoder = decoder;
    }

    public ChatClientHandler getHandler() {
        return handler;
    }

    public void setHandler(ChatClientHandler handler) {
        this.handler = handler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = new DefaultChannelPipeline();
        // Upstream bytes reach the decoder first and its Commands go on to the handler; the
        // pass-through stage sees only downstream events.
        pipeline.addLast("decoder", decoder);
        pipeline.addLast("encoder", encoder);
        pipeline.addLast("handler", handler);
        return pipeline;
    }
}
