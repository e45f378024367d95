/*
 * Wraps another Command together with a recipient string. putBody writes the recipient, then the
 * inner command's length, then its filled bytes. parseBody reads the recipient back and decodes
 * the inner command through CommandDecoder.
 */
package com.torsalix.school.socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class TransferCommand
  extends Command
{
  private String sendTo;
  private Command transferCommand;

  public String getFrom()
  {
    return this.sendTo;
  }

  public void setSendTo(String sendTo) {
    this.sendTo = sendTo;
  }

  public Command getTransferCommand() {
    return this.transferCommand;
  }

  public TransferCommand(Command transferCommand) {
    // This constructor always uses command code 8.
    super(8);
    this.transferCommand = transferCommand;
  }

  public TransferCommand(int command, ChannelBuffer buffer, byte flag) {
    super(command, buffer, flag);
  }

  @Override
  protected void putBody(ChannelBuffer buffer) {
    writeString(buffer, this.sendTo);
    ChannelBuffer transferCommandBuffer = ChannelBuffers.dynamicBuffer();
    this.transferCommand.fill(transferCommandBuffer);
    // The inner bytes are length-prefixed, e.g. a 40-byte inner command is written as the int 40
    // followed by those 40 bytes.
    writeInt(buffer, transferCommandBuffer.readableBytes());
    buffer.writeBytes(transferCommandBuffer);
  }

  @Override
  protected void parseBody(ChannelBuffer buffer)
  {
    this.sendTo = readString(buffer);
    // The length prefix is read only to move past it.
    ChannelBuffers.swapInt(buffer.readInt());
    // copy() gives the inner parse its own indexes, so reading it does not move the outer buffer's
    // reader index.
    readTransferCommand(buffer.copy());
  }

  private void readTransferCommand(ChannelBuffer buffer) {
    int command = buffer.readShort();
    // Only this code leads to decoding; for any other value transferCommand stays null.
    if (command == 20045)
      this.transferCommand = CommandDecoder.decode(buffer);
  }
}
