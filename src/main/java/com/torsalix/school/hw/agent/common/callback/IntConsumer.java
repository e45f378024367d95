/*
 * Single-method contract that accepts an int, outside the IntCallback type hierarchy.
 */
package com.torsalix.school.hw.agent.common.callback;

public abstract interface IntConsumer
{
  public abstract void accept(int value);
}
