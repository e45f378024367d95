/*
 * Writes frames with a command's fill into Netty buffers and reads them back through
 * CommandDecoder in an embedder, so framing can be checked without a socket. The three cases are a
 * round trip with non-ASCII JSON, a corrupted frame followed by a good one, and a frame that
 * arrives in two pieces.
 */
package com.torsalix.school.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torsalix.school.socket.handler.CommandDecoder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.Test;

/** The chat frame rules: what Command.fill writes, the pipeline's CommandDecoder reads back. */
public class CommandFrameTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty decoder.
     */
    private final DecoderEmbedder<ChatCommand> decoder =
            new DecoderEmbedder<ChatCommand>(new CommandDecoder(Command.MAX_COMMAND_LENGTH, 2, 4));

    /**
     * Builds a frame by letting the command write itself, the same path the client uses to send.
     */
    private static ChannelBuffer frame(int code, String json) {
        ChatCommand command = new ChatCommand(code);
        command.setJson(json);
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        command.fill(buffer);
        return buffer;
    }

    @Test
    public void aCommandSurvivesARoundTrip() {
        ChatCommand sent = new ChatCommand(13);
        sent.setJson("{\"guid\":\"g13\",\"msg\":\"你好\"}");
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        sent.fill(buffer);
        decoder.offer(buffer);
        ChatCommand received = decoder.poll();
        assertEquals(13, received.getCommandId());
        assertEquals(sent.getJson(), received.getJson());
        // The send time travels inside the frame and is read back into reciverTime.
        assertEquals(sent.getSendTime(), received.reciverTime);
    }

    @Test
    public void aFrameWithAWrongMagicIsDroppedAndTheNextOneRead() {
        ChannelBuffer wrong = frame(13, "{\"guid\":\"bad\"}");
        // Overwrites the frame's first two bytes with a value that is not the magic.
        wrong.setShort(0, (short) 12345);
        // Both frames are offered as one contiguous buffer, so the decoder has to resynchronise
        // inside it.
        decoder.offer(ChannelBuffers.wrappedBuffer(wrong, frame(13, "{\"guid\":\"good\"}")));
        assertEquals("{\"guid\":\"good\"}", decoder.poll().getJson());
        // The corrupted frame produced no command of its own.
        assertNull(decoder.poll());
    }

    @Test
    public void aSplitFrameIsReassembled() {
        ChannelBuffer whole = frame(8, "guid-1");
        // readBytes moves the first 10 bytes into a new buffer and advances whole's reader index,
        // so offering whole next supplies only the remainder.
        decoder.offer(whole.readBytes(10));
        // An incomplete frame yields nothing until the rest arrives.
        assertNull(decoder.poll());
        decoder.offer(whole);
        assertEquals("guid-1", decoder.poll().getJson());
    }
}
