/*
 * Interface extending Identity that pairs connection control (connect, login, disconnect,
 * isDisconnected) with one send method per DTO type and a pending-items request by username. It
 * holds no state and fixes no call order itself; implementations decide what happens when a send
 * arrives while disconnected.
 */
package com.torsalix.school.socket;

import cn.quanelia.base.ui.inject.Identity;

import com.torsalix.school.socket.dto.FtpFileDto;
import com.torsalix.school.socket.dto.LocationDto;
import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.dto.ReceiveOKDto;
import com.torsalix.school.socket.dto.VideoDto;

public abstract interface ChatListener
  extends Identity
{
  public abstract void connect();

  public abstract void sendFile(FtpFileDto fileDto);

  public abstract void sendLocation(LocationDto locationDto);

  public abstract void sendMessage(MessageDto messageDto);

  public abstract void sendReceiveOk(ReceiveOKDto receiveOkDto);

  public abstract void sendVideo(VideoDto videoDto);

  public abstract void requestPending(String username);

  public abstract void login(String username, String phonetoken);

  public abstract void disconnect();

  public abstract void sendSystemMessage(MessageDto messageDto);

  public abstract boolean isDisconnected();

  @Deprecated
  public abstract void onLegacyEvent();
}
