package com.garvano.usblite.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garvano.usblite.callback.IDeviceListener;
import com.garvano.usblite.stub.ShadowNativeGarvanoSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared setup: a plugged camera, an Activity, a listener that records what the API reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {

    protected static final String SERIAL = "AU900SN0001";

    /**
     * events uses a CopyOnWriteArrayList because callbacks can come from worker threads while the
     * test reads the list.
     */
    protected final GarvanoSdkApi api = GarvanoSdkApi.getApi();
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected final IDeviceListener listener = new IDeviceListener() {
        @Override
        public void onAttach() {
            events.add("attach");
        }

        @Override
        public void onDetach() {
            events.add("detach");
        }

        @Override
        public void onOpenResult(int result) {
            events.add("open:" + result);
        }

        @Override
        public void onErrorEvent(String event, int code) {
            events.add(event + ":" + code);
        }
    };
    protected Activity activity;

    @Before
    public void plugCamera() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with exactly one camera, with this serial, in the USB device list.
        ShadowNativeGarvanoSdk.plugIn(SERIAL);
    }

    /**
     * The API outlives the test, its receivers do not: an open that failed leaves one registered.
     */
    @After
    public void closeApi() {
        api.close();
        api.unRegisterUsbReceiver(activity);
        // Drains the broadcasts queued by close and unregister, so none reach the next test.
        idleMain();
    }

    /**
     * Opens as a caller does once the user has allowed the camera.
     */
    protected void openGranted() {
        ShadowNativeGarvanoSdk.grantPermission();
        api.open(activity, listener);
        idleMain();
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most timeoutMillis of real time. The
     * looper's clock, which the API's timed loops read, runs five times faster.
     */
    protected static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // 100 ms of looper time per 20 ms sleep gives the fivefold rate, so a 3000 ms limit
            // allows about 15 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met right at the deadline still counts.
        return condition.getAsBoolean();
    }
}
