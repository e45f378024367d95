package com.torsalix.school.socket.handler;

import org.jboss.netty.channel.o;
import org.jboss.netty.channel.q;
import org.jboss.netty.channel.z;

public class ClientPipelineFactory implements q {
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

    /**
     * Adds decoder, encoder, then handler. The handler expects decoded ChatCommand objects, so the
     * decoder must stay ahead of it. Every pipeline shares these three instances, which must be
     * set first.
     */
    @Override
    public o d() throws Exception {
        o pipeline = new z();
        pipeline.b("decoder", decoder);
        pipeline.b("encoder", encoder);
        pipeline.b("handler", handler);
        return pipeline;
    }
}
