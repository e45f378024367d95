// Stand-in chat server: speaks the chat socket's frames (socket.Command) on SocketClient's port,
// binds logins to connections, relays messages to their receivers and keeps them pending until
// the receiver's receipt arrives. Tests start it in-process with startShared(); main() runs it alone.
package stubs.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsalix.school.socket.ChatCommand;
import com.torsalix.school.socket.Command;
import com.torsalix.school.socket.handler.CommandDecoder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineCoverage;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

@ChannelPipelineCoverage("all")
public class ChatServer extends SimpleChannelUpstreamHandler {

    /** SocketClient's port */
    public static final int PORT = 9395;

    private static ChatServer shared;

    /** user guid -> the connection of the user's latest login */
    private final Map<String, Channel> online = new HashMap<String, Channel>();
    /** receiver -> (message guid -> command), in arrival order, until the receiver's receipt */
    private final Map<String, LinkedHashMap<String, ChatCommand>> pending = new HashMap<String, LinkedHashMap<String, ChatCommand>>();
    private final Set<String> seen = new HashSet<String>();
    /** message guid -> the connection it was last delivered on, so a second 4 does not repeat it */
    private final Map<String, Channel> deliveredOn = new HashMap<String, Channel>();
    private final ScheduledExecutorService acks = Executors.newSingleThreadScheduledExecutor();

    public static synchronized ChatServer startShared() throws Exception {
        if (shared == null) {
            shared = new ChatServer();
            shared.bind(InetAddress.getByName("api.example"), PORT);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        startShared();
        System.out.println("chat server on " + InetAddress.getByName("api.example").getHostAddress() + ":" + PORT);
    }

    void bind(InetAddress address, int port) {
        ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                ChannelPipeline pipeline = Channels.pipeline();
                pipeline.addLast("decoder", new CommandDecoder(Command.MAX_COMMAND_LENGTH, 2, 4));
                pipeline.addLast("handler", ChatServer.this);
                return pipeline;
            }
        });
        bootstrap.setOption("reuseAddress", true);
        bootstrap.bind(new InetSocketAddress(address, port));
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        ChatCommand command = (ChatCommand) e.getMessage();
        Channel channel = e.getChannel();
        switch (command.getCommandId()) {
            case 1:
                login(JSON.parseObject(command.getJson()).getString("username"), channel);
                send(channel, 2, "");
                break;
            case 4:
                deliverPending(JSON.parseObject(command.getJson()).getString("username"));
                break;
            case 6:
            case 10:
            case 11:
            case 13:
            case 16:
                relay(command, channel);
                break;
            case 9:
                JSONObject receipt = JSON.parseObject(command.getJson());
                received(receipt.getString("userid"), receipt.getString("guid"));
                break;
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        e.getCause().printStackTrace();
    }

    synchronized void login(String user, Channel channel) {
        // The latest login wins; an older connection stays open but gets nothing more.
        online.put(user, channel);
    }

    synchronized void deliverPending(String user) {
        LinkedHashMap<String, ChatCommand> messages = pending.get(user);
        Channel channel = online.get(user);
        if (messages != null && channel != null) {
            for (Map.Entry<String, ChatCommand> message : messages.entrySet()) {
                if (deliveredOn.put(message.getKey(), channel) != channel) {
                    send(channel, message.getValue());
                }
            }
        }
    }

    void relay(ChatCommand command, final Channel sender) {
        JSONObject message = JSON.parseObject(command.getJson());
        final String guid = message.getString("guid");
        String receiver = message.getString("receivename");
        synchronized (this) {
            if (seen.add(guid)) {
                ChatCommand timed = sentAt(command);
                pendingFor(receiver).put(guid, timed);
                Channel channel = online.get(receiver);
                if (channel != null) {
                    deliveredOn.put(guid, channel);
                    send(channel, timed);
                }
            }
        }
        // The acknowledgement waits a little: the client stores a sent text only after handing it over.
        acks.schedule(new Runnable() {
            @Override
            public void run() {
                send(sender, 8, guid);
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    synchronized void received(String user, String guid) {
        LinkedHashMap<String, ChatCommand> messages = pending.get(user);
        if (messages != null) {
            messages.remove(guid);
        }
    }

    /** Sends a push (15) to the user, kept pending until its receipt; returns its guid. */
    public synchronized String push(String user, String type, String casename) {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("casename", casename);
        JSONObject body = new JSONObject();
        body.put("guid", UUID.randomUUID().toString());
        body.put("data", data.toJSONString());
        ChatCommand command = new ChatCommand(15);
        command.setJson(body.toJSONString());
        pendingFor(user).put(body.getString("guid"), command);
        Channel channel = online.get(user);
        if (channel != null) {
            deliveredOn.put(body.getString("guid"), channel);
            send(channel, 15, command.getJson());
        }
        return body.getString("guid");
    }

    /** The JSON bodies still pending for the user, oldest first. */
    public synchronized List<String> pending(String user) {
        List<String> list = new ArrayList<String>();
        for (ChatCommand command : pendingFor(user).values()) {
            list.add(command.getJson());
        }
        return list;
    }

    private LinkedHashMap<String, ChatCommand> pendingFor(String user) {
        LinkedHashMap<String, ChatCommand> messages = pending.get(user);
        if (messages == null) {
            messages = new LinkedHashMap<String, ChatCommand>();
            pending.put(user, messages);
        }
        return messages;
    }

    /** A copy of a received command that keeps the send time of the frame it came in (reciverTime, yyyyMMddHHmmss). */
    private static ChatCommand sentAt(final ChatCommand received) {
        ChatCommand copy = new ChatCommand(received.getCommandId()) {
            {
                year = Short.parseShort(received.reciverTime.substring(0, 4));
                for (int i = 0; i < 5; i++) {
                    time[i] = Byte.parseByte(received.reciverTime.substring(4 + 2 * i, 6 + 2 * i));
                }
            }
        };
        copy.setJson(received.getJson());
        return copy;
    }

    private static void send(Channel channel, int code, String json) {
        ChatCommand command = new ChatCommand(code);
        command.setJson(json);
        send(channel, command);
    }

    private static void send(Channel channel, ChatCommand command) {
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        command.fill(buffer);
        channel.write(buffer);
    }
}
