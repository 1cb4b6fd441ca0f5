/*
 * Checks under Robolectric, with a camera plugged in, that API calls reach the device and come
 * back. Scan modes and settings show up in the recorded device settings, and a refused value
 * raises an error event. Resets either restore defaults or drop the camera off USB. Version
 * getters fall back to fixed messages, and depth files and color maps round-trip. Most tests open
 * through openGranted; closeApi resets the state between tests.
 */
package com.garvano.usblite.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.garvano.usblite.constant.AEMode;
import com.garvano.usblite.param.DeviceLoggerInfo;
import com.garvano.usblite.param.FaceArea;
import com.garvano.usblite.stub.ShadowNativeGarvanoSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraControlTest extends CameraTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * DeviceLoggerInfo has no getters, so the tests match on its toString text, e.g.
     * "laserLevel=3".
     */
    private static String debugInfo(GarvanoSdkApi api) {
        DeviceLoggerInfo info = new DeviceLoggerInfo();
        api.getDeviceDebugInfo(info);
        return info.toString();
    }

    @Test
    public void scanModesSwitchTheDeviceAndCloseStopsTheStream() {
        openGranted();

        assertEquals(0, api.setScanFaceMode());
        assertEquals("face", ShadowNativeGarvanoSdk.setting("mode"));
        // Choosing a scan mode also starts streaming, which close has to stop.
        assertTrue(ShadowNativeGarvanoSdk.isStreaming());
        assertEquals(0, api.setScanCodeMode());
        assertEquals("code", ShadowNativeGarvanoSdk.setting("mode"));
        assertEquals(0, api.setScanPalmMode());
        assertEquals("palm", ShadowNativeGarvanoSdk.setting("mode"));

        api.close();
        assertFalse(ShadowNativeGarvanoSdk.isStreaming());
    }

    @Test
    public void settingsReachTheDevice() {
        openGranted();

        assertEquals(0, api.setLaserDriver(3));
        // The new level is read back from the device's debug info, not from the setter's return
        // value.
        assertTrue(debugInfo(api).contains("laserLevel=3"));
        assertEquals(0, api.setFaceAEMode(AEMode.FACE));
        // AEMode.FACE reaches the device as its ordinal, so the recorded setting is "1".
        assertEquals("1", ShadowNativeGarvanoSdk.setting("ae"));
        assertEquals(0, api.setFaceArea(new FaceArea(10, 20, 110, 140)));
        assertEquals("10,20,110,140", ShadowNativeGarvanoSdk.setting("faceArea"));
        // openYt returns nothing, so its effect is checked only through the recorded setting.
        api.openYt(0);
        assertEquals("0", ShadowNativeGarvanoSdk.setting("yt"));
        assertEquals(0, api.configSet("exposure", "120"));
        assertEquals("120", ShadowNativeGarvanoSdk.setting("exposure"));
        assertEquals(0, api.openIrAeCheck());
        assertEquals("true", ShadowNativeGarvanoSdk.setting("irAeCheck"));
        assertEquals(0, api.closeIrAeCheck());
        assertEquals("false", ShadowNativeGarvanoSdk.setting("irAeCheck"));
        assertEquals(0, api.openColorSign());
        assertEquals("true", ShadowNativeGarvanoSdk.setting("colorSign"));
        assertEquals(0, api.closeColorSign());
        assertEquals("false", ShadowNativeGarvanoSdk.setting("colorSign"));
    }

    @Test
    public void refusedLaserLevelRaisesErrorEvent() {
        openGranted();

        // One above LASER_MAX is refused with ERR_PARAM. The refusal also reaches onErrorEvent,
        // after attach and open, and the level is left at LASER_DEFAULT.
        assertEquals(ShadowNativeGarvanoSdk.ERR_PARAM, api.setLaserDriver(ShadowNativeGarvanoSdk.LASER_MAX + 1));
        assertEquals(Arrays.asList("attach", "open:0", "laser_level_out_of_range:" + ShadowNativeGarvanoSdk.ERR_PARAM), events);
        assertTrue(debugInfo(api).contains("laserLevel=" + ShadowNativeGarvanoSdk.LASER_DEFAULT));
    }

    @Test
    public void softResetRestoresDefaults() {
        openGranted();
        api.setLaserDriver(3);
        api.startStream(1);

        // A soft reset drops the level of 3 back to LASER_DEFAULT and ends the stream started
        // above.
        assertEquals(0, api.softResetDevice());
        assertTrue(debugInfo(api).contains("laserLevel=" + ShadowNativeGarvanoSdk.LASER_DEFAULT));
        assertFalse(ShadowNativeGarvanoSdk.isStreaming());
    }

    @Test
    public void hardResetRebootsAnOpenCameraOnly() throws Exception {
        // Without an open camera the call answers the fixed code 135180, and the device stays on
        // the USB list.
        assertEquals(135180, api.hardResetDevice());
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        assertEquals(1, usbManager.getDeviceList().size());

        openGranted();
        AtomicInteger result = new AtomicInteger(-1);
        // The reset runs on its own thread because it blocks until the detach, which this thread
        // lets through by driving the main looper in idleUntil.
        Thread worker = new Thread(() -> result.set(api.hardResetDevice()));
        worker.start();
        // the camera drops off the bus; the detach ends the wait well before 6 s
        assertTrue(idleUntil(() -> !worker.isAlive(), 3000));
        assertEquals(0, result.get());
        assertEquals("相机未open，无法获知序列号!", api.getSerialNumber());

        // Waits for the camera to reappear; the second open then reports success straight after
        // the call, with no new grant.
        assertTrue(idleUntil(() -> usbManager.getDeviceList().size() == 1, 3000));
        api.open(activity, listener);
        assertEquals("open:0", events.get(events.size() - 1));
    }

    @Test
    public void informationComesFromTheDevice() {
        openGranted();

        assertEquals(SERIAL, api.getSerialNumber());
        assertEquals("AU900-FW-1.2.0", api.getCameraFwVersion());
        assertEquals(ShadowNativeGarvanoSdk.CAMERA_NAME, api.getCameraName());
        assertEquals(ShadowNativeGarvanoSdk.HIMAX_FW_VERSION, api.getHimaxFwVersion());
        assertTrue(api.getSupportInfo().contains("深度图有效范围：0.3m——1.0m"));
        assertEquals("1.0.8", api.getCameraSDKVersion());
        api.setLaserDriver(10);
        // With laser level 10, temperature type 1 reads exactly 10 above type 0.
        assertEquals(api.getCameraTemp(0) + 10, api.getCameraTemp(1));
        assertEquals("DeviceLoggerInfo{fwVersion=AU900-FW-1.2.0, temperature=" + api.getCameraTemp(0)
                + ", laserLevel=10, doeStatus=0}", debugInfo(api));
    }

    @Test
    public void versionTextFallbacks() {
        assertEquals("相机未open，无法获知相机支持信息!", api.getSupportInfo());
        assertEquals("相机未open，无法获知相机名称!", api.getCameraName());
        assertEquals("相机未open，无法获知固件版本号!", api.getHimaxFwVersion());

        // With only three version lines, every version getter falls back to its message without
        // the not-open prefix.
        ShadowNativeGarvanoSdk.mVersionInfo = "SN1\nFW1\nHW1";
        openGranted();
        assertEquals("无法获知序列号!", api.getSerialNumber());
        assertEquals("无法获知固件版本号!", api.getCameraFwVersion());
        assertEquals("无法获知相机名称!", api.getCameraName());
        assertEquals("无法获知固件版本号!", api.getHimaxFwVersion());

        // the text is read once an open: five lines give serial and firmware, no name or Himax version
        api.close();
        ShadowNativeGarvanoSdk.mVersionInfo = "SN1\nFW1\nHW1\nISP1\nIR1";
        api.open(activity, listener);
        assertEquals("SN1", api.getSerialNumber());
        assertEquals("FW1", api.getCameraFwVersion());
        assertEquals("无法获知相机名称!", api.getCameraName());
        assertEquals("无法获知固件版本号!", api.getHimaxFwVersion());
    }

    @Test
    public void depthMapsRoundTripAndDrawInColor() throws Exception {
        String path = new File(folder.getRoot(), "depth.raw").getPath();
        // A 4 by 3 by 2 map is 24 bytes; i*7 wraps past 127, e.g. 21*7 = 147 is stored as -109.
        byte[] depth = new byte[4 * 3 * 2];
        for (int i = 0; i < depth.length; i++) {
            depth[i] = (byte) (i * 7);
        }
        api.saveDepth(path, 4, 3, depth);
        assertArrayEquals(depth, api.readDepth(path, 4, 3));
        // A file that does not exist yields null rather than an exception.
        assertNull(api.readDepth(new File(folder.getRoot(), "missing.raw").getPath(), 4, 3));

        // Disparity 255 gives the nearest color (red) and 0 gives the furthest (blue). 51 gives
        // (51, 0, 204), which is 0.2 of red plus 0.8 of blue, since 51/255 = 0.2. Each pixel takes
        // three bytes.
        byte[] image = api.drawDepthMapInColor(3, 1, 0xFF0000, 0x0000FF, 100, new byte[]{(byte) 255, 0, (byte) 51});
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, 0, 0, (byte) 255, 51, 0, (byte) 204}, image);
    }
}
