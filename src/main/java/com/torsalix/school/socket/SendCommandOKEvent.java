/*
 * Event parameter type that carries only a public guid string.
 */
package com.torsalix.school.socket;

import cn.quanelia.base.event.ZWEventPara;

public class SendCommandOKEvent
  implements ZWEventPara
{
  private static final long serialVersionUID = 8679002325831039474L;

  public String guid;
}
