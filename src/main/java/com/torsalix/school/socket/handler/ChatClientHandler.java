/*
 * Handles the client side of the chat socket: it tracks whether the Netty channel is connected and
 * writes outgoing commands to it. It also turns each decoded incoming ChatCommand into an app
 * action, chosen by command id. Connection changes are posted on the event bus as
 * SocketConnectionEvent with state 1 for connected and 2 for lost. Each incoming chat or push
 * message is acknowledged to the server through the ChatListener before anything else is done with
 * it. Chat messages are then stored through DBDaoCenter, posted on the bus, and shown as a
 * notification while the app is in the background. The bus, DAO and ChatListener are looked up
 * from the Injector on first use rather than at construction.
 */
package com.torsalix.school.socket.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.ui.inject.Injector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.socket.ChatCommand;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.ChatLoginSuccessEvent;
import com.torsalix.school.socket.Command;
import com.torsalix.school.socket.CommandListener;
import com.torsalix.school.socket.SendCommandOKEvent;
import com.torsalix.school.socket.SocketConnectionEvent;
import com.torsalix.school.socket.dto.BaseResult;
import com.torsalix.school.socket.dto.FtpFileDto;
import com.torsalix.school.socket.dto.LocationDto;
import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.dto.PushDto;
import com.torsalix.school.socket.dto.ReceiveOKDto;
import com.torsalix.school.socket.dto.VideoDto;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.ui.SplashActivity;
import com.torsalix.school.util.CommonUtil;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang.NumberUtils;
import org.apache.commons.lang.StringUtils;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipelineCoverage;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * The handler keeps per-connection state in channel and disconnected, so one instance is meant to
 * sit in a single pipeline.
 */
