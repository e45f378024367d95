/*
 * Splits the incoming byte stream into length-prefixed frames and turns each complete frame into a
 * Command. The frame length is read little-endian from a fixed offset, and the count also covers
 * the header bytes before it. Frames longer than the limit are skipped across as many calls as
 * needed and then reported with TooLongFrameException. A complete frame is handed to parseCommand,
 * which checks a two-byte marker and passes the rest to the socket package's CommandDecoder.
 */
package com.torsalix.school.socket.handler;

import com.torsalix.school.socket.Command;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;

/**
 * 自定义command解码器
 * <p>
 * 解码出来command为最小可执行的命令
 */
public class CommandDecoder extends org.jboss.netty.handler.codec.frame.FrameDecoder {

    private final int maxFrameLength;
    private final int lengthFieldOffset;
    private final int lengthFieldLength;
    private final int lengthFieldEndOffset;
    private final int lengthAdjustment;
    private final int initialBytesToStrip;
    /**
     * Together with tooLongFrameLength and bytesToDiscard, this carries the skip state of an
     * oversized frame from one decode call to the next.
     */
    private volatile boolean discardingTooLongFrame;
    private volatile long tooLongFrameLength;
    private volatile long bytesToDiscard;

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
        return decodeFrame(ctx, channel, buffer);
    }

    /**
     * The only public entry point, so lengthAdjustment and initialBytesToStrip are always 0 and
     * each returned frame starts at the first byte of the header.
     */
    public CommandDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
        this(maxFrameLength, lengthFieldOffset, lengthFieldLength, 0, 0);
    }

    private CommandDecoder(int maxFrameLength,
                           int lengthFieldOffset, int lengthFieldLength,
                           int lengthAdjustment, int initialBytesToStrip) {
        if (maxFrameLength <= 0) {
            throw new IllegalArgumentException(
                    "maxFrameLength must be a positive integer: " + maxFrameLength);
        }
        if (lengthFieldOffset < 0) {
            throw new IllegalArgumentException(
                    "lengthFieldOffset must be a non-negative integer: " + lengthFieldOffset);
        }
        if (initialBytesToStrip < 0) {
            throw new IllegalArgumentException(
                    "initialBytesToStrip must be a non-negative integer: " + initialBytesToStrip);
        }

        switch (lengthFieldLength) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
                break;
            default:
                throw new IllegalArgumentException(
                        "lengthFieldLength must be either 1, 2, 3, 4, or 8: " +
                                lengthFieldLength);
        }

        // Rejects settings where the length field itself would not fit within the maximum frame;
        // for example, offset 2 and a 4-byte field need a maxFrameLength of at least 6.
        if (lengthFieldOffset > maxFrameLength - lengthFieldLength) {
            throw new IllegalArgumentException(
                    "maxFrameLength (" + maxFrameLength + ") must be equal to or greater " +
                            "than lengthFieldOffset (" + lengthFieldOffset + ") + " +
                            "lengthFieldLength (" + lengthFieldLength + ").");
        }

        this.maxFrameLength = maxFrameLength;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.lengthAdjustment = lengthAdjustment;
        // This is the number of bytes that must be readable before the length can be read; with
        // offset 2 and length 4 it is 6.
        lengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        this.initialBytesToStrip = initialBytesToStrip;
    }


    protected Command decodeFrame(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
        System.out.println("decode");
        // Discard the content of the TooLongFrameException as unsafe&useless
        // data from the client.
        if (discardingTooLongFrame) {
            // Example with maxFrameLength 1024 and a declared frame of 3000: the first call
            // skipped 1000 readable bytes and left 2000. A call with 1500 readable skips them all
            // and leaves 500. The next call skips the last 500, leaves discard mode and throws.
            long bytesToDiscard = this.bytesToDiscard;
            int localBytesToDiscard = (int) Math.min(bytesToDiscard, buffer.readableBytes());
            buffer.skipBytes(localBytesToDiscard);
            bytesToDiscard -= localBytesToDiscard;
            this.bytesToDiscard = bytesToDiscard;

            if (bytesToDiscard == 0) {
                discardingTooLongFrame = false;
                long tooLongFrameLength = this.tooLongFrameLength;
                this.tooLongFrameLength = 0;
                throw new TooLongFrameException(
                        "Adjusted frame length exceeds " + maxFrameLength + ": " + tooLongFrameLength);
            } else {
                discardingTooLongFrame = true;
                this.bytesToDiscard = bytesToDiscard;
                return null;
            }
        }

        // Returning null tells FrameDecoder to wait for more bytes; nothing has been consumed yet.
        if (buffer.readableBytes() < lengthFieldEndOffset) {
            return null;
        }

        int actualLengthFieldOffset = buffer.readerIndex() + lengthFieldOffset;
        long frameLength;

        switch (lengthFieldLength) {
            case 1:
                frameLength = buffer.getUnsignedByte(actualLengthFieldOffset);
                break;
            case 2:
                // The length field is little-endian. Bytes 0x34 0x12 read as 0x3412, swapInt moves
                // them to 0x12340000, and the shift gives 0x1234, which is 4660.
                frameLength = ChannelBuffers.swapInt(buffer.getUnsignedShort(actualLengthFieldOffset)) >>> 16;
                break;
            case 3:
                frameLength = ChannelBuffers.swapInt(buffer.getUnsignedMedium(actualLengthFieldOffset)) >>> 8;
                break;
            case 4:
                // The swapped value is an int, so a field with its top bit set becomes negative
                // and is caught by the check below.
                frameLength = ChannelBuffers.swapInt((int) buffer.getUnsignedInt(actualLengthFieldOffset));
                break;
            case 8:
                frameLength = ChannelBuffers.swapLong(buffer.getLong(actualLengthFieldOffset));
                break;
            default:
                throw new Error("should not reach here");
        }

        if (frameLength < 0) {
            buffer.skipBytes(lengthFieldEndOffset);
            throw new CorruptedFrameException("negative pre-adjustment length field: " + frameLength);
        }

        // The length field counts only the bytes after it. With offset 2, a 4-byte field and a
        // value of 10, the whole frame is 16 bytes.
        frameLength += lengthAdjustment + lengthFieldEndOffset;

        if (frameLength < lengthFieldEndOffset) {
            buffer.skipBytes(lengthFieldEndOffset);
            throw new CorruptedFrameException(
                    "Adjusted frame length (" + frameLength + ") is less " +
                            "than lengthFieldEndOffset: " + lengthFieldEndOffset);
        }

        // Whatever is readable now is skipped at once; the remainder is skipped in later calls
        // through the branch at the top.
        if (frameLength > maxFrameLength) {
            // Enter the 'discard' mode if given frame is too long.
            discardingTooLongFrame = true;
            tooLongFrameLength = frameLength;
            bytesToDiscard = frameLength - buffer.readableBytes();
            buffer.skipBytes(buffer.readableBytes());
            return null;
        }

        // never overflows because it's less than maxFrameLength
        int frameLengthInt = (int) frameLength;
        // An incomplete frame leaves the reader index untouched, so the length is read again once
        // more bytes arrive.
        if (buffer.readableBytes() < frameLengthInt) {
            return null;
        }

        // Can only trigger with a positive strip count, which the public constructor never passes.
        if (initialBytesToStrip > frameLengthInt) {
            buffer.skipBytes(frameLengthInt);
            throw new CorruptedFrameException(
                    "Adjusted frame length (" + frameLength + ") is less " +
                            "than initialBytesToStrip: " + initialBytesToStrip);
        }
        buffer.skipBytes(initialBytesToStrip);

        // extract frame
        int actualFrameLength = frameLengthInt - initialBytesToStrip;
        // readBytes consumes the frame from the cumulation buffer, so a frame that parseCommand
        // rejects is still gone from the stream.
        ChannelBuffer frame = buffer.readBytes(actualFrameLength);
        return parseCommand(frame);
    }

    public Command parseCommand(ChannelBuffer channelBuffer) {
        // The first two bytes of the frame are the header. Only frames whose header equals 20045
        // are decoded; any other frame yields null and nothing is passed on.
        int header = channelBuffer.readShort();
        if (header == 20045) {
            return com.torsalix.school.socket.CommandDecoder.decode(channelBuffer);
        }
        return null;
    }

}
