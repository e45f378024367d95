package com.torsalix.school.socket.client;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.torsalix.school.socket.ChatCommand;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.Command;
import com.torsalix.school.socket.dto.FtpFileDto;
import com.torsalix.school.socket.dto.LocationDto;
import com.torsalix.school.socket.dto.LoginDto;
import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.dto.ReceiveOKDto;
import com.torsalix.school.socket.dto.VideoDto;
import com.torsalix.school.socket.handler.ChatClientHandler;
import com.torsalix.school.socket.handler.ClientPipelineFactory;
import com.torsalix.school.socket.handler.CommandDecoder;
import com.torsalix.school.socket.handler.PassThroughHandler;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.Rom;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * Chat transport built on a Netty-style bootstrap. The bootstrap is built once, on the first
 * connect, and reused after that; each later connect gets a new pipeline. Every send goes through
 * the handler's channel.
 */
public class SocketClient implements ChatListener {
    // The chat server's address; tests point it at the stand-in chat server.
    public static String host = "203.0.113.10";
    public static int port = 9395;
    ChannelFuture connectFuture;
    ChatClientHandler handler;
    ClientPipelineFactory pipelineFactory;
    ClientBootstrap bootstrap;
    ChannelPipeline pipeline;
    Context context;


    public SocketClient(Context pContext) {
        this.context = pContext;
    }

    @Override
    public void connect() {
        //尚未初始化时创建客户端
        if (bootstrap == null) {

            // The decoder built here serves the first connection; later connects get a new one.
            final CommandDecoder decoder = new CommandDecoder(Command.MAX_COMMAND_LENGTH, 2, 4);
            final PassThroughHandler encoder = new PassThroughHandler();

            NioClientSocketChannelFactory factory =
                    new NioClientSocketChannelFactory(
                            Executors.newCachedThreadPool(),
                            Executors.newCachedThreadPool());

            //创建ChannelHandler
            handler = new ChatClientHandler(context);
            pipelineFactory = new ClientPipelineFactory();
            pipelineFactory.setDecoder(decoder);
            pipelineFactory.setEncoder(encoder);
            pipelineFactory.setHandler(handler);

            bootstrap = new ClientBootstrap(factory);
            // If building the pipeline throws, the error is only printed. The bootstrap is still
            // kept, so later calls skip this setup and only build a new pipeline.
            try {
                bootstrap.setPipeline(pipelineFactory.getPipeline());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            bootstrap.setOption("broadcast", "false");
            // 65536 bytes gives 64 KiB send and receive buffers.
            bootstrap.setOption("sendBufferSize", 65536);
            bootstrap.setOption("receiveBufferSize", 65536);
        } else {
            pipelineFactory.setDecoder(new CommandDecoder(Command.MAX_COMMAND_LENGTH, 2, 4));
            try {
                bootstrap.setPipeline(pipelineFactory.getPipeline());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // A new thread is started on every call, whether the bootstrap was just built or reused,
        // so the caller never waits here. The connectFuture field is written from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectFuture = bootstrap.connect(new InetSocketAddress(host, port));
            }
        }).start();
    }

    //通道不存在或未连接时返回true
    @Override
    public boolean isDisconnected() {
        // A missing connectFuture, or a missing value from getChannel(), is checked before isConnected() is called
        // on it, so neither case throws here.
        if (connectFuture == null || connectFuture.getChannel() == null || !connectFuture.getChannel().isConnected()) {
            return true;
        }
        return false;

    }

    @Override
    public void disconnect() {
        // handler is created only in connect, so this must not run before the first connect.
        handler.close();
    }


    /**
     * handler must already exist, so connect has to have run once before any send.
     */
    private void send(Command cmd) {
        // Without a usable channel the command is dropped, not queued. Only a new connect is
        // started, and the caller must send again later.
        if (handler.channel == null || !handler.channel.isConnected()) {
            //如果连接中断，则会重新进行连接
            connect();
            return;
        }
        handler.onCommand(cmd);

    }

