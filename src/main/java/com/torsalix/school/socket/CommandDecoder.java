/*
 * Parses one framed command from a Netty buffer by reading a fixed header in wire order and
 * byte-swapping its multi-byte fields. It then builds a ChatCommand from the header's code and
 * time and lets it parse the rest as the body.
 */
package com.torsalix.school.socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class CommandDecoder
{
  public static Command decode(ChannelBuffer buffer)
  {
    // The swapped value is not kept, so this read only advances past the leading int.
    ChannelBuffers.swapInt(buffer.readInt());

    buffer.skipBytes(12);

    short year = ChannelBuffers.swapShort(buffer.readShort());
    byte[] time = new byte[5];
    buffer.readBytes(time);
    StringBuilder str = new StringBuilder();
    for (int i = 0; i < 5; i++) {
      if (time[i] < 10)
        str.append("0" + time[i]);
      else {
        str.append(time[i]);
      }
    }

    int commandCode = ChannelBuffers.swapInt(buffer.readInt());
    buffer.readByte();

    // Every command code produces a ChatCommand, whatever value commandCode holds.
    Command command = new ChatCommand(commandCode);

    // year comes first, then the padded fields, e.g. 24 with 3,12,9,5,0 gives 240312090500.
    command.reciverTime = ((int)year + str.toString());

    command.parseBody(buffer);

    return command;
  }
}
