/*
 * Turns push-service callbacks into Android Intents and hands them to listeners kept in a static,
 * lock-guarded list. Each callback builds an intent with action action.updateUI and readable text
 * under the extra "log", then passes it to dispatchIntent, which calls each non-null listener in
 * registration order. The token callback also emits an action.updateToken intent first and stores
 * the token in the UserSession. Because the list is static, a listener stays registered until
 * removeListener is called.
 */
package com.torsalix.school.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.quanelia.base.ui.inject.Injector;

import com.huawei.hms.support.api.push.PushReceiver;
import com.torsalix.school.app.UserSession;

import java.util.ArrayList;
import java.util.List;

public class HuaweiPushRevicer extends PushReceiver
{
  public static final String TAG = "HuaweiPushRevicer";

  /**
   * These values equal the literals set on outgoing intents, so listeners can compare getAction()
   * against the constants.
   */
  public static final String ACTION_UPDATE_UI = "action.updateUI";
  public static final String ACTION_UPDATE_TOKEN = "action.updateToken";
  /**
   * Duplicates are allowed: a listener added twice gets each intent twice, and one removeListener
   * call drops only one entry.
   */
  private static List<IntentListener> listeners = new ArrayList<>();
  private static final Object listenersLock = new Object();

  public static void addListener(IntentListener listener)
  {
    synchronized (listenersLock) {
      listeners.add(listener);
    }
  }

  public static void removeListener(IntentListener listener) {
    synchronized (listenersLock) {
      listeners.remove(listener);
    }
  }

  @Override
  public void onToken(Context context, String token, Bundle extras)
  {
    String belongId = extras.getString("belongId");
    // Token listeners are notified before the session is updated, and the token travels under an
    // extra whose key equals the action name.
    Intent intent1 = new Intent();
    intent1.setAction("action.updateToken");
    intent1.putExtra("action.updateToken", token);
    dispatchIntent(intent1);
    Log.e("token", token);
    // MIMessageReceiver calls the same setter after a successful registration.
    Injector.instance().getDefaultInstance(UserSession.class).setPushToken(token);
    Intent intent = new Intent();
    intent.setAction("action.updateUI");
    intent.putExtra("log", "belongId is:" + belongId + " Token is:" + token);
    dispatchIntent(intent);
  }

  @Override
  public boolean onPushMsg(Context context, byte[] msg, Bundle bundle)
  {
    try {
      // Any decoding exception is reported as a log intent instead of propagating, and false is
      // returned either way.
      String content = new String(msg, "UTF-8");
      Intent intent1 = new Intent();
      intent1.setAction("action.updateUI");
      intent1.putExtra("log", "Receive a push pass message with the message:" + content);
      dispatchIntent(intent1);
    } catch (Exception e) {
      Intent intent1 = new Intent();
      intent1.setAction("action.updateUI");
      intent1.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
      dispatchIntent(intent1);
    }
    return false;
  }

  @Override
  public void onEvent(Context context, PushReceiver.Event event, Bundle extras)
  {
    String content;
    Intent intent = new Intent();
    intent.setAction("action.updateUI");
    // notifyId stays 0 for other event types, and 0 also means no id was supplied, so nothing is
    // cancelled in those cases.
    int notifyId = 0;
    if ((PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) || (PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)))
    {
      notifyId = extras.getInt("pushNotifyId", 0);
      if (0 != notifyId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");

        notificationManager.cancel(notifyId);
      }
    }
    content = "Received event,notifyId:" + notifyId + " msg:" + extras.getString("pushMsg");

    intent.putExtra("log", content);
    dispatchIntent(intent);
    // The superclass handler runs only after listeners have received the log intent.
    super.onEvent(context, event, extras);
  }

  @Override
  public void onPushState(Context context, boolean pushState)
  {
    String intentContent = "The Push connection status is:" + pushState;
    Intent intent = new Intent();
    intent.setAction("action.updateUI");
    intent.putExtra("log", intentContent);
    dispatchIntent(intent);
  }

  private static void dispatchIntent(Intent intent) {
    // Listeners run while the lock is held, so add and remove calls from other threads wait until
    // dispatch finishes.
    synchronized (listenersLock) {
      for (IntentListener l : listeners) {
        if (l != null) {
          l.onIntent(intent);
        }
      }
    }
  }

  public static abstract interface IntentListener {
    public abstract void onIntent(Intent intent);
  }
}
