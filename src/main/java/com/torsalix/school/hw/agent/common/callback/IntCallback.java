/*
 * Callback contract with one method that receives a single int value.
 */
package com.torsalix.school.hw.agent.common.callback;

public abstract interface IntCallback
{
  public abstract void call(int value);
}
