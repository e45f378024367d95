package com.torsalix.school.socket;

/**
 * onStart takes no command; onCommand may receive any Command subclass.
 */
public abstract interface CommandListener
{
  public abstract void onStart();

  public abstract void onCommand(Command command);
}
