/*
 * Robolectric shadow of NativeGarvanoSdk that simulates a USB camera, its driver and its secure
 * element in static fields shared by every method and mostly cleared by plugIn. plugIn registers
 * the device on the shadowed UsbManager without permission; grantPermission re-registers it with
 * permission, and like denyPermission it posts the permission broadcast to the main looper.
 * nativeOpenDevice then needs the device to be listed and granted, and it sets mOpen, which set
 * and the secure-element methods check first. Streaming runs sendFrames on its own thread while
 * any type bit is set; reboot, upgrade and rollback detach the device and reattach it later from
 * mDeviceThread.
 */
package com.garvano.usblite.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.garvano.usblite.callback.ILoggerListener;
import com.garvano.usblite.callback.ILoggerLongListener;
import com.garvano.usblite.callback.INativeUpdateListener;
import com.garvano.usblite.callback.IStreamListener;
import com.garvano.usblite.callback.IUpdateListener;
import com.garvano.usblite.param.DeviceLoggerInfo;
import com.garvano.usblite.param.FaceArea;
import com.garvano.usblite.param.GarvanoCameraInfo;
import com.garvano.usblite.param.StreamParam;
import com.garvano.usblite.param.se.AuthSignResult;
import com.garvano.usblite.param.se.ConfigSm3HashValueResult;
import com.garvano.usblite.param.se.CosTypeResult;
import com.garvano.usblite.param.se.DisassemblyStatusResult;
import com.garvano.usblite.param.se.FwRunModeResult;
import com.garvano.usblite.param.se.FwVersionResult;
import com.garvano.usblite.param.se.InspectRequestParamResult;
import com.garvano.usblite.param.se.SNResult;
import com.garvano.usblite.param.se.SdkVersionResult;
import com.garvano.usblite.param.se.TimeStampResult;
import com.garvano.usblite.param.se.UnlockCommandResult;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * STAND-IN for the Aurora 900 camera and its native driver libgarvano_lite.jni.so, which can't be
 * had here. A Robolectric shadow of NativeGarvanoSdk that plays the camera, its driver and its
 * secure element (SE): it keeps the device's state and computes its answers from what it is told.
 * plugIn, unplug, grantPermission and denyPermission do on the USB bus what the camera and the
 * user would.
 */
@Implements(className = "com.garvano.usblite.sdk.NativeGarvanoSdk", isInAndroidSdk = false)
public class ShadowNativeGarvanoSdk {

    public static final String DEVICE_NAME = "/dev/bus/usb/001/002";
    public static final String CAMERA_NAME = "Aurora 900";
    public static final String HIMAX_FW_VERSION = "HX6538-2.1.0";
    public static final int LASER_DEFAULT = 8;
    public static final int LASER_MAX = 15;

    /**
     * error codes
     */
    public static final int ERR_NO_DEVICE = 0x21001;
    public static final int ERR_NO_PERMISSION = 0x21002;
    public static final int ERR_NOT_OPEN = 0x21003;
    public static final int ERR_PARAM = 0x21004;
    public static final int ERR_PACKAGE = 0x21005;
    public static final int ERR_NO_ROLLBACK = 0x21006;
    public static final int ERR_UNLOCK = 0x21007;
    public static final int ERR_NO_CONFIG = 0x21008;

    private static volatile UsbDevice mDevice;
    private static volatile boolean mOpen;
    private static String mSerial;
    /**
     * firmware versions, the running one first; older ones are what a rollback returns to
     */
    private static final Deque<String> mFwVersions = new ConcurrentLinkedDeque<>();
    /**
     * replaces the version text, as a camera with other firmware would report it
     */
    public static volatile String mVersionInfo;
    private static final Map<String, String> mSettings = new HashMap<>();

    private static volatile int mWidth = 640;
    private static volatile int mHeight = 480;
    private static volatile int mStreamTypes;
    private static volatile IStreamListener mStreamListener;
    private static volatile ILoggerLongListener mLogger;
    private static volatile ILoggerListener mIto;
    private static volatile INativeUpdateListener mUpdateListener;
    private static Thread mStreamThread;
    private static Thread mDeviceThread;

    private static final SecureRandom mRandom = new SecureRandom();
    private static byte[] mSignKey;
    private static long mSeClockOffset;
    private static byte[] mSeConfig;

