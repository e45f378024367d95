/*
 * Shows how ZWEventBus delivers. A String is matched against @Subscribe tags and any other object
 * by its parameter type. A second register adds nothing, and posts from another thread still run
 * on the main thread.
 */
package cn.quanelia.base.event;

import android.os.Looper;

import cn.quanelia.base.annotation.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZWEventBusTest {

    static class Ping implements ZWEventPara {
    }

    public static class Subscriber {
        final List<String> got = new ArrayList<String>();

        @Subscribe(tag = "EVENT_CLOSE")
        public void close() {
            got.add("close");
        }

        @Subscribe
        public void onPing(Ping ping) {
            // Records the delivering thread, which is how the test sees the hop to the main
            // thread.
            got.add("ping on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
        }
    }

    @Test
    public void eventsGoByTypeAndStringsByTagOnTheMainThread() throws Exception {
        ZWEventBus bus = new ZWEventBus();
        Subscriber s = new Subscriber();
        bus.register(s);
        bus.register(s);

        bus.post("EVENT_CLOSE");
        bus.post("OTHER");
        bus.post(new Ping());
        // "OTHER" matches no tag and is dropped. Posts from the main thread arrive before the
        // assert without idling the looper.
        assertEquals("[close, ping on main]", s.got.toString());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post(new Ping());
            }
        });
        t.start();
        t.join();
        // The background post is queued to the main looper, and idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[close, ping on main, ping on main]", s.got.toString());

        bus.unregister(s);
        bus.post("EVENT_CLOSE");
        assertEquals(3, s.got.size());
    }
}