@ChannelPipelineCoverage("one")
public class ChatClientHandler
        extends SimpleChannelUpstreamHandler
        implements CommandListener {

    /**
     * Assigned when the connection callback runs. onCommand writes to it, and close and the
     * IOException path pass it to Channels.close.
     */
    public Channel channel;
    /**
     * Starts true, so onCommand drops every command until channelConnected has run.
     */
    public boolean disconnected = true;
    Context context;
    ZWEventBus eventBus;
    UserSession userSession;
    /**
     * Obtained only by the Context constructor, and used for every notification this handler
     * posts.
     */
    NotificationManager notificationManager;
    // 接受到消息后进行之后的操作
    DBDaoCenter daoCenter;
    // 接收到服务器消息后，发送给服务器，说该消息已接收
    ChatListener receiptSender;


    /**
     * Leaves context, userSession and notificationManager null, although messageReceived and the
     * notification paths read all three.
     */
    public ChatClientHandler() {

    }

    /**
     * The session is taken from the Injector here, once, while the bus, DAO and receipt sender are
     * resolved later by their getters.
     */
    public ChatClientHandler(Context context) {
        this.context = context;
        userSession = Injector.instance().getDefaultInstance(UserSession.class);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a registered channel, so this creates the channel whose
        // id buildNotification and showPushNotification pass to their builders. IMPORTANCE_LOW
        // sets how prominently the system shows these notifications.
        if (Build.VERSION.SDK_INT >= 26) {
            final NotificationChannel channel = new NotificationChannel(
                    "school_inch_push_channel_01",
                    "校园推送",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("消息提醒及其他重要提醒");
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Only an IOException marks the handler disconnected, posts state 2 and passes the channel to
     * Channels.close. Other exceptions are only printed.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        if (e.getCause() instanceof IOException) {
            disconnected = true;
            SocketConnectionEvent connectionEvent = new SocketConnectionEvent();
            connectionEvent.setState(2);
            getEventBus().post(connectionEvent);
            // channel is still null if the failure comes before channelConnected has stored it.
            if (channel != null) {
                Channels.close(channel);
            }
        }
        System.out.println("连接异常");
        e.getCause().printStackTrace();
    }

    /**
     * Relies on the decoder stage having produced a ChatCommand; any other message type fails the
     * cast. Commands with ids other than 8, 2, 16, 11, 6, 10, 13 and 15 are ignored.
     */
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {

        ChatCommand command = (ChatCommand) e.getMessage();
        if (command != null) {
            System.out.println("收到命令:" + command.getCommandId() + "," + command.getJson());
            System.out.println("程序状态：" + CommonUtil.isBackground(context));
            // The foreground or background state is sampled once per command, and every case that
            // notifies uses this value.
            boolean isback = CommonUtil.isBackground(context);
            switch (command.getCommandId()) {
                // Id 8 confirms one of our own sends. The JSON payload is the bare guid of that
                // message: it is marked successful in the database first, then announced on the
                // bus.
                case 8:
                    SendCommandOKEvent sendOKEvent = new SendCommandOKEvent();
                    sendOKEvent.guid = command.getJson();
                    getDaoCenter().setMessageSuccess(sendOKEvent.guid);
                    getEventBus().post(sendOKEvent);

                    break;
                case 2:
                    // Id 2 is the server's answer to a chat login; subscribers get
                    // ChatLoginSuccessEvent with value 1.
                    getEventBus().post(new ChatLoginSuccessEvent(1));
                    break;

                case 16: {
                    // The message text arrives encoded and is passed through CommonUtil.decode.
                    // The receive time comes from the command, not from the JSON.
                    MessageDto msgDto = JSON.parseObject(command.getJson(), MessageDto.class);
                    msgDto.setMsg(CommonUtil.decode(msgDto.getMsg()));
                    msgDto.setReciverTime(command.reciverTime);
                    if (msgDto != null) {
                        // 发送接收成功的命令
                        ReceiveOKDto receiveOKDto = new ReceiveOKDto();
                        receiveOKDto.setUserid(userSession.getUser().getGuid());
                        receiveOKDto.setGuid(msgDto.getGuid());
                        receiveOKDto.setFlag("OK");
                        getReceiptSender().sendReceiveOk(receiveOKDto);
                        ChatMessage chatMessage = new ChatMessage();
                        // The local row id is a fresh UUID, separate from the server guid used for
                        // the receipt.
                        chatMessage.setId(UUID.randomUUID().toString());
                        chatMessage.setSendUserId(msgDto.getSendname());
                        chatMessage.setSendnc(msgDto.getSendnc());
                        chatMessage.setGroupId(msgDto.getGroupId());
                        chatMessage.setGroupPhotoUrl(msgDto.getGroupPhotoUrl());
                        chatMessage.setReceivename(msgDto.getReceivename());
                        chatMessage.setPhotoUrl(msgDto.getPhotoUrl());
                        chatMessage.setReceiveTime(msgDto.getReciverTime());
                        chatMessage.setMessage(msgDto.getMsg());
                        chatMessage.setSuccess(true);
                        chatMessage.setRead(false);
                        // A group message is filed under its group name and a direct message under
                        // the sender's nickname; for example, an empty groupId with sendnc "Li"
                        // gives the session name "Li".
                        chatMessage.setSessionName(StringUtils.isEmpty(chatMessage.getGroupId()) ? chatMessage.getSendnc() : msgDto.getGroupname());
                        chatMessage.setMessageType("system");
                        getDaoCenter().InsertMessage(chatMessage);
                        getEventBus().post(chatMessage);
                        if (isback) {
                            // Every chat notification uses id 111, so a newer one replaces the
                            // previous one in the shade instead of stacking.
                            notificationManager.notify(111, buildNotification(context, "系统消息", chatMessage.getMessage())
                                    .build());
                        }
                    }
                }
                break;

                case 11: {
                    // Id 11 is a video message. It keeps the same receipt, store and notify order
                    // as id 16, plus the file name, size, scale and thumbnail name.
                    VideoDto videoDto = JSON.parseObject(command.getJson(), VideoDto.class);
                    videoDto.setMsg(CommonUtil.decode(videoDto.getMsg()));
                    videoDto.setReciverTime(command.reciverTime);
                    if (videoDto != null) {
                        // 发送接收成功的命令
                        ReceiveOKDto receiveOKDto = new ReceiveOKDto();
                        receiveOKDto.setUserid(userSession.getUser().getGuid());
                        receiveOKDto.setGuid(videoDto.getGuid());
                        receiveOKDto.setFlag("OK");
                        getReceiptSender().sendReceiveOk(receiveOKDto);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setId(UUID.randomUUID().toString());
                        chatMessage.setSendUserId(videoDto.getSendname());
                        chatMessage.setSendnc(videoDto.getSendnc());
                        chatMessage.setGroupId(videoDto.getGroupId());
                        chatMessage.setGroupPhotoUrl(videoDto.getGroupPhotoUrl());
                        chatMessage.setReceivename(videoDto.getReceivename());
                        chatMessage.setReceiveTime(videoDto.getReciverTime());
                        chatMessage.setPhotoUrl(videoDto.getPhotoUrl());
                        chatMessage.setFileSize(videoDto.getFilesize());
                        // The head picture reuses the sender photo URL set just above.
                        chatMessage.setHeadPic(chatMessage.getPhotoUrl());
                        chatMessage.setFtpName(videoDto.getVideoname());
                        chatMessage.setImageScale(videoDto.getImageScale());
                        chatMessage.setThumName(videoDto.getThumname());
                        chatMessage.setSessionName(StringUtils.isEmpty(chatMessage.getGroupId()) ? chatMessage.getSendnc() : videoDto.getGroupname());
                        chatMessage.setRead(false);
                        chatMessage.setMessageType("video");
                        getDaoCenter().InsertMessage(chatMessage);
                        getEventBus().post(chatMessage);
                        if (isback) {
                            // The notification text is the message's type description rather than
                            // its content.
                            notificationManager.notify(111, buildNotification(context, chatMessage.getSessionName(), chatMessage.getTypeDiscrib())
                                    .build());
                        }
                    }
                }
                break;

                case 6: {
                    // Id 6 is a file message. Unlike the other message cases it does not consult
                    // groupId, so the session is always the sender's nickname.
                    FtpFileDto msgDto = JSON.parseObject(command.getJson(), FtpFileDto.class);
                    msgDto.setMsg(CommonUtil.decode(msgDto.getMsg()));
                    msgDto.setReciverTime(command.reciverTime);
                    if (msgDto != null) {
                        // 发送接收成功的命令
                        ReceiveOKDto receiveOKDto = new ReceiveOKDto();
                        receiveOKDto.setUserid(userSession.getUser().getGuid());
                        receiveOKDto.setGuid(msgDto.getGuid());
                        receiveOKDto.setFlag("OK");
                        getReceiptSender().sendReceiveOk(receiveOKDto);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setId(UUID.randomUUID().toString());
                        chatMessage.setSendUserId(msgDto.getSendname());
                        chatMessage.setSendnc(msgDto.getSendnc());
                        chatMessage.setGroupId(msgDto.getGroupId());
                        chatMessage.setGroupPhotoUrl(msgDto.getGroupPhotoUrl());
                        chatMessage.setReceiveTime(msgDto.getReciverTime());
                        chatMessage.setPhotoUrl(msgDto.getPhotoUrl());
                        chatMessage.setFileSize(msgDto.getFilesize());
                        chatMessage.setImageScale(msgDto.getImageScale());
                        chatMessage.setReceivename(msgDto.getReceivename());
                        chatMessage.setFtpName(msgDto.getFtpname());
                        chatMessage.setRealName(msgDto.getRealname());
                        chatMessage.setHeadPic(chatMessage.getPhotoUrl());
                        chatMessage.setSessionName(chatMessage.getSendnc());
                        chatMessage.setSuccess(true);
                        chatMessage.setRead(false);
                        // The type is inferred from the FTP file name: a name containing ".amr" is
                        // audio, and one containing ".png" or ".jpg" is an image. Any other name
                        // gets no message type set here.
                        if (chatMessage.getFtpName().contains(".amr")) {
                            chatMessage.setMessageType("audio");
                        } else if (chatMessage.getFtpName().contains(".png") || chatMessage.getFtpName().contains(".jpg")) {
                            chatMessage.setMessageType("image");
                        }

                        getDaoCenter().InsertMessage(chatMessage);
                        getEventBus().post(chatMessage);
                        if (isback) {
                            notificationManager.notify(111, buildNotification(context, chatMessage.getSessionName(), chatMessage.getTypeDiscrib())
                                    .build());
                        }
                    }
                }
                break;

                case 10: {// 位置信息
                    // Id 10 is a shared location. The stored message text is the location
                    // description, and the coordinates go to lonlat.
                    LocationDto locationDto = JSON.parseObject(command.getJson(), LocationDto.class);
                    locationDto.setMsg(CommonUtil.decode(locationDto.getMsg()));
                    locationDto.setReciverTime(command.reciverTime);
                    if (locationDto != null) {
                        // 发送接收成功的命令
                        ReceiveOKDto receiveOKDto = new ReceiveOKDto();
                        receiveOKDto.setUserid(userSession.getUser().getGuid());
                        receiveOKDto.setGuid(locationDto.getGuid());
                        receiveOKDto.setFlag("OK");
                        getReceiptSender().sendReceiveOk(receiveOKDto);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setId(UUID.randomUUID().toString());
                        chatMessage.setSendUserId(locationDto.getSendname());
                        chatMessage.setSendnc(locationDto.getSendnc());
                        chatMessage.setGroupId(locationDto.getGroupId());
                        chatMessage.setGroupPhotoUrl(locationDto.getGroupPhotoUrl());

                        chatMessage.setPhotoUrl(locationDto.getPhotoUrl());
                        chatMessage.setFtpName(locationDto.getFtpname());
                        // The DTO carries the file size as text; commons-lang stringToInt gives 0
                        // when it cannot be parsed.
                        chatMessage.setFileSize(NumberUtils.stringToInt(locationDto.getFilesize()));
                        chatMessage.setImageScale(locationDto.getImageScale());
                        chatMessage.setReceivename(locationDto.getReceivename());
                        chatMessage.setReceiveTime(locationDto.getReciverTime());
                        chatMessage.setMessage(locationDto.getLocdes());
                        chatMessage.setHeadPic(chatMessage.getPhotoUrl());
                        chatMessage.setLonlat(locationDto.getLonlat());
                        chatMessage.setSessionName(StringUtils.isEmpty(chatMessage.getGroupId()) ? chatMessage.getSendnc() : locationDto.getGroupname());
                        chatMessage.setSuccess(true);
                        chatMessage.setRead(false);
                        chatMessage.setMessageType("location");
                        getDaoCenter().InsertMessage(chatMessage);
                        getEventBus().post(chatMessage);
                        if (isback) {
                            notificationManager.notify(111,
                                    buildNotification(context, chatMessage.getSessionName(), chatMessage.getTypeDiscrib())
                                            .build());
                        }
                    }
                }
                break;

                // Id 13 is plain text. It matches id 16 except that it is typed "text", titled
                // with the session name and logs the raw JSON first.
                case 13: {
                    // 发送接收成功的命令
                    Log.d("pre json", StringUtils.trimToEmpty(command.getJson()));
                    MessageDto msgDto = JSON.parseObject(command.getJson(), MessageDto.class);
                    msgDto.setMsg(CommonUtil.decode(msgDto.getMsg()));
                    msgDto.setReciverTime(command.reciverTime);
                    if (msgDto != null) {
                        ReceiveOKDto receiveOKDto = new ReceiveOKDto();
                        receiveOKDto.setUserid(userSession.getUser().getGuid());
                        receiveOKDto.setGuid(msgDto.getGuid());
                        receiveOKDto.setFlag("OK");
                        getReceiptSender().sendReceiveOk(receiveOKDto);
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setId(UUID.randomUUID().toString());
                        chatMessage.setSendUserId(msgDto.getSendname());
                        chatMessage.setSendnc(msgDto.getSendnc());
                        chatMessage.setGroupId(msgDto.getGroupId());
                        chatMessage.setGroupPhotoUrl(msgDto.getGroupPhotoUrl());
                        chatMessage.setReceivename(msgDto.getReceivename());
                        chatMessage.setPhotoUrl(msgDto.getPhotoUrl());
                        chatMessage.setReceiveTime(msgDto.getReciverTime());
                        chatMessage.setMessage(msgDto.getMsg());
                        chatMessage.setSuccess(true);
                        chatMessage.setRead(false);
                        chatMessage.setSessionName(StringUtils.isEmpty(chatMessage.getGroupId()) ? chatMessage.getSendnc() : msgDto.getGroupname());
                        chatMessage.setMessageType("text");
                        getDaoCenter().InsertMessage(chatMessage);
                        getEventBus().post(chatMessage);
                        if (isback) {
                            notificationManager.notify(111,
                                    buildNotification(context, chatMessage.getSessionName(), chatMessage.getMessage())
                                            .build());
                        }
                    }
                }
                break;
                case 15: {
                    // The TypeReference keeps the generic argument so that getData comes back as a
                    // String. Id 15 is a push rather than a chat message, so it is acknowledged
                    // but not stored or posted on the bus.
                    BaseResult<String> json = JSON.parseObject(command.getJson(), new TypeReference<BaseResult<String>>() {
                    });
                    // 发送接收成功的命令
                    ReceiveOKDto receiveOKDto = new ReceiveOKDto();
                    receiveOKDto.setUserid(userSession.getUser().getGuid());
                    receiveOKDto.setGuid(json.getGuid());
                    receiveOKDto.setFlag("OK");
                    getReceiptSender().sendReceiveOk(receiveOKDto);
                    // The data field holds a second JSON document, which is parsed again into the
                    // push payload.
                    PushDto pushDto = JSON.parseObject(json.getData(), PushDto.class);
                    // A random id from 0 to 199 lets several pushes be shown at once, unlike the
                    // fixed 111 of chat notifications; two pushes that draw the same id replace
                    // each other.
                    ChatClientHandler.showPushNotification(context, notificationManager, pushDto, new Random().nextInt(200));
                }
                break;
            }
        }
    }

    /**
     * Stores the live channel before clearing disconnected, so onCommand never writes to a null
     * channel once the flag is false.
     */
    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {

        channel = ctx.getChannel();
        disconnected = false;
        System.out.println("连接成功");
        SocketConnectionEvent connectionEvent = new SocketConnectionEvent();
        connectionEvent.setState(1);
        getEventBus().post(connectionEvent);
    }

    /**
     * Posts state 2 but leaves disconnected and channel unchanged; only close and the IOException
     * path in exceptionCaught set the flag.
     */
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        System.out.println("连接中断");
        SocketConnectionEvent connectionEvent = new SocketConnectionEvent();
        connectionEvent.setState(2);
        getEventBus().post(connectionEvent);
    }

    /**
     * Outgoing path: a command fills a growing buffer and is written to the stored channel. While
     * disconnected is true the command is dropped with no queueing or error.
     */
    @Override
    public void onCommand(Command command) {
        System.out.println("发送命令ID:" + command.getCommonId());
        if (!disconnected) {
            ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
            command.fill(buffer);
            Channels.write(channel, buffer);
        }
    }


    @Override
    public void close() {
        // disconnected is set before Channels.close runs on the old channel, so onCommand stops writing
        // first.
        disconnected = true;
        if (channel != null) {
            Channels.close(channel);
        }
    }

    // get property

    ZWEventBus getEventBus() {
        // Resolved from the Injector on first call and cached in the field. The same pattern holds
        // for the DAO and the receipt sender below.
        if (eventBus == null) {
            eventBus = Injector.instance().getDefaultInstance(ZWEventBus.class);
        }
        return eventBus;
    }

    /**
     * Source of the message store used by the insert in each message case and by setMessageSuccess
     * for id 8.
     */
    DBDaoCenter getDaoCenter() {
        if (daoCenter == null) {
            daoCenter = Injector.instance().getDefaultInstance(DBDaoCenter.class);
        }
        return daoCenter;
    }

    /**
     * The ChatListener used only to send the OK receipts in messageReceived.
     */
    ChatListener getReceiptSender() {
        if (receiptSender == null) {
            receiptSender = Injector.instance().getDefaultInstance(ChatListener.class);
        }
        return receiptSender;
    }

    /**
     * Builds the chat notification. On API 26 and up the builder is bound to the channel from the
     * constructor, where importance comes from the channel. Below 26 the priority is set on the
     * builder itself.
     */
    private NotificationCompat.Builder buildNotification(Context mContext,
                                                         String contentTitle,
                                                         String contentText) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(mContext, "school_inch_push_channel_01");
        } else {
            builder = new NotificationCompat.Builder(mContext);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        // Tapping the notification launches the splash screen in a new task. Every chat
        // notification shares request code 0 and flags 0, so they resolve to the same
        // PendingIntent.
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        return builder;
    }

    // 显示通知栏
    public static void showPushNotification(Context context, NotificationManager notificationManager,
                                            PushDto pushDto, int notifyid) {
        // Builds and shows one push notification under notifyid. It uses the same channel id as
        // buildNotification, and this static form needs the caller to pass the context and
        // manager.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "school_inch_push_channel_01");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);// true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
        // The title is the push type followed by the case name, joined with no separator.
        mBuilder.setContentTitle(pushDto.getType() + pushDto.getCasename());
        mBuilder.setShowWhen(false);
        // 点击跳转
        Intent resultIntent = new Intent(context, SplashActivity.class);
        // SINGLE_TOP and REORDER_TO_FRONT bring an existing splash screen forward instead of
        // stacking a new one. The push type travels as the "pushtype" extra.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        resultIntent.putExtra("pushtype", pushDto.getType());
        // Using notifyid as the request code gives each distinct id its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a reused id carry the newest pushtype extra.
        PendingIntent ppIntent = PendingIntent.getActivity(context, notifyid, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(ppIntent);
        // 发送消息
        Notification notification = mBuilder.build();
        // setAutoCancel already asked for this; the flag is set again directly on the built
        // notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyid, notification);
    }

}
