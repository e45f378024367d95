/*
 * Checks under Robolectric what the Injector fills into a ZWCompatActivity. It covers views found
 * by an id built from the field name, a click listener named by clickSelector, the fragment in a
 * container, and instances of bound types. The binding is made before the activity is built, and
 * the fields are read after setup() has taken the activity through creation.
 */
package cn.quanelia.base;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.ui.ZWCompatActivity;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    public interface Service {
    }

    public static class ServiceImpl implements Service {
        final Application app;
        final ZWEventBus bus;

        public ServiceImpl(Application app, ZWEventBus bus) {
            this.app = app;
            this.bus = bus;
        }
    }

    /**
     * The "?" stands for the field name, so titleView is looked up as fw_titleView.
     */
    @Controller(idFormat = "fw_?")
    public static class TestActivity extends ZWCompatActivity {
        int clicks;
        /**
         * clickSelector names this field, and its listener is what the injected button calls.
         */
        View.OnClickListener OnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        };
        Fragment added = new Fragment();

        @AutoInject TextView titleView;
        @AutoInject(idFormat = "fwx_?", clickSelector = "OnClick") Button okButton;
        @AutoInject Fragment frag;
        @AutoInject ZWEventBus bus;
        @AutoInject Service service;

        @Override
        protected void onBaseCreate(Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(this);
            // Both fw_okButton and fwx_okButton exist, so only the field's own format can explain
            // which one okButton gets.
            int[] ids = {R.id.fw_titleView, R.id.fw_okButton, R.id.fwx_okButton, R.id.fw_frag};
            for (int id : ids) {
                View v = id == R.id.fw_frag ? new FrameLayout(this) : id == R.id.fw_titleView ? new TextView(this) : new Button(this);
                v.setId(id);
                root.addView(v);
            }
            setContentView(root);
            // commitNow attaches the fragment at once, so it sits in fw_frag before creation ends.
            getSupportFragmentManager().beginTransaction().add(R.id.fw_frag, added).commitNow();
        }

        @Override
        protected void initialize() {
        }

        @Override
        protected void addListener() {
        }

        @Override
        public void notifyObserver(Object data, Object o) {
        }
    }

    @Test
    public void viewsClicksFragmentsAndSharedInstancesAreInjected() {
        // Service is an interface, so the Injector is told which class to create for it.
        Injector.instance().bind(Service.class, ServiceImpl.class);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        assertEquals(R.id.fw_titleView, activity.titleView.getId());
        // the field's idFormat wins over the class's
        assertEquals(R.id.fwx_okButton, activity.okButton.getId());
        activity.okButton.performClick();
        assertEquals(1, activity.clicks);
        // The frag field receives the fragment added to fw_frag, not a new one.
        assertSame(activity.added, activity.frag);

        // ServiceImpl's constructor arguments were injected too: the application, and the same bus
        // the activity got, both being the default instances.
        ServiceImpl service = (ServiceImpl) activity.service;
        assertSame(service, Injector.instance().getDefaultInstance(Service.class));
        assertSame(activity.bus, service.bus);
        assertSame(activity.getApplication(), service.app);
        assertSame(activity.bus, Injector.instance().getDefaultInstance(ZWEventBus.class));
    }
}
