/*
 * Sends the push SDK's broadcasts through the application, as the SDK would, and idles the looper
 * so that the manifest-declared receivers run. The first broadcast is a registration command whose
 * argument must end up as the session's push token; the second is a message broadcast that must
 * post the refresh event, which this test object catches while it is registered on the event bus.
 */
package com.torsalix.school.receiver;

import android.content.Intent;
import android.os.Looper;

import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.school.AppTest;
import com.torsalix.school.app.UserSession;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDKs' broadcasts, sent as the SDKs send them, reach the receivers the manifest declares (a Huawei token
 * on its way to the server: StartJobsTest.j03).
 */
public class PushReceiversTest extends AppTest {

	/**
	 * Set only by refresh; the event bus calls it for the tag below while this object is
	 * registered.
	 */
	boolean refreshed;

	@Subscribe(tag = "EVENT_REFRESH_MSG")
	public void refresh() {
		refreshed = true;
	}

	private void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling makes the broadcast reach its receiver before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void xiaomiRegistrationIsKeptAndAClickRefreshesTheNews() {
		MiPushCommandMessage register = new MiPushCommandMessage();
		register.setCommand("register");
		register.setCommandArguments(Collections.singletonList("mi-reg-1"));
		// The registration ID is passed as the command's single argument.
		broadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_command", register));
		assertEquals("mi-reg-1", get(UserSession.class).getPushToken());

		get(ZWEventBus.class).register(this);
		// message_type 2 is the value under which the receiver is expected to post the refresh
		// event.
		broadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", new MiPushMessage())
				.putExtra("message_type", 2));
		get(ZWEventBus.class).unregister(this);
		assertTrue(refreshed);
	}
}