    /**
     * A new camera is plugged in: it shows on the bus, without USB permission for the app.
     */
    public static void plugIn(final String serial) {
        reset();
        mFwVersions.clear();
        mFwVersions.push("AU900-FW-1.2.0");
        mSignKey = new byte[32];
        mRandom.nextBytes(mSignKey);
        UsbDevice device = new UsbDevice.Builder(DEVICE_NAME, 0x3251, 0x1900, 0xEF, 2, 1, "Garvano",
                CAMERA_NAME, "1.0", new UsbConfiguration[0], serial, false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        attach(device, false);
    }

    /**
     * The camera leaves the bus; the system broadcasts ACTION_USB_DEVICE_DETACHED.
     */
    public static void unplug() {
        UsbDevice device = mDevice;
        stopDevice();
        mDevice = null;
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /**
     * The user allows the app to use the camera; the system answers the permission request.
     */
    public static void grantPermission() {
        attach(mDevice, true);
        answerPermission(true);
    }

    /**
     * The user refuses the camera; the system answers the permission request.
     */
    public static void denyPermission() {
        answerPermission(false);
    }

    public static boolean isStreaming() {
        return mStreamTypes != 0;
    }

    public static String setting(String key) {
        synchronized (mSettings) {
            return mSettings.get(key);
        }
    }

    private static void reset() {
        stopDevice();
        if (mDeviceThread != null) {
            mDeviceThread.interrupt();
        }
        mDevice = null;
        mVersionInfo = null;
        mWidth = 640;
        mHeight = 480;
        mStreamListener = null;
        mLogger = null;
        mIto = null;
        mUpdateListener = null;
        mSeClockOffset = 0;
        mSeConfig = null;
    }

    private static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    private static void attach(UsbDevice device, boolean granted) {
        mDevice = device;
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, granted);
    }

    private static void answerPermission(boolean granted) {
        broadcast(new Intent("com.android.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, mDevice)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    private static void broadcast(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        });
    }

    private static void stopDevice() {
        mOpen = false;
        mStreamTypes = 0;
        synchronized (mSettings) {
            mSettings.clear();
        }
    }

    /**
     * The camera drops off the bus and comes back after downMillis, keeping its permission.
     */
    private static void reboot(final long downMillis) {
        final UsbDevice device = mDevice;
        final boolean granted = usbManager().hasPermission(device);
        unplug();
        mDeviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(downMillis);
                } catch (InterruptedException e) {
                    return;
                }
                attach(device, granted);
            }
        });
        mDeviceThread.start();
    }

    private static int set(String key, Object value) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        synchronized (mSettings) {
            mSettings.put(key, String.valueOf(value));
        }
        return 0;
    }

    private static int laserLevel() {
        String level = setting("laser");
        return level == null ? LASER_DEFAULT : Integer.parseInt(level);
    }

    /********************** 设备 ********************/

    @Implementation
    protected static int nativeOpenDevice(GarvanoCameraInfo cameraInfo) {
        UsbDevice device = usbManager().getDeviceList().get(cameraInfo.getName());
        if (device == null) {
            return ERR_NO_DEVICE;
        }
        // the fd under Robolectric is always 0, so the grant itself is checked
        if (!usbManager().hasPermission(device)) {
            return ERR_NO_PERMISSION;
        }
        mSerial = cameraInfo.getSerialNumber();
        mOpen = true;
        return 0;
    }

    @Implementation
    protected static int nativeCloseDevice() {
        stopDevice();
        return 0;
    }

    @Implementation
    protected static int nativeGetCameraParameter(String path) {
        return mOpen ? 0 : ERR_NOT_OPEN;
    }

    @Implementation
    protected static void nativeOpenYT(int param) {
        set("yt", param);
    }

    @Implementation
    protected static int nativeSoftResetDevice() {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        stopDevice();
        mOpen = true;
        return 0;
    }

    @Implementation
    protected static int nativeRebootDevice() {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        reboot(1000);
        return 0;
    }

    @Implementation
    protected static String nativeGetVersionInfo() {
        if (mVersionInfo != null) {
            return mVersionInfo;
        }
        if (!mOpen) {
            return "";
        }
        return String.join("\n", mSerial, mFwVersions.peek(), "HW-1.0", "ISP-1.0", "IR-1.0",
                "RGB-1.0", "LASER-1.0", "SE-1.1.0", "USB3.0", CAMERA_NAME, HIMAX_FW_VERSION);
    }

    @Implementation
    protected static int nativeGetCameraTemp(int type) {
        if (!mOpen) {
            return -1;
        }
        // type 0 is the sensor, 1 the laser; streaming and a stronger laser warm the camera
        return 30 + (isStreaming() ? 6 : 0) + (type == 1 ? laserLevel() : 0);
    }

    @Implementation
    protected static void nativeGetDeviceDebugInfo(DeviceLoggerInfo deviceLoggerInfo) {
        if (mOpen) {
            deviceLoggerInfo.setFwVersion(mFwVersions.peek());
            deviceLoggerInfo.setTemperature(nativeGetCameraTemp(0));
            deviceLoggerInfo.setLaserLevel(laserLevel());
        }
    }

    @Implementation
    protected static int nativeGetDoeStatus() {
        return mOpen ? 0 : ERR_NOT_OPEN;
    }

    /********************** 码流 ********************/

    @Implementation
    protected static int nativeSetStreamParam(StreamParam streamParam) {
        if (streamParam == null || streamParam.getWidth() <= 0 || streamParam.getHeight() <= 0) {
            return ERR_PARAM;
        }
        mWidth = streamParam.getWidth();
        mHeight = streamParam.getHeight();
        return 0;
    }

    @Implementation
    protected static synchronized int nativeStartStream(int type) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        mStreamTypes |= type;
        if (mLogger != null) {
            mLogger.onLogger("stream_start", type);
        }
        if (mStreamThread == null || !mStreamThread.isAlive()) {
            mStreamThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendFrames();
                }
            });
            mStreamThread.start();
        }
        return 0;
    }

    /**
     * The device thread: one frame of each started type every 33 ms, sized by the stream param,
     * two bytes a pixel and three for colour (type 2).
     */
    private static void sendFrames() {
        int index = 0;
        while (mStreamTypes != 0) {
            for (int type = 1; type <= 4; type <<= 1) {
                IStreamListener listener = mStreamListener;
                if ((mStreamTypes & type) != 0 && listener != null) {
                    byte[] frame = new byte[mWidth * mHeight * (type == 2 ? 3 : 2)];
                    frame[0] = (byte) index;
                    listener.onFrame(type, frame, mWidth, mHeight);
                }
            }
            index++;
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Implementation
    protected static int nativeCaptureStop(int type) {
        mStreamTypes &= ~type;
        if (mLogger != null) {
            mLogger.onLogger("stream_stop", type);
        }
        return 0;
    }

    @Implementation
    protected static void nativeSetCallback(IStreamListener listener) {
        mStreamListener = listener;
    }

    @Implementation
    protected static int nativeScanFaceMode() {
        return scanMode("face");
    }

    @Implementation
    protected static int nativeScanCodeMode() {
        return scanMode("code");
    }

    @Implementation
    protected static int nativeScanPalmMode() {
        return scanMode("palm");
    }

    /**
     * A scan mode streams every frame type for that scan.
     */
    private static int scanMode(String mode) {
        int result = set("mode", mode);
        return result != 0 ? result : nativeStartStream(7);
    }

    /********************** 相机设置 ********************/

    @Implementation
    protected static int nativeSetAeMode(int aeMode) {
        return set("ae", aeMode);
    }

    @Implementation
    protected static int nativeSetFaceArea(FaceArea faceArea) {
        return set("faceArea", faceArea);
    }

    @Implementation
    protected static int nativeSetLaserDriver(int level) {
        if (mOpen && (level < 0 || level > LASER_MAX)) {
            // the device refuses the command and raises an ITO event for it
            if (mIto != null) {
                mIto.onLogger("laser_level_out_of_range", ERR_PARAM);
            }
            return ERR_PARAM;
        }
        return set("laser", level);
    }

    @Implementation
    protected static int nativeConfigSet(String key, String value) {
        return set(key, value);
    }

    @Implementation
    protected static int nativeOpenIrAeCheck() {
        return set("irAeCheck", true);
    }

    @Implementation
    protected static int nativeCloseIrAeCheck() {
        return set("irAeCheck", false);
    }

    @Implementation
    protected static int nativeOpenColorSign() {
        return set("colorSign", true);
    }

    @Implementation
    protected static int nativeCloseColorSign() {
        return set("colorSign", false);
    }

    /**
     * Each disparity byte becomes an RGB pixel between the furthest (0) and nearest (255) colour.
     */
    @Implementation
    protected static byte[] nativeDrawDepthMapInColor(int width, int height, int colorNearest,
                                                       int colorFurthest, int saturation, byte[] disparity) {
        if (disparity == null || disparity.length < width * height) {
            return null;
        }
        byte[] image = new byte[width * height * 3];
        for (int i = 0; i < width * height; i++) {
            int d = disparity[i] & 0xFF;
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                int far = (colorFurthest >> shift) & 0xFF;
                int near = (colorNearest >> shift) & 0xFF;
                image[i * 3 + c] = (byte) (far + (near - far) * d / 255);
            }
        }
        return image;
    }

    /********************** 监听 ********************/

    @Implementation
    protected static void nativeSetLoggerListener(ILoggerLongListener listener) {
        mLogger = listener;
    }

    @Implementation
    protected static void nativeSetItoListener(ILoggerListener listener) {
        mIto = listener;
    }

    @Implementation
    protected static void nativeSetUpdateListener(INativeUpdateListener listener) {
        mUpdateListener = listener;
    }

    /********************** 升级回退 ********************/

    /**
     * The camera takes the package, answers the transfer's result to the update listener set after
     * this call, installs the next firmware version and restarts.
     */
    @Implementation
    protected static int nativeUpgrade(String dir, String fileName, IUpdateListener listener) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        final File file = new File(dir, fileName);
        if (!file.isFile() || file.length() == 0) {
            return ERR_PACKAGE;
        }
        mUpdateListener = null;
        mDeviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500 + file.length() / 1024);
                    while (mUpdateListener == null) {
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                String current = mFwVersions.peek();
                int dot = current.lastIndexOf('.') + 1;
                mFwVersions.push(current.substring(0, dot) + (Integer.parseInt(current.substring(dot)) + 1));
                mUpdateListener.onUpdateResult(0);
                reboot(2000);
            }
        });
        mDeviceThread.start();
        return 0;
    }

    /**
     * The camera returns to the firmware it ran before its last upgrade and restarts.
     */
    @Implementation
    protected static int nativeVersionRollback() {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        if (mFwVersions.size() < 2) {
            return ERR_NO_ROLLBACK;
        }
        mFwVersions.pop();
        reboot(2000);
        return 0;
    }

    /********************** 安全芯片 ********************/

    private static String seSerial() {
        return "SE" + mSerial;
    }

    private static long seTime() {
        return System.currentTimeMillis() / 1000 + mSeClockOffset;
    }

    @Implementation
    protected static int nativeGetSeSerialNumber(SNResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setSerialNumber(seSerial());
        return 0;
    }

    @Implementation
    protected static int nativeGetSeSdkVersion(SdkVersionResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setSdkVersion("SE-SDK-2.0.1");
        return 0;
    }

    @Implementation
    protected static int nativeGetSeCosType(CosTypeResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setCosType("COS-V3");
        return 0;
    }

    @Implementation
    protected static int nativeGetSeFwVersion(FwVersionResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setFwVersion("SE-1.1.0");
        return 0;
    }

    /**
     * run mode 1: application
     */
    @Implementation
    protected static int nativeGetSeFwRunMode(FwRunModeResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setRunMode(1);
        return 0;
    }

    /**
     * status 0: the case was never opened
     */
    @Implementation
    protected static int nativeGetDisassemblyStatus(DisassemblyStatusResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setStatus(0);
        return 0;
    }

    @Implementation
    protected static int nativeGetSeCurrentTimeStamp(TimeStampResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setTimeStamp(seTime());
        return 0;
    }

    @Implementation
    protected static int nativeSetSeTimeStamp(long timestamp) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        mSeClockOffset = timestamp - System.currentTimeMillis() / 1000;
        return 0;
    }

    /**
     * A fresh challenge for the maker's server, which alone can answer it with an unlock code.
     */
    @Implementation
    protected static int nativeGetUnlockCommand(UnlockCommandResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        byte[] command = new byte[16];
        mRandom.nextBytes(command);
        result.setCommand(command);
        return 0;
    }

    /**
     * The code would be checked against a key only the maker's server holds: every code is refused.
     */
    @Implementation
    protected static int nativeUnlockSe(byte[] src, int srcLength) {
        return mOpen ? ERR_UNLOCK : ERR_NOT_OPEN;
    }

    @Implementation
    protected static int nativeWriteSeConfig(byte[] src, int srcLength) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        mSeConfig = Arrays.copyOf(src, srcLength);
        return 0;
    }

    @Implementation
    protected static int nativeGetConfigSm3HashValue(ConfigSm3HashValueResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        if (mSeConfig == null) {
            return ERR_NO_CONFIG;
        }
        SM3Digest digest = new SM3Digest();
        digest.update(mSeConfig, 0, mSeConfig.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        result.setHashValue(hash);
        return 0;
    }

    @Implementation
    protected static int nativeGetInspectRequestParam(InspectRequestParamResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        result.setRequestParam((seSerial() + ":" + seTime()).getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    /**
     * HMAC-SM3 of the input with this camera's own key.
     */
    @Implementation
    protected static int nativeComputePartAuthSign(byte[] src, int srcLength, AuthSignResult result) {
        if (!mOpen) {
            return ERR_NOT_OPEN;
        }
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(mSignKey));
        mac.update(src, 0, srcLength);
        byte[] sign = new byte[mac.getMacSize()];
        mac.doFinal(sign, 0);
        result.setSign(sign);
        return 0;
    }
}
