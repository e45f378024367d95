/*
 * Callback that receives an int together with a result of generic type R.
 */
package com.torsalix.school.hw.agent.common.callback;

public abstract interface ValueCallback2<R>
{
  public abstract void call(int value, R result);
}
