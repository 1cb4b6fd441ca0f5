/*
 * Covers the open path case by case: no camera, a context that is not an Activity, a main-thread
 * open waiting for the user's answer, a refusal, and a worker-thread open blocked on the
 * permission broadcast. It then covers streaming, closing and unplugging. The events recorded by
 * the base listener show what the API reported and in which order.
 */
package com.garvano.usblite.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.garvano.usblite.callback.IStreamListener;
import com.garvano.usblite.param.StreamParam;
import com.garvano.usblite.stub.ShadowNativeGarvanoSdk;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenCloseStreamTest extends CameraTestBase {

    @Test
    public void openAttachesOpensAndReadsSerialFromDevice() {
        openGranted();

        // Attach comes before the open result, and the serial number is read from the device.
        assertEquals(Arrays.asList("attach", "open:0"), events);
        assertEquals(SERIAL, api.getSerialNumber());
    }

    @Test
    public void openWithoutCameraOrWithWrongContextReportsNoOpen() {
        ShadowNativeGarvanoSdk.unplug();
        // idleMain lets the API see the unplug first; open then reports only a detach, with no
        // open result.
        idleMain();
        api.open(activity, listener);
        assertEquals(Arrays.asList("detach"), events);

        events.clear();
        ShadowNativeGarvanoSdk.plugIn(SERIAL);
        // A ContextWrapper around the Activity gets no callback at all, not even attach.
        api.open(new ContextWrapper(activity), listener);
        idleMain();
        assertTrue(events.isEmpty());
    }

    @Test
    public void openFromMainThreadAsksThenOpensOnUsersAnswer() {
        api.open(activity, listener);
        // Five seconds of looper time pass with no answer and no event, so nothing times out
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.isEmpty());

        ShadowNativeGarvanoSdk.grantPermission();
        idleMain();
        assertEquals(Arrays.asList("attach", "open:0"), events);

        // open while open answers success at once
        api.open(activity, listener);
        assertEquals(Arrays.asList("attach", "open:0", "open:0"), events);
    }

    @Test
    public void openRefusedWithoutPermissionReportsDeviceCode() {
        api.open(activity, listener);
        ShadowNativeGarvanoSdk.denyPermission();
        idleMain();

        // A refusal still reports attach first, then the refusal code as the open result.
        assertEquals(Arrays.asList("attach", "open:" + ShadowNativeGarvanoSdk.ERR_NO_PERMISSION), events);
        assertEquals("相机未open，无法获知序列号!", api.getSerialNumber());
    }

    @Test
    public void openFromWorkerThreadWaitsForPermissionBroadcast() throws Exception {
        Thread worker = new Thread(() -> api.open(activity, listener));
        long start = System.currentTimeMillis();
        worker.start();
        // TIMED_WAITING shows the worker blocked in a timed wait for the permission answer before
        // it is granted.
        assertTrue(idleUntil(() -> worker.getState() == Thread.State.TIMED_WAITING, 2000));

        ShadowNativeGarvanoSdk.grantPermission();
        assertTrue(idleUntil(() -> events.contains("open:0"), 3000));
        // Finishing within 4 s shows that the broadcast ended the wait, not its time limit.
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals(Arrays.asList("attach", "open:0"), events);
    }

    @Test
    public void streamDeliversSizedFramesUntilStopped() throws Exception {
        openGranted();
        List<String> frames = new CopyOnWriteArrayList<>();
        StreamParam param = new StreamParam();
        param.setWidth(320);
        param.setHeight(240);
        assertEquals(0, api.setStreamParam(param));
        api.setStreamListener(new IStreamListener() {
            @Override
            public void onFrame(int type, byte[] data, int width, int height) {
                frames.add(type + ":" + width + "x" + height + ":" + data.length);
            }
        });

        assertEquals(0, api.startStream(1));
        assertTrue(idleUntil(() -> frames.size() >= 3, 2000));
        // Frames carry the size set above at two bytes per pixel: 320*240*2 = 153600 bytes.
        assertEquals("1:320x240:" + 320 * 240 * 2, frames.get(0));

        assertEquals(0, api.stopStream(1));
        // The pause lets any frame already in flight land, so a count that holds steady over the
        // next 200 ms shows delivery stopped.
        Thread.sleep(100);
        int count = frames.size();
        Thread.sleep(200);
        assertEquals(count, frames.size());
    }

    @Test
    public void closeStopsStreamAndClosingTwiceReturnsZero() {
        openGranted();
        api.startStream(1);
        assertTrue(ShadowNativeGarvanoSdk.isStreaming());

        assertEquals(0, api.close());
        assertFalse(ShadowNativeGarvanoSdk.isStreaming());
        // Closing an already closed API still answers 0.
        assertEquals(0, api.close());
        assertEquals("相机未open，无法获知固件版本号!", api.getCameraFwVersion());
    }

    @Test
    public void unplugClosesOpenApi() {
        openGranted();
        assertEquals(SERIAL, api.getSerialNumber());

        ShadowNativeGarvanoSdk.unplug();
        idleMain();

        // The unplug alone closes the API, so the serial lookup falls back and a later close still
        // answers 0.
        assertEquals("相机未open，无法获知序列号!", api.getSerialNumber());
        assertEquals(0, api.close());
    }
}