    @Override
    public void login(String username, String phonetoken) {
        ChatCommand cmd = new ChatCommand(1);

        LoginDto loginDTO = new LoginDto();
        loginDTO.username = username;
        loginDTO.phonetoken = phonetoken;
        loginDTO.phonetype = "android";
        loginDTO.phonetype = Rom.getPhoneFactory();
        // The DTO is serialized here, so setting any field after this line changes nothing in the
        // command.
        cmd.setJson(JSON.toJSONString(loginDTO));

        send(cmd);
    }

    /**
     * 发送文字消息
     */
    @Override
    public void sendMessage(MessageDto messageDto) {
        // A message with no group id goes out with an empty group name instead of whatever it
        // carried.
        if (StringUtils.isEmpty(messageDto.getGroupId())) {
            messageDto.setGroupname("");
        }
        messageDto.setMsg(CommonUtil.encode(messageDto.getMsg()));

        ChatCommand cmd = new ChatCommand(13);

        cmd.setJson(JSON.toJSONString(messageDto));
        // The send time is read after the JSON was built. It is written back to the caller's DTO
        // only and is not in the payload sent below.
        messageDto.setReciverTime(cmd.getSendTime());

        Log.e("a", cmd.getJson());

        send(cmd);
    }

    /**
     * 发送文字消息
     */
    @Override
    public void sendSystemMessage(MessageDto messageDto) {
        if (StringUtils.isEmpty(messageDto.getGroupId())) {
            messageDto.setGroupname("");
        }
        messageDto.setMsg(CommonUtil.encode(messageDto.getMsg()));

        ChatCommand cmd = new ChatCommand(16);

        cmd.setJson(JSON.toJSONString(messageDto));
        // Same order as in sendMessage: the time is stored on the DTO but is not part of the
        // serialized payload.
        messageDto.setReciverTime(cmd.getSendTime());

        Log.e("a", cmd.getJson());

        send(cmd);
    }

    @Override
    public void requestPending(String username) {
        ChatCommand cmd = new ChatCommand(4);

        cmd.setJson("{'username':'" + username + "'}");
        send(cmd);
    }

    @Override
    public void onLegacyEvent() {
        ChatCommand cmd = new ChatCommand(27);
        send(cmd);
    }

    @Override
    public int getIdentityID() {
        // Always 0.
        return 0;
    }

    @Override
    public void recycle() {
    }

    //发送图片或语音
    @Override
    public void sendFile(FtpFileDto messageDto) {
        // Same empty-group rule as for text messages.
        if (StringUtils.isEmpty(messageDto.getGroupId())) {
            messageDto.setGroupname("");
        }
        messageDto.setMsg(CommonUtil.encode(messageDto.getMsg()));

        ChatCommand cmd = new ChatCommand(6);

        cmd.setJson(JSON.toJSONString(messageDto));

        send(cmd);
    }

    //发送位置
    @Override
    public void sendLocation(LocationDto messageDto) {
        if (StringUtils.isEmpty(messageDto.getGroupId())) {
            messageDto.setGroupname("");
        }
        messageDto.setMsg(CommonUtil.encode(messageDto.getMsg()));

        ChatCommand cmd = new ChatCommand(10);

        cmd.setJson(JSON.toJSONString(messageDto));

        send(cmd);
    }

    //发送视频
    @Override
    public void sendVideo(VideoDto messageDto) {
        if (StringUtils.isEmpty(messageDto.getGroupId())) {
            messageDto.setGroupname("");
        }
        messageDto.setMsg(CommonUtil.encode(messageDto.getMsg()));

        ChatCommand cmd = new ChatCommand(11);

        cmd.setJson(JSON.toJSONString(messageDto));

        send(cmd);
    }

    @Override
    public void sendReceiveOk(ReceiveOKDto messageDto) {
        ChatCommand cmd = new ChatCommand(9);

        cmd.setJson(JSON.toJSONString(messageDto));

        send(cmd);
    }
}
