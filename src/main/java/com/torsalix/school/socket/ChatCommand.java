/*
 * Command whose body is a single JSON string, read back through the inherited readString and
 * written as UTF-8 bytes followed by a zero byte.
 */
package com.torsalix.school.socket;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.buffer.ChannelBuffer;

public class ChatCommand
  extends Command
{
  private static final long serialVersionUID = 6647331192852087264L;
  private String json;

  public ChatCommand(int command)
  {
    super(command);
  }

  @Override
  protected void parseBody(ChannelBuffer buffer)
  {
    this.json = readString(buffer);
  }

  @Override
  protected void putBody(ChannelBuffer buffer)
  {
    try {
      // A null json goes through getJson as an empty string, so only the zero byte is written.
      byte[] jsonBytes = getJson().getBytes("UTF-8");
      buffer.writeBytes(jsonBytes);
      // terminating zero byte
      buffer.writeByte((byte)0);
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not reached in practice.
      e.printStackTrace();
    }
  }

  public String getJson()
  {
    if (this.json == null) {
      return "";
    }
    return this.json;
  }

  public void setJson(String json)
  {
    this.json = json;
  }

  public int getCommandId() {
    return this.command;
  }

  public String getSendTime() {
    // Builds the inherited year followed by the five time fields, each padded to two digits, e.g.
    // year 2024 with 1,2,3,4,5 gives 20240102030405.
    StringBuilder str = new StringBuilder();
    for (int i = 0; i < 5; i++) {
      if (this.time[i] < 10)
        str.append("0" + this.time[i]);
      else {
        str.append(this.time[i]);
      }
    }
    return this.year + str.toString();
  }

  @Override
  public String toString() {
    return "ChatCommand [json=" + this.json + "]";
  }
}
