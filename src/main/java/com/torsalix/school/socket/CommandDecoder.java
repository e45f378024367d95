package com.torsalix.school.socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class CommandDecoder
{
  public static Command decode(ChannelBuffer buffer)
  {
    ChannelBuffers.swapInt(buffer.readInt());

    buffer.skipBytes(12);

    short y = ChannelBuffers.swapShort(buffer.readShort());
    byte[] t = new byte[5];
    buffer.readBytes(t);
    StringBuilder str = new StringBuilder();
    // Values below 10 get a leading zero, e.g. 3 becomes 03 and 12 stays 12.
    for (int i = 0; i < 5; i++) {
      if (t[i] < 10)
        str.append("0" + t[i]);
      else {
        str.append(t[i]);
      }
    }

    int commandCode = ChannelBuffers.swapInt(buffer.readInt());
    buffer.readByte();

    // Every decoded command becomes a ChatCommand, whatever its code.
    Command rnt = new ChatCommand(commandCode);

    // y comes first, then the padded fields, e.g. 24 with 3,12,9,5,0 gives 240312090500.
    rnt.reciverTime = ((int)y + str.toString());

    rnt.parseBody(buffer);

    return rnt;
  }
}
