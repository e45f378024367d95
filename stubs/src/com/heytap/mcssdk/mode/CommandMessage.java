// Stand-in for the OPPO push SDK (com.heytap.mcssdk, host service, not served):
// the result of a command.
package com.heytap.mcssdk.mode;

public class CommandMessage {
}
