package com.torsalix.school.socket;

import org.jboss.netty.b.e;
import org.jboss.netty.b.j;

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

  /**
   * Uses command code 8; putBody needs sendTo and a non-null inner command.
   */
  public TransferCommand(Command transferCommand) {
    super(8);
    this.transferCommand = transferCommand;
  }

  public TransferCommand(int command, e buffer, byte flag) {
    super(command, buffer, flag);
  }

  @Override
  protected void putBody(e buffer) {
    writeString(buffer, this.sendTo);
    e transferCommandBuffer = j.a();
    this.transferCommand.fill(transferCommandBuffer);
    // Layout is the sendTo string, an int from the inner buffer, then the inner buffer itself;
    // parseBody reads it in the same order.
    writeInt(buffer, transferCommandBuffer.f());
    buffer.b(transferCommandBuffer);
  }

  @Override
  protected void parseBody(e buffer)
  {
    this.sendTo = readString(buffer);
    j.e(buffer.s());
    e tmp = buffer.v();
    readTransferCommand(tmp);
  }

  private void readTransferCommand(e buffer) {
    int command = buffer.o();
    // Only inner code 20045 is decoded; any other code leaves transferCommand null.
    if (command == 20045)
      this.transferCommand = CommandDecoder.decode(buffer);
  }
}
