package com.torsalix.school.socket;

import cn.quanelia.base.ui.inject.Identity;

import com.torsalix.school.socket.dto.FtpFileDto;
import com.torsalix.school.socket.dto.LocationDto;
import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.dto.ReceiveOKDto;
import com.torsalix.school.socket.dto.VideoDto;

/**
 * Every method is abstract, so implementations must still provide the deprecated onLegacyEvent.
 */
public abstract interface ChatListener
  extends Identity
{
  public abstract void onConnected();

  public abstract void onFileReceived(FtpFileDto fileDto);

  public abstract void onLocationReceived(LocationDto locationDto);

  public abstract void onMessageReceived(MessageDto messageDto);

  public abstract void onReceiveOk(ReceiveOKDto receiveOkDto);

  public abstract void onVideoReceived(VideoDto videoDto);

  public abstract void onTextReceived(String text);

  public abstract void onPairReceived(String first, String second);

  public abstract void onDisconnected();

  public abstract void onMessageSent(MessageDto messageDto);

  public abstract boolean isConnected();

  @Deprecated
  public abstract void onLegacyEvent();
}
