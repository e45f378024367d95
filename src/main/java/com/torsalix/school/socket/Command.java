/*
 * Base for chat frames: a subclass gives its command code and body through putBody and parseBody,
 * and this class stamps the time and writes the shared header. Outgoing frames go through fill;
 * incoming ones use the three-argument constructor, which parses the body at once.
 */
package com.torsalix.school.socket;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * One frame of the chat socket: magic 20045, little-endian length of what follows it, 12 reserved
 * bytes, year and five time bytes, command code, flag, then the body of the subclass.
 */
public abstract class Command implements Serializable {

    public static final int MAX_COMMAND_LENGTH = 1024 * 1024;

    protected int command;
    protected byte flag;
    protected short year;
    protected byte[] time = new byte[5];
    public String reciverTime;

    protected Command(int command) {
        this.command = command;
        // Device-local time. Calendar.MONTH counts from 0, hence the +1, so March is stored as 3.
        Calendar now = Calendar.getInstance();
        year = (short) now.get(Calendar.YEAR);
        time[0] = (byte) (now.get(Calendar.MONTH) + 1);
        time[1] = (byte) now.get(Calendar.DAY_OF_MONTH);
        time[2] = (byte) now.get(Calendar.HOUR_OF_DAY);
        time[3] = (byte) now.get(Calendar.MINUTE);
        time[4] = (byte) now.get(Calendar.SECOND);
    }

    protected Command(int command, ChannelBuffer buffer, byte flag) {
        // this(command) stamps the current time, so year and time on a parsed frame hold the parse
        // time, not values from the frame.
        this(command);
        this.flag = flag;
        // Runs inside the base constructor, before the subclass's field initializers, so a
        // subclass field with an initializer is overwritten after parsing.
        parseBody(buffer);
    }

    public int getCommonId() {
        return command;
    }

    public void fill(ChannelBuffer buffer) {
        // The body goes into a scratch buffer first so its length is known before the header is
        // written.
        ChannelBuffer body = ChannelBuffers.dynamicBuffer();
        putBody(body);
        // Written without the byte swap that the later fields get.
        buffer.writeShort((short) 20045);
        // 24 is the rest of the header: 12 reserved + 2 year + 5 time + 4 command + 1 flag. An
        // empty body gives 24, so the whole frame is 30 bytes.
        writeInt(buffer, 24 + body.readableBytes());
        buffer.writeZero(12);
        buffer.writeShort(ChannelBuffers.swapShort(year));
        buffer.writeBytes(time);
        writeInt(buffer, command);
        buffer.writeByte(flag);
        buffer.writeBytes(body);
    }

    protected abstract void putBody(ChannelBuffer buffer);

    protected abstract void parseBody(ChannelBuffer buffer);

    protected static String readString(ChannelBuffer buffer) {
        int end = buffer.indexOf(buffer.readerIndex(), buffer.writerIndex(), (byte) 0);
        int length = (end < 0 ? buffer.writerIndex() : end) - buffer.readerIndex();
        byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        // Consumes the terminator; bytes 61 62 00 63 give "ab" and leave the reader on 63. With no
        // zero byte the string runs to the writer index.
        if (end >= 0) {
            buffer.skipBytes(1);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void writeString(ChannelBuffer buffer, String s) {
        try {
            // null is written as "", so both become a lone zero byte and readString returns "" for
            // either.
            buffer.writeBytes((s == null ? "" : s).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        buffer.writeByte((byte) 0);
    }

    protected static void writeInt(ChannelBuffer buffer, int value) {
        // Little-endian on the wire: 1 goes out as 01 00 00 00.
        buffer.writeInt(ChannelBuffers.swapInt(value));
    }
}
