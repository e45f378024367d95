package com.torsalix.school.socket;

/**
 * close takes no command; onCommand may receive any Command subclass.
 */
public abstract interface CommandListener
{
  public abstract void close();

  public abstract void onCommand(Command command);
}
