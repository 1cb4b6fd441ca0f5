package com.garvano.usblite.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garvano.usblite.callback.IDeviceListener;
import com.garvano.usblite.sdk.GarvanoSdkApi;
import com.garvano.usblite.stub.ShadowNativeGarvanoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a caller writes: open the camera from an Activity, stream a few frames, read the camera's
 * information and close. It runs under Robolectric with the stand-in camera plugged in:
 * mvn -B test -Dtest=CameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {

    @Test
    public void run() throws Exception {
        // The camera carries this serial, which getSerialNumber prints later.
        ShadowNativeGarvanoSdk.plugIn("AU900SN0001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvanoSdkApi api = GarvanoSdkApi.getApi();

        // On the main thread, open only asks for permission. onAttach and onOpenResult follow once
        // the user answers.
        api.open(activity, new IDeviceListener() {
            @Override
            public void onAttach() {
                System.out.println("camera attached");
            }

            @Override
            public void onDetach() {
                System.out.println("no camera");
            }

            @Override
            public void onOpenResult(int result) {
                System.out.println("open result: " + result);
            }

            @Override
            public void onErrorEvent(String event, int code) {
                System.out.println("device event: " + event + " " + code);
            }
        });
        // the user allows the app to use the camera; open goes on with the answer
        ShadowNativeGarvanoSdk.grantPermission();
        // The answer is handled on the main looper, so nothing happens until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        final CountDownLatch frames = new CountDownLatch(3);
        api.setStreamListener((type, data, width, height) -> {
            System.out.println("frame type " + type + ": " + width + "x" + height + ", " + data.length + " bytes");
            frames.countDown();
        });
        api.startStream(1);
        // The await result is ignored. If fewer than three frames arrive within 2 s, the example
        // still stops and closes.
        frames.await(2, TimeUnit.SECONDS);
        api.stopStream(1);

        System.out.println("serial number: " + api.getSerialNumber());
        System.out.println("firmware version: " + api.getCameraFwVersion());
        System.out.println("camera name: " + api.getCameraName());
        // Close answers 0 also when the camera is already closed.
        System.out.println("close: " + api.close());
    }
}
