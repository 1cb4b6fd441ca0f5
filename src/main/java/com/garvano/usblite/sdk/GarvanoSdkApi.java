/*
 * Drives a USB camera for an Android app through one process-wide instance that wraps
 * NativeGarvanoSdk. open() finds the camera by USB product id and gets USB permission in one of
 * three ways: at once, later through the shared broadcast receiver, or by a bounded wait on a
 * worker thread. It then passes the connection's file descriptor to native code and records
 * success in mIsNowOpen. Most other calls pass through to native code and return its codes, while
 * close() undoes open step by step. Firmware upgrade and rollback run on their own threads, report
 * progress by polling, wait for the camera to come back, and leave it closed.
 */
package com.garvano.usblite.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.garvano.usblite.callback.IDelay;
import com.garvano.usblite.callback.IDeviceListener;
import com.garvano.usblite.callback.ILoggerListener;
import com.garvano.usblite.callback.ILoggerLongListener;
import com.garvano.usblite.callback.INativeUpdateListener;
import com.garvano.usblite.callback.IPsensorListener;
import com.garvano.usblite.callback.IRollBackListener;
import com.garvano.usblite.callback.IStreamListener;
import com.garvano.usblite.callback.IUpdateListener;
import com.garvano.usblite.constant.AEMode;
import com.garvano.usblite.param.GarvanoCameraInfo;
import com.garvano.usblite.param.DeviceLoggerInfo;
import com.garvano.usblite.param.FaceArea;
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
import com.garvano.usblite.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Single entry point for the camera. It tracks open, streaming, upgrade and rollback state in
 * fields, and it forwards every device call to NativeGarvanoSdk. The one instance lives for the
 * whole process, so its state outlives any Activity that called open().
 */
public class GarvanoSdkApi {

    /**
     * Tag
     */
    private static final String TAG = "garvano_usblite_sdk_java";

    /**
     * aurora 900 product id
     */
    private static final int AURORA_900_PID = 0x1900;

    /**
     * aurora 900 vendor id
     */
    private static final int AURORA_900_VID = 0x3251;

    /**
     * required permission passCode
     */
    private static final int PERMISSION_PASS_CODE = 10;

    /**
     * camera parameter
     */
    private static final int FRAME_NONE = 0x00;
    private static final int FRAME_RAW = 0x01;
    private static final int FRAME_RGB = 0x02;

    /**
     * just one instance for whole sdk
     */
    private static final GarvanoSdkApi api = new GarvanoSdkApi();

    /**
     * The instance is built in a static initializer, so the native library loads the first time
     * the class is used; a missing library surfaces there as an UnsatisfiedLinkError.
     */
    private GarvanoSdkApi() {
        System.loadLibrary("garvano_lite.jni");
    }

    /**
     * Returns the same instance on each call, so state such as mIsNowOpen and the registered
     * receiver is shared by every caller in the process.
     */
    public static GarvanoSdkApi getApi() {
        return api;
    }

    /**
     * Whether the device is open
     */
    private volatile boolean mIsNowOpen = false;

    /**
     * Upgrade processing
     */
    private volatile boolean mIsNowUpgrade;
    private UpgradeThread mUpThread;

    /**
     * Processing of fallback
     */
    private volatile boolean mIsNowRollBack;
    private RollBackThread mRollThread;

    /**
     * Strings used to broadcast and filter specific events
     */
    private final String ACTION_ANDROID_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    /**
     * The filter lists six actions, but usbReceiver acts only on the permission action and device
     * detach; the rest reach its default branch and do nothing.
     */
    private String[] mActionArray = new String[]{
            UsbManager.ACTION_USB_DEVICE_ATTACHED,
            UsbManager.ACTION_USB_DEVICE_DETACHED,
            UsbManager.ACTION_USB_ACCESSORY_ATTACHED,
            UsbManager.ACTION_USB_ACCESSORY_DETACHED,
            Intent.ACTION_BATTERY_CHANGED,
            ACTION_ANDROID_USB_PERMISSION
    };

    /**
     * usb parameter
     */
    private WeakReference<Context> mWeakRef;
    /**
     * Set only once, from the first valid context passed to open, and reduced to the application
     * context; register and unregister both use it, so the receiver does not depend on any
     * Activity.
     */
    private Context mContext = null;
    private PendingIntent mPendingIntent;
    private UsbManager mUsbManager;
    private UsbDeviceConnection mConnection;
    /**
     * Keeps the receiver from being registered twice; close clears it through
     * unRegisterUsbReceiver, and the next open registers again.
     */
    private boolean mHasRegister;

    /**
     * callback listener
     */
    private IDeviceListener mIDeviceListener;
    private IStreamListener mStreamListener;
    /**
     * Only logs; events with an empty name are dropped. It is installed by setStreamListener
     * whenever a non-null stream listener is set.
     */
    private ILoggerLongListener mILoggerListener = new ILoggerLongListener() {
        @Override
        public void onLogger(final String event, final long resultCode) {
            if (TextUtils.isEmpty(event)) {
                return;
            }
            LogUtil.d(TAG, " event " + event + " resultCode " + resultCode);
        }

    };
    /**
     * Reads mIDeviceListener when each event arrives, so after a later open replaces the listener,
     * events go to the new one; empty events are still forwarded before the empty check drops the
     * log line.
     */
    private ILoggerListener mITOListener = new ILoggerListener() {
        @Override
        public void onLogger(final String event, final int resultCode) {
            if (mIDeviceListener != null) {
                mIDeviceListener.onErrorEvent(event, resultCode);
            }
            if (TextUtils.isEmpty(event)) {
                return;
            }
            LogUtil.d(TAG, " event " + event + " resultCode " + resultCode);
        }

    };

    /**
     * 当前相机是否有图流帧输出
     */
    private boolean mIsNowStreaming;

    /**
     * 升级流程锁
     */
    public volatile static boolean transfering = false;

    /**
     * One receiver serves three roles. It releases the child-thread permission wait in
     * enumDeviceDelay, runs the open that the main thread left waiting for the user's answer, and
     * it closes the device when the camera is unplugged.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_ANDROID_USB_PERMISSION:
                    LogUtil.d(TAG, "------ACTION_ANDROID_USB_PERMISSION------" + intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                    // The latch is released only on a grant; on a denial the child thread in
                    // enumDeviceDelay waits out its full 5000 ms before going on.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                    }
                    // The open waiting on the main thread goes on with either answer.
                    if (mPermissionOpen != null) {
                        // The field is cleared before the open runs, so a second permission
                        // broadcast cannot run the same open again.
                        Runnable permissionOpen = mPermissionOpen;
                        mPermissionOpen = null;
                        permissionOpen.run();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    //Automatic shutdown procedure when device is removed
                    if (!isAurora900Device()) {
                        if (mIsNowOpen) {
                            LogUtil.d(TAG, "garvano camera is detached!");
                            GarvanoSdkApi.this.close();
                            // Clearing this flag ends the wait loop in hardResetDevice; it happens
                            // only when the device was open, because it sits inside that check.
                            mHardResetFlag = false;
                        }
                    }
                    LogUtil.d(TAG, "-------recv broadcast DETACHED-------");
                default:
                    break;
            }
        }

    };

    /**
     * 打开相机，同时设置相机状态和系统信息回调
     *
     * @param iDeviceListener 事件回调
     **/
    public void open(Context context, final IDeviceListener iDeviceListener) {
        // Only an Activity or an Application passes; any other context, such as a Service, makes
        // open return with no callback at all.
        if (!checkContextType(context)) {
            LogUtil.e(TAG, "this context is not instance of activity or application context !");
            return;
        }
        // The listener is stored before the early return below, so calling open on an already open
        // device still swaps in the listener that mITOListener forwards errors to.
        mIDeviceListener = iDeviceListener;
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }

        mWeakRef = new WeakReference<Context>(context);
        // When already open, the caller gets onOpenResult(0) at once and no USB or native work is
        // done.
        if (mIsNowOpen) {
            if (iDeviceListener != null) {
                iDeviceListener.onOpenResult(0);
            }
            return;
        }

        // A missing storage or camera permission is only logged; open goes on and native code may
        // fail later.
        if (ContextCompat.checkSelfPermission(mWeakRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mWeakRef.get(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mWeakRef.get(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e(TAG, "------nativeOpenDevice: ------no permission");
        }

        // Both objects are created on the first open and kept for the rest of the process; they
        // are set together, so checking both being null is enough.
        if (mPendingIntent == null && mUsbManager == null) {
            // The system adds the permission extras to this intent, so it must be mutable, and
            // from Android 14 a mutable one must name its package.
            mPendingIntent = PendingIntent.getBroadcast(mWeakRef.get(), 0,
                    new Intent(ACTION_ANDROID_USB_PERMISSION).setPackage(mWeakRef.get().getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            mUsbManager = (UsbManager) mWeakRef.get().getSystemService(Context.USB_SERVICE);
        }
        //注册ACTION_ANDROID_USB_PERMISSION，ACTION_USB_DEVICE_DETACHED广播事件
        registerUsbReceiver(mWeakRef.get(), mActionArray);

        // Checks the product id only, and reports onDetach when no such device is listed.
        if (!isAurora900Device()) {
            LogUtil.e(TAG, "------nativeOpenDevice: ------device detached");
            if (iDeviceListener != null) {
                iDeviceListener.onDetach();
            }
            mIsNowOpen = false;
            return;
        }
        // processOpen may run synchronously, on the main thread once the user answers the
        // permission request, or after up to 5 s on a worker thread. Which one depends on the
        // calling thread and on whether permission is already held.
        enumDeviceDelay(new IDelay<GarvanoCameraInfo>() {
            @Override
            public void call(GarvanoCameraInfo cameraInfo) {
                processOpen(iDeviceListener, cameraInfo);
            }
        });

    }

    /**
     * open后续流程
     *
     * @param iDeviceListener
     * @param cameraInfo
     */
    private void processOpen(IDeviceListener iDeviceListener, GarvanoCameraInfo cameraInfo) {
        // A null camera info is handled like a missing device: onDetach is sent and the open flag
        // stays false.
        if (cameraInfo == null) {
            LogUtil.e(TAG, "------nativeOpenDevice: ------device detached");
            if (iDeviceListener != null) {
                iDeviceListener.onDetach();
            }
            mIsNowOpen = false;
            return;
        }

        if (iDeviceListener != null) {
            iDeviceListener.onAttach();
        }

        LogUtil.e(TAG, "------nativeOpenDevice: ------start");
        // YT mode and native logging are switched on after the open call whatever its result; the
        // result alone decides the path below.
        int result = NativeGarvanoSdk.nativeOpenDevice(cameraInfo);
        NativeGarvanoSdk.nativeOpenYT(1);
        NativeGarvanoSdk.nativeOpenLog(true);
        LogUtil.e(TAG, "------nativeOpenDevice: " + Integer.toHexString(result) + "------");

        // On failure the USB connection from createCameraInfo is closed and mIsNowOpen stays
        // false, so close() would return early.
        if (result != 0) {
            if (mConnection != null) {
                mConnection.close();
            }
            if (iDeviceListener != null) {
                iDeviceListener.onOpenResult(result);
            }
            return;
        }

        LogUtil.e(TAG, "----------nativeGetCameraParameter: -------start");
        // If the parameter read fails, mIsNowOpen is set true first so close() gets past its early
        // return and really shuts the native device, the receiver and the connection.
        result = NativeGarvanoSdk.nativeGetCameraParameter("");
        if (result != 0) {
            if (iDeviceListener != null) {
                iDeviceListener.onOpenResult(result);
            }

            mIsNowOpen = true;
            this.close();

            return;
        }
        // The flag is set before the callback, so a listener that calls getSerialNumber or
        // startStream from onOpenResult already sees the device as open.
        mIsNowOpen = true;
        if (iDeviceListener != null) {
            iDeviceListener.onOpenResult(result);
        }

        LogUtil.e(TAG, "----------nativeGetCameraParameter: " + Integer.toHexString(result));

        // Debug info is gathered once per successful open, into a fresh object that is only
        // written to the log.
        DeviceLoggerInfo deviceLoggerInfo = new DeviceLoggerInfo();
        getDeviceDebugInfo(deviceLoggerInfo);

        // The error listener is installed last, only on a successful open; failed opens never
        // forward native error events.
        setItoListener();
    }

    /**
     * Passes the parameters straight to native code with no check that the device is open.
     */
    public synchronized int setStreamParam(StreamParam streamParam) {
        LogUtil.e(TAG, "----------setStreamParam: -------start");
        int result = NativeGarvanoSdk.nativeSetStreamParam(streamParam);

        LogUtil.e(TAG, "----------setStreamParam: " + result);
        return result;
    }

    /**
     * 开始出指定帧
     *
     * @param type 帧类型
     **/
    public synchronized int startStream(int type) {
        LogUtil.e(TAG, "----------nativeStartStream: -------start");
        int result = NativeGarvanoSdk.nativeStartStream(type);
        LogUtil.e(TAG, "----------nativeStartStream: " + result);

        // The stream is marked active whatever the native call reported. This makes close() always
        // issue stopStream for it.
        this.mIsNowStreaming = true;
        return result;
    }

    /**
     * 停止出指定帧
     *
     * @param type 帧类型
     **/
    public synchronized int stopStream(int type) {

        LogUtil.e(TAG, "----------stopStream: -------start");
        // Does not clear mIsNowStreaming; only close() resets that flag, after its own stopStream
        // call.
        int result = NativeGarvanoSdk.nativeCaptureStop(type);
        LogUtil.e(TAG, "----------stopStream: " + result);

        return result;
    }

    /**
     * 设置流监听
     *
     * @param listener 码流回调监听
     **/
    public synchronized int setStreamListener(IStreamListener listener) {
        // A non-null listener first installs the logger listener, and a null one skips that, so
        // close() and hardResetDevice detach streaming without touching logging.
        if (listener != null) {
            setLoggerListener();
        }
        this.mStreamListener = listener;
        // Native code receives the listener even when it is null; raw capture is registered only
        // for a non-null listener.
        NativeGarvanoSdk.nativeSetCallback(mStreamListener);

        if (mStreamListener != null) {
            NativeGarvanoSdk.nativeRegisterRawCapture();
        }
        return 0;
    }

    /**
     * 关闭相机
     **/
    public synchronized int close() {
        LogUtil.e(TAG, "----------nativeCloseDevice: -----------start");
        // Returns 0 with no native call when the device is not open, so close() can be called
        // again after a detach has already closed it.
        if (!mIsNowOpen) {
            int result = 0;
            LogUtil.e(TAG, "----------nativeCloseDevice 设备已经关闭过 : " + Integer.toHexString(result));
            return result;
        }

        //再使用SDK强制关闭拍照
        if (mIsNowStreaming) {
            // close passes type 7 to stopStream whenever startStream or a scan mode has marked the
            // stream active.
            stopStream(7);
            this.mIsNowStreaming = false;
        }

        // Dropping the cached version lines makes the next open read them again from the device.
        if (mVersionArray != null && mVersionArray.length > 0) {
            mVersionArray = null;
        }

        // The stream callback is detached before the native close so no frames are delivered
        // during shutdown.
        setStreamListener(null);

        int result = NativeGarvanoSdk.nativeCloseDevice();
        // Once the receiver is removed, detach broadcasts no longer call close; the next open
        // registers it again.
        unRegisterUsbReceiver(mWeakRef.get());
        // Closing the connection releases the file descriptor that was passed to native code in
        // createCameraInfo.
        if (mConnection != null) {
            mConnection.close();
        }
        mIsNowOpen = false;
        LogUtil.e(TAG, "----------nativeCloseDevice: " + Integer.toHexString(result));
        return result;
    }

    /**
     * 设置PSensor回调
     *
     * @param listener 回调监听
     **/
    public void setPSensorListener(IPsensorListener listener) {
    }

    /**
     * 软重启
     **/
    public synchronized int softResetDevice() {
        LogUtil.e(TAG, "----------nativeSoftResetDevice: -----------start");
        // Passes straight to native code with no open check; no state flag changes.
        int result = NativeGarvanoSdk.nativeSoftResetDevice();
        LogUtil.e(TAG, "----------nativeSoftResetDevice: " + result);
        return result;
    }

    /**
     * Static and volatile because hardResetDevice spins on it in one thread while usbReceiver
     * clears it in another.
     */
    private static volatile boolean mHardResetFlag;

    /**
     * 硬重启
     **/
    public int hardResetDevice() {
        LogUtil.e(TAG, "-------hardResetDevice：-------start");
        // When the device is not open, this returns the fixed code 135180 without calling native
        // code.
        if (!mIsNowOpen) {
            int result = 135180;
            LogUtil.e(TAG, "-------hardResetDevice：" + Integer.toHexString(result));
            return result;
        }
        setStreamListener(null);

        // The flag is set before the reboot call, so a detach broadcast that arrives during the
        // reboot can clear it.
        mHardResetFlag = true;
        int result = NativeGarvanoSdk.nativeRebootDevice();

        // The loop spins without sleeping until the detach clears the flag or 6000 ms pass.
        // hardResetDevice is not synchronized, so close() can take the lock from the receiver
        // meanwhile. Called on the main thread, the receiver cannot run until this returns, so the
        // wait lasts the full 6000 ms.
        final long startTime = System.currentTimeMillis();

        //此处可选择关闭相机 && 释放资源
        while (true == mHardResetFlag) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 6000) {
                break;
            }
        }
        // The native reboot result is returned whether or not a detach was seen within the wait.
        LogUtil.e(TAG, "-------hardResetDevice：" + Integer.toHexString(result));
        return result;
    }

    /**
     * 设置ae模式
     **/
    public synchronized int setFaceAEMode(AEMode aeMode) {
        LogUtil.e(TAG, "-------nativeSetAeMode：-------start");
        // The enum's ordinal is what native code receives, so reordering the AEMode constants
        // changes the value sent to the device.
        int result = NativeGarvanoSdk.nativeSetAeMode(aeMode.ordinal());
        LogUtil.e(TAG, "-------nativeSetAeMode：" + result);

        return result;
    }

    /**
     * 设置面部区域
     *
     * @param faceArea 面部区域参数
     **/
    public synchronized int setFaceArea(FaceArea faceArea) {
        LogUtil.e(TAG, "-------nativeSetFaceArea：-------start");
        // Passes the area straight to native code with no open check.
        int result = NativeGarvanoSdk.nativeSetFaceArea(faceArea);
        LogUtil.e(TAG, "-------nativeSetFaceArea：" + result);

        return result;
    }

    /**
     * 缓存的版本信息
     */
    private String[] mVersionArray;

    /**
     * 获取相机支持信息
     */
    public synchronized String getSupportInfo() {
        // When the device is closed this drops the version cache and returns a message. When it is
        // open the text returned is fixed and the device is not queried.
        if (!mIsNowOpen) {
            mVersionArray = null;
            return "相机未open，无法获知相机支持信息!";
        }

        LogUtil.e(TAG, "-------getSupportInfo：-------start");
        LogUtil.e(TAG, "-------getSupportInfo：" + (mVersionArray == null ? "false" : "true"));
        return "是否支持三图同出：true" + "\n" +
                "是否支持扫码模式：true" + "\n" +
                "是否支持设备常开(7x24小时): true" + "\n" +
                "深度图有效范围：0.3m——1.0m";
    }

    /**
     * 获取相机序列号
     **/
    public synchronized String getSerialNumber() {
        if (!mIsNowOpen) {
            mVersionArray = null;
            return "相机未open，无法获知序列号!";
        }

        LogUtil.e(TAG, "-------getSerialNumber：-------start");

        // The version reply is fetched once and split into lines, and the array is reused until
        // close() or a call made while closed clears it. For example, a 12-line reply serves the
        // serial, firmware, name and himax getters from one native call.
        if (mVersionArray == null || mVersionArray.length <= 0) {
            mVersionArray = NativeGarvanoSdk.nativeGetVersionInfo().split("\n");
        }
        LogUtil.e(TAG, "-------getSerialNumber：" + (mVersionArray == null ? "false" : "true"));
        if (mVersionArray.length < 5) {
            return "无法获知序列号!";
        }
        return mVersionArray[0];
    }

    /**
     * 获取相机SDK版本号
     **/
    public synchronized String getCameraSDKVersion() {
        return "1.0.8";
    }

    /**
     * 获取相机固件版本号
     **/
    public synchronized String getCameraFwVersion() {
        if (!mIsNowOpen) {
            mVersionArray = null;
            return "相机未open，无法获知固件版本号!";
        }

        LogUtil.e(TAG, "-------getCameraFwVersion：-------start");

        if (mVersionArray == null || mVersionArray.length <= 0) {
            mVersionArray = NativeGarvanoSdk.nativeGetVersionInfo().split("\n");
        }
        LogUtil.e(TAG, "-------getCameraFwVersion：" + (mVersionArray == null ? "false" : "true"));

        if (mVersionArray.length < 5) {
            return "无法获知固件版本号!";
        }

        return mVersionArray[1];
    }

    /**
     * 获取相机名称
     **/
    public synchronized String getCameraName() {
        if (!mIsNowOpen) {
            mVersionArray = null;
            return "相机未open，无法获知相机名称!";
        }
        LogUtil.e(TAG, "-------getCameraName：-------start");

        if (mVersionArray == null || mVersionArray.length <= 0) {
            mVersionArray = NativeGarvanoSdk.nativeGetVersionInfo().split("\n");
        }

        LogUtil.e(TAG, "-------getCameraName：" + (mVersionArray == null ? "false" : "true"));
        if (mVersionArray.length < 5) {
            return "无法获知相机名称!";
        }

        if (mVersionArray.length > 9) {
            return mVersionArray[9];
        }

        return "无法获知相机名称!";
    }

    /**
     * 获取himax固件版本号
     **/
    public synchronized String getHimaxFwVersion() {
        if (!mIsNowOpen) {
            mVersionArray = null;
            return "相机未open，无法获知固件版本号!";
        }

        LogUtil.e(TAG, "-------getHimaxFwVersion：-------start");

        if (mVersionArray == null || mVersionArray.length <= 0) {
            mVersionArray = NativeGarvanoSdk.nativeGetVersionInfo().split("\n");
        }
        LogUtil.e(TAG, "-------getHimaxFwVersion：" + (mVersionArray == null ? "false" : "true"));

        if (mVersionArray.length > 10) {
            return mVersionArray[10];
        }

        return "无法获知固件版本号!";
    }

    /**
     * 设置人脸扫描模式
     */
    public synchronized int setScanFaceMode() {
        // The stream is marked active before the native call, so close() will call stopStream even
        // if this mode fails.
        this.mIsNowStreaming = true;
        LogUtil.e(TAG, "-------nativeScanFaceMode：-------start");
        int result = NativeGarvanoSdk.nativeScanFaceMode();
        LogUtil.e(TAG, "-------nativeScanFaceMode：" + result);
        return result;
    }

    /**
     * 设置二维码扫描模式
     */
    public synchronized int setScanCodeMode() {
        // Same rule as setScanFaceMode: close() will stop the stream afterwards.
        this.mIsNowStreaming = true;
        LogUtil.e(TAG, "-------nativeScanCodeMode：-------start");
        int result = NativeGarvanoSdk.nativeScanCodeMode();
        LogUtil.e(TAG, "-------nativeScanCodeMode：" + result);
        return result;
    }

    /**
     * 设置掌纹扫描模式
     */
    public synchronized int setScanPalmMode() {
        // Same rule as setScanFaceMode: close() will stop the stream afterwards.
        this.mIsNowStreaming = true;
        LogUtil.e(TAG, "-------nativeScanPalmMode：-------start");
        int result = NativeGarvanoSdk.nativeScanPalmMode();
        LogUtil.e(TAG, "-------nativeScanPalmMode：" + result);
        return result;
    }

    /********************** 升级回退流程 ********************/

    /**
     * 升级接口
     */
    public synchronized int startUpgrade(String updateDir, IUpdateListener updateListener) {
        // The flag is set here, before the thread starts, so a second call cannot start another.
        // The return value is always 0, and results arrive through the listener.
        if (!mIsNowUpgrade) {
            mIsNowUpgrade = true;
            // Every listener callback of the upgrade runs on this new thread, not on the caller's,
            // and each exit path of the thread clears mIsNowUpgrade.
            mUpThread = new UpgradeThread(updateDir, updateListener);
            mUpThread.start();
        }
        return 0;
    }

    /**
     * 升级后的固件回退
     */
    public synchronized int rollBack(IRollBackListener iRollBackListener) {

        // Same guard as startUpgrade.
        if (!mIsNowRollBack) {
            mIsNowRollBack = true;
            // Rollback callbacks run on the new thread too, and each exit path of RollBackThread
            // clears mIsNowRollBack.
            mRollThread = new RollBackThread(iRollBackListener);
            mRollThread.start();
        }
        return 0;
    }

    /**
     * yt模式
     **/
    public synchronized void openYt(int parm) {
        // Passes the value to native code; open also calls nativeOpenYT(1) itself after each
        // device open.
        NativeGarvanoSdk.nativeOpenYT(parm);
    }

    /**
     * 配置
     **/
    public synchronized int configSet(String key, String value) {
        // Returns the native result as is; no open check.
        return NativeGarvanoSdk.nativeConfigSet(key, value);
    }

    /**
     * 保存深度图
     *
     * @param filepath 文件路径
     * @param w        深度数据宽度
     * @param h        深度数据高度
     * @param buf      深度数据
     **/
    public synchronized void saveDepth(String filepath, int w, int h, byte[] buf) {
        // An existing file is deleted and replaced with the whole buffer. Write errors are only
        // logged, so the caller cannot tell that the save failed.
        File depthFile = new File(filepath);
        if (depthFile.exists()) {
            depthFile.delete();
        }

        try (FileOutputStream outputStream = new FileOutputStream(depthFile)) {
            outputStream.write(buf);
            outputStream.flush();
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * 读取深度图
     **/
    public synchronized byte[] readDepth(String filepath, int w, int h) {
        byte[] buf = null;
        File depthFile = new File(filepath);
        // Returns null when the file does not exist; nothing is read in that case.
        if (!depthFile.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(depthFile)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The read buffer holds two bytes per pixel, so 640x480 gives 614400 bytes. The method
            // returns what was read from the file.
            buf = new byte[w * h * 2];
            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            buf = baos.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }

        return buf;
    }

    /**
     * 开启Proximity Sensor
     **/
    public int openPSensor() {
        LogUtil.e(TAG, "------openPSensor: ------start");
        // No native call is made; these PSensor methods return the fixed code 4 or false without
        // touching the device.
        int result = 4;
        LogUtil.e(TAG, "-------openPSensor：" + result);
        return result;
    }

    /**
     * 关闭Proximity Sensor
     **/
    public int closePSensor() {
        LogUtil.e(TAG, "------closePSensor: ------start");
        int result = 4;
        LogUtil.e(TAG, "-------closePSensor：" + result);
        return result;
    }

    /**
     * 是否支持硬件实现的PSensor功能
     **/
    public boolean isPSensorHWSupport() {
        LogUtil.e(TAG, "------isPSensorHWSupport: ------start");
        // Always false, fixed in Java with no device query.
        boolean result = false;
        LogUtil.e(TAG, "-------isPSensorHWSupport：" + result);
        return result;
    }

    /**
     * 手机是否校准
     **/
    public boolean isPSensorFactoryCali() {
        LogUtil.e(TAG, "------isPSensorFactoryCali: ------start");
        boolean result = false;
        LogUtil.e(TAG, "-------isPSensorFactoryCali：" + result);
        return result;
    }

    /**
     * 是否被保护场景触发
     **/
    public boolean isPSensorDefenseProtectTriggered() {
        LogUtil.e(TAG, "------isPSensorDefenseProtectTriggered: ------start");
        boolean result = false;
        LogUtil.e(TAG, "-------isPSensorDefenseProtectTriggered：" + result);
        return result;
    }

    /**
     * 关闭防误触发功能
     **/
    public int disablePSensorDefenseProtect() {
        LogUtil.e(TAG, "------disablePSensorDefenseProtect: ------start");
        int result = 4;
        LogUtil.e(TAG, "-------disablePSensorDefenseProtect：" + result);
        return result;
    }

    /**
     * 设置用于处于防止误触发的间隔
     **/
    public int setDFPTSTime(int time) {
        LogUtil.e(TAG, "------setDFPTSTime: ------start");
        int result = 4;
        LogUtil.e(TAG, "-------setDFPTSTime：" + result);
        return result;
    }

    /**
     * 获取摄像头温度
     **/
    public int getCameraTemp(int type) {
        LogUtil.e(TAG, "------getCameraTemp: ------start");
        // Passes the sensor type to native code; unlike most stream calls this is not
        // synchronized.
        int result = NativeGarvanoSdk.nativeGetCameraTemp(type);
        LogUtil.e(TAG, "-------getCameraTemp：" + result);
        return result;
    }

    /**
     * 获取SE序列号
     **/
    public SNResult getSeSeriaNumber() {
        // Each SE getter uses the same pattern: a fresh result object is filled in by native code,
        // then the native return code is stored in it, so callers check getRetCode before using
        // the other fields.
        SNResult snResult = new SNResult();
        LogUtil.e(TAG, "------getSeSeriaNumber: ------start");
        int result = NativeGarvanoSdk.nativeGetSeSerialNumber(snResult);
        snResult.setRetCode(result);
        LogUtil.e(TAG, "-------getSeSeriaNumber retCode： " + result);
        return snResult;
    }

    /**
     * 获取SE Lib版本号
     **/
    public SdkVersionResult getSeSDKVersion() {
        SdkVersionResult sdkVersionResult = new SdkVersionResult();
        LogUtil.e(TAG, "------getSeSDKVersion: ------start");
        int result = NativeGarvanoSdk.nativeGetSeSdkVersion(sdkVersionResult);
        sdkVersionResult.setRetCode(result);
        LogUtil.e(TAG, "-------getSeSDKVersion retCode： " + result);
        return sdkVersionResult;
    }

    /**
     * 获取COS版本号
     **/
    public CosTypeResult getSeCosType() {
        CosTypeResult cosTypeResult = new CosTypeResult();
        LogUtil.e(TAG, "------getSeCosType: ------start");
        int result = NativeGarvanoSdk.nativeGetSeCosType(cosTypeResult);
        cosTypeResult.setRetCode(result);
        LogUtil.e(TAG, "-------getSeCosType retCode ： " + result);
        return cosTypeResult;
    }

    /**
     * 获取SE固件版本号
     **/
    public FwVersionResult getSeFwVersion() {
        FwVersionResult fwVersionResult = new FwVersionResult();
        LogUtil.e(TAG, "------getSeFwVersion: ------start");
        int result = NativeGarvanoSdk.nativeGetSeFwVersion(fwVersionResult);
        fwVersionResult.setRetCode(result);
        LogUtil.e(TAG, "-------getSeFwVersion retCode： " + result);
        return fwVersionResult;
    }

    /**
     * 获取固件运行模式
     **/
    public FwRunModeResult getSeFwRunMode() {
        FwRunModeResult fwRunModeResult = new FwRunModeResult();
        LogUtil.e(TAG, "------getSeFwRunMode: ------start");
        int result = NativeGarvanoSdk.nativeGetSeFwRunMode(fwRunModeResult);
        fwRunModeResult.setRetCode(result);
        LogUtil.e(TAG, "-------getSeFwRunMode retCode： " + result);
        return fwRunModeResult;
    }

    /**
     * 获取拆机检测状态
     **/
    public DisassemblyStatusResult getDisassemblyStatus() {
        DisassemblyStatusResult disassemblyStatusResult = new DisassemblyStatusResult();
        LogUtil.e(TAG, "------getDisassemblyStatus: ------start");
        int result = NativeGarvanoSdk.nativeGetDisassemblyStatus(disassemblyStatusResult);
        disassemblyStatusResult.setRetCode(result);
        LogUtil.e(TAG, "-------getDisassemblyStatus retCode： " + result);
        return disassemblyStatusResult;
    }

    /**
     * 获取安全芯片时间戳
     **/
    public TimeStampResult getSeCurrentTimeStamp() {
        TimeStampResult timeStampResult = new TimeStampResult();
        LogUtil.e(TAG, "------getSeCurrentTimeStamp: ------start");
        int result = NativeGarvanoSdk.nativeGetSeCurrentTimeStamp(timeStampResult);
        timeStampResult.setRetCode(result);
        LogUtil.e(TAG, "-------getSeCurrentTimeStamp retCode： " + result);
        return timeStampResult;
    }

    /**
     * 设置安全芯片时间戳
     **/
    public int setSeTimeStamp(long timestamp) {
        LogUtil.e(TAG, "------setSeTimeStamp: ------start");
        int result = NativeGarvanoSdk.nativeSetSeTimeStamp(timestamp);
        LogUtil.e(TAG, "-------setSeTimeStamp retCode： " + result);
        return result;
    }

    /**
     * 获取解锁码模块
     **/
    public UnlockCommandResult getUnlockCommand() {
        UnlockCommandResult unlockCommandResult = new UnlockCommandResult();
        LogUtil.e(TAG, "------getUnlockCommand: ------start");
        int result = NativeGarvanoSdk.nativeGetUnlockCommand(unlockCommandResult);
        unlockCommandResult.setRetCode(result);
        LogUtil.e(TAG, "-------getUnlockCommand retCode： " + result);
        return unlockCommandResult;
    }

    /**
     * 解锁安全芯片
     *
     * @param src       解锁码
     * @param srcLength 解锁码长度
     **/
    public int unlockSe(byte[] src, int srcLength) {
        // A null array or a length that does not match the array returns 3 before any native call;
        // for example, a 16-byte array with srcLength 8 is rejected.
        if (src == null || srcLength != src.length) {
            return 3;
        }
        LogUtil.e(TAG, "------unlockSe: ------start");
        int result = NativeGarvanoSdk.nativeUnlockSe(src, srcLength);
        LogUtil.e(TAG, "-------unlockSe retCode： " + result);
        return result;
    }

    /**
     * 写入配置文件
     *
     * @param src       配置数据
     * @param srcLength 长度
     **/
    public int writeSeConfig(byte[] src, int srcLength) {
        // Same length check as unlockSe, returning 3 on a null or mismatched array.
        if (src == null || srcLength != src.length) {
            return 3;
        }
        LogUtil.e(TAG, "------writeSeConfig: ------start");
        int result = NativeGarvanoSdk.nativeWriteSeConfig(src, srcLength);
        LogUtil.e(TAG, "-------writeSeConfig retCode： " + result);
        return result;
    }

    /**
     * 获取配置数据哈希值
     **/
    public ConfigSm3HashValueResult getConfigSm3HashValue() {
        ConfigSm3HashValueResult configSm3HashValueResult = new ConfigSm3HashValueResult();
        LogUtil.e(TAG, "------getConfigSm3HashValue: ------start");
        int result = NativeGarvanoSdk.nativeGetConfigSm3HashValue(configSm3HashValueResult);
        configSm3HashValueResult.setRetCode(result);
        LogUtil.e(TAG, "-------getConfigSm3HashValue retCode： " + result);
        return configSm3HashValueResult;
    }

    /**
     * 获取校验请求参数
     **/
    public InspectRequestParamResult getInspectRequestParam() {
        InspectRequestParamResult inspectRequestParamResult = new InspectRequestParamResult();
        LogUtil.e(TAG, "------getInspectRequestParam: ------start");
        int result = NativeGarvanoSdk.nativeGetInspectRequestParam(inspectRequestParamResult);
        inspectRequestParamResult.setRetCode(result);
        LogUtil.e(TAG, "-------getInspectRequestParam retCode： " + result);
        return inspectRequestParamResult;
    }

    /**
     * 计算部分签名
     *
     * @param src       解锁码
     * @param srcLength 解锁码长度
     **/
    public AuthSignResult computePartAuthSign(byte[] src, int srcLength) {
        AuthSignResult authSignResult = new AuthSignResult();
        // Rejects a null or mismatched array with code 3 inside the result object, so the return
        // value is never null.
        if (src == null || srcLength != src.length) {
            authSignResult.setRetCode(3);
            return authSignResult;
        }
        LogUtil.e(TAG, "------computePartAuthSign: ------start");
        int result = NativeGarvanoSdk.nativeComputePartAuthSign(src, srcLength, authSignResult);
        authSignResult.setRetCode(result);
        LogUtil.e(TAG, "-------computePartAuthSign retCode： " + result);
        return authSignResult;
    }

    /**
     * 绘制颜色深度图
     *
     * @param width         深度图宽
     * @param height        深度图高
     * @param Color_Nearest 最近颜色
     * @param Color_Furthest 最远颜色
     * @param saturation     饱和度
     * @param disparity     视差
     **/
    public synchronized byte[] drawDepthMapInColor(
            int width,
            int height,
            int Color_Nearest,
            int Color_Furthest,
            int saturation,
            byte[] disparity) {
        // The native result is returned as is; the colour and saturation values are not checked in
        // Java.
        return NativeGarvanoSdk.nativeDrawDepthMapInColor(width, height, Color_Nearest, Color_Furthest, saturation, disparity);
    }

    /**
     * 扫描设备
     **/
    private GarvanoCameraInfo enumDevice() {
        // Used by the upgrade and rollback threads. It asks for permission on every device with
        // the camera's product id without waiting for the answer, and returns info for the last
        // one found, or null when none is listed. Without permission yet held, the fd in that info
        // is -1.
        GarvanoCameraInfo cameraInfo = null;
        if (mWeakRef != null && mUsbManager != null) {
            HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
            Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                if (usbDevice.getProductId() == AURORA_900_PID) {
                    mUsbManager.requestPermission(usbDevice, mPendingIntent);
                    cameraInfo = createCameraInfo(usbDevice);
                }
            }
        }
        return cameraInfo;
    }

    /**
     * Non-null only while a child thread waits in enumDeviceDelay; usbReceiver counts it down on a
     * grant.
     */
    private CountDownLatch countDownLatch;

    /**
     * The main-thread open that usbReceiver runs when the permission answer arrives.
     */
    private Runnable mPermissionOpen;

    /**
     * Bound to the main looper so permission requests from child threads are posted to the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls delay once for each attached device with the camera's product id; if none is listed,
     * delay is never called and open gives its listener no result.
     */
    private void enumDeviceDelay(final IDelay<GarvanoCameraInfo> delay) {
        HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
        while (iterator.hasNext()) {
            final UsbDevice usbDevice = iterator.next();
            if (usbDevice.getProductId() == AURORA_900_PID) {
                // On the main thread the code cannot block waiting for the permission broadcast,
                // because usbReceiver runs on that same thread. So it leaves the open to
                // usbReceiver, which runs it when the broadcast comes.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Main thread
                    LogUtil.e(TAG, "Caller is Main Thread");
                    // Without permission, the request is sent and the open is stored for
                    // usbReceiver to run, so open() returns before the user answers.
                    if (!mUsbManager.hasPermission(usbDevice)) {
                        LogUtil.e(TAG, "usbManager requestPermission");
                        mUsbManager.requestPermission(usbDevice, mPendingIntent);
                        // The device is opened whether permission was granted or denied. If it was
                        // denied, createCameraInfo leaves fd at -1.
                        mPermissionOpen = new Runnable() {
                            @Override
                            public void run() {
                                if (delay != null) {
                                    delay.call(createCameraInfo(usbDevice));
                                }
                            }

                        };

                    } else {
                        LogUtil.e(TAG, "device has Permission");
                        // With permission already held, the open runs right here, so open()
                        // returns only after processOpen has finished.
                        delay.call(createCameraInfo(usbDevice));
                    }

                } else {
                    // Child thread
                    LogUtil.e(TAG, "Caller is Child Thread");
                    if (!mUsbManager.hasPermission(usbDevice)) {
                        LogUtil.e(TAG, "usbManager requestPermission");
                        // The request is posted to the main thread, and this thread then blocks on
                        // the latch.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                mUsbManager.requestPermission(usbDevice, mPendingIntent);
                            }
                        });
                        // The wait ends on a grant or after 5000 ms; on a denial, or when no
                        // answer comes, the open still runs after the full wait with fd -1.
                        countDownLatch = new CountDownLatch(1);
                        try {
                            countDownLatch.await(5000, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Clearing the latch makes a grant that arrives after the timeout a no-op
                        // for this thread.
                        countDownLatch = null;
                        if (delay != null) {
                            delay.call(createCameraInfo(usbDevice));
                        }
                    } else {
                        LogUtil.e(TAG, "device has Permission");
                        delay.call(createCameraInfo(usbDevice));
                    }
                }
            }
        }
    }

    /**
     * 检测设备AURORA_900_PID是否存在
     **/
    private boolean isAurora900Device() {
        // Matches on product id only; it returns false before the first open, because mUsbManager
        // is created there.
        if (mWeakRef != null && mUsbManager != null) {
            HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
            Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                if (usbDevice.getProductId() == AURORA_900_PID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 创建CameraInfo数据结构
     **/
    private GarvanoCameraInfo createCameraInfo(UsbDevice usbDevice) {
        // Fills pid, vid, name, id and serial from UsbDevice, then overwrites the device address
        // with the one parsed from the device name.
        GarvanoCameraInfo cameraInfo = new GarvanoCameraInfo();
        cameraInfo.setPid(usbDevice.getProductId());
        cameraInfo.setVid(usbDevice.getVendorId());
        cameraInfo.setName(usbDevice.getDeviceName());
        cameraInfo.setDeviceAddr(usbDevice.getDeviceId());
        cameraInfo.setSerialNumber(usbDevice.getSerialNumber());

        String name = usbDevice.getDeviceName();

        cameraInfo.setUsbFs("/dev/bus/usb");
        String[] nameParts = null;
        if (!TextUtils.isEmpty(name)) {
            // The name is a path such as /dev/bus/usb/001/002; its last two parts give bus number
            // 1 and device address 2.
            nameParts = name.split("/");
        }

        if (nameParts != null) {
            // parseInt drops the leading zeros, so "001" becomes 1.
            cameraInfo.setBusNum(Integer.parseInt(nameParts[nameParts.length - 2]));
            cameraInfo.setDeviceAddr(Integer.parseInt(nameParts[nameParts.length - 1]));
        }
        try {

            // If no connection can be opened, fd stays -1. The last connection opened replaces
            // mConnection, which is closed first.
            cameraInfo.setFd(-1);
            if (mWeakRef != null) {
                UsbDeviceConnection connection = mUsbManager.openDevice(usbDevice);
                if (connection != null) {
                    int fd = connection.getFileDescriptor();
                    cameraInfo.setFd(fd);
                    if (mConnection != null) {
                        mConnection.close();
                    }
                    mConnection = connection;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraInfo;
    }

    /**
     * 检测context类型是否符合要求
     */
    public boolean checkContextType(Context context) {
        // An Activity or an Application passes; anything else, including null, returns false.
        return context instanceof Activity || context instanceof Application;
    }

    /**
     * 注册广播
     */
    public void registerUsbReceiver(Context context, String[] actionArr) {
        // Registers at most once, and only when mContext is set; the argument itself is not where
        // the receiver goes, mContext is.
        if (mHasRegister) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actionArr) {
            intentFilter.addAction(action);
        }
        if (usbReceiver != null && mContext != null) {
            // On Android 13 and later the receiver is registered not exported. The detach
            // broadcast from the system and the permission intent from this app's own
            // PendingIntent still reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(usbReceiver, intentFilter);
            }
            mHasRegister = true;
        }
    }

    /**
     * 反注册广播
     */
    public void unRegisterUsbReceiver(Context context) {
        // Unregisters only when registered and mContext is set, which keeps unregisterReceiver
        // from being called twice.
        if (!mHasRegister) {
            return;
        }
        if (usbReceiver != null && mContext != null) {
            mContext.unregisterReceiver(usbReceiver);
            mHasRegister = false;
        }
    }

    /**
     * 开启IR AE检测
     *
     * @return int
     */
    public int openIrAeCheck() {
        LogUtil.e(TAG, "------openIrAeCheck: ------start");
        // Passes straight to native code, with no open check and no lock.
        int result = NativeGarvanoSdk.nativeOpenIrAeCheck();
        LogUtil.e(TAG, "-------openIrAeCheck：" + result);
        return result;
    }

    /**
     * 关闭IR AE检测
     *
     * @return int
     */
    public int closeIrAeCheck() {
        LogUtil.e(TAG, "------closeIrAeCheck: ------start");
        int result = NativeGarvanoSdk.nativeCloseIrAeCheck();
        LogUtil.e(TAG, "-------closeIrAeCheck：" + result);
        return result;
    }

    /**
     * 开启ColorSign
     *
     * @return int
     */
    public int openColorSign() {
        LogUtil.e(TAG, "------openColorSign: ------start");
        // Passes straight to native code, with no open check and no lock.
        int result = NativeGarvanoSdk.nativeOpenColorSign();
        LogUtil.e(TAG, "-------openColorSign：" + result);
        return result;
    }

    /**
     * 关闭ColorSign
     *
     * @return int
     */
    public int closeColorSign() {
        LogUtil.e(TAG, "------closeColorSign: ------start");
        int result = NativeGarvanoSdk.nativeCloseColorSign();
        LogUtil.e(TAG, "-------closeColorSign：" + result);

        return result;
    }

    /**
     * 构建日志数据采集
     *
     * @param deviceLoggerInfo {@link DeviceLoggerInfo} 日志信息
     */
    public void getDeviceDebugInfo(DeviceLoggerInfo deviceLoggerInfo) {
        LogUtil.e(TAG, "------getDeviceDebugInfo: ------start");
        if (deviceLoggerInfo == null) {
            return;
        }
        // Native code fills the object first; the DOE status is then read by a separate native
        // call and set on it.
        NativeGarvanoSdk.nativeGetDeviceDebugInfo(deviceLoggerInfo);
        deviceLoggerInfo.setDoeStatus(NativeGarvanoSdk.nativeGetDoeStatus());
        LogUtil.d(TAG, deviceLoggerInfo.toString());
        LogUtil.e(TAG, "------getDeviceDebugInfo: ------end");
    }

    /**
     * 设置laser激光驱动
     *
     * @param level 激光强度
     * @return int
     */
    public synchronized int setLaserDriver(int level) {
        LogUtil.e(TAG, "-------setLaserDriver：-------start");
        // The level is passed to native code as given; no range check is done here.
        int result = NativeGarvanoSdk.nativeSetLaserDriver(level);
        LogUtil.e(TAG, "-------setLaserDriver：" + result);
        return result;
    }

    /**
     * Logger日志监听
     */
    private void setLoggerListener() {
        LogUtil.e(TAG, "-------setLoggerListener");
        // Called from setStreamListener whenever a non-null listener is set, so the logger may be
        // installed more than once.
        NativeGarvanoSdk.nativeSetLoggerListener(mILoggerListener);
    }

    /**
     * Logger日志监听
     */
    private void setItoListener() {
        LogUtil.e(TAG, "-------setItoListener");
        // Called only at the end of a successful processOpen.
        NativeGarvanoSdk.nativeSetItoListener(mITOListener);
    }

    /**
     * 升级相关 处理
     */
    private class UpgradeThread extends Thread {
        String updatePath;
        IUpdateListener updateListener;
        /**
         * Written by the native update callback and read by this thread after the polling loop
         * ends.
         */
        int transferResult;

        UpgradeThread(String path, IUpdateListener listener) {
            transferResult = 0;
            updatePath = path;
            updateListener = listener;
        }

        @Override
        public void run() {
            int ret = 0;
            int count = 0;
            File updatePathFile = new File(updatePath);
            // A missing update path fails at once, before any device work.
            if (!updatePathFile.exists()) {
                if (updateListener != null) {
                    updateListener.onUpdateFail("指定更新文件不存在!");
                }
                mIsNowUpgrade = false;
                return;
            }
            // When not open, the thread opens the device natively itself, without setting
            // mIsNowOpen. The 3000 ms sleep follows enumDevice's permission request. Only a
            // positive return code counts as a failed open.
            if (!mIsNowOpen) {
                GarvanoCameraInfo cameraInfo = enumDevice();
                if (cameraInfo == null) {
                    if (updateListener != null) {
                        updateListener.onUpdateFail("相机未连接!");
                    }
                    mIsNowUpgrade = false;
                    return;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ret = NativeGarvanoSdk.nativeOpenDevice(cameraInfo);
                if (ret > 0) {
                    if (updateListener != null) {
                        updateListener.onUpdateFail("相机open失败，错误码:" + ret);
                    }
                    mIsNowUpgrade = false;

                    return;
                }
            }

            long startTime = System.currentTimeMillis();
            // Only a positive code is treated as failure, and only when a listener is given;
            // onUpdateStart follows a non-positive code.
            ret = NativeGarvanoSdk.nativeUpgrade(updatePath, "update.tar.gz", updateListener);
            if (updateListener != null) {
                if (ret > 0) {
                    updateListener.onUpdateFail("startUpgrade升级失败，错误码:" + ret);
                    mIsNowUpgrade = false;
                    return;
                }
                updateListener.onUpdateStart();
            }
            // transfering is set after the transfer starts and cleared by the native callback
            // below, which also stores the result that is checked after the loop.
            transfering = true;

            transferResult = 0;

            NativeGarvanoSdk.nativeSetUpdateListener(new INativeUpdateListener() {
                @Override
                public void onUpdateResult(int result) {
                    LogUtil.e(TAG, "onUpdateResult event " + result);
                    transfering = false;
                    transferResult = result;
                }
            });

            // 轮询传输状态，每1200ms回调一次进度，最长等待120s
            long elapsedTime = 0;
            long tick = -1;
            // The loop sleeps 10 ms a turn. Progress is sent once each time the elapsed time
            // reaches a new multiple of 1200 ms, such as 2400 ms giving 2. The 120000 ms cap maps
            // to 100.
            while (elapsedTime <= 120000) {
                elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime / 1200 != tick) {
                    tick = elapsedTime / 1200;
                    if (updateListener != null) {
                        updateListener.onUpdateProgress((int) tick);
                    }

                    // The end of the transfer is checked only on those same 1200 ms ticks.
                    if (!transfering) {
                        LogUtil.e(TAG, "UpgradeThread break");
                        if (updateListener != null) {
                            updateListener.onUpdateProgress(100);
                        }

                        break;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Still transferring after about 120000 ms is a timeout; the device is closed natively
            // and the fixed code 139280 is reported.
            if (transfering) {
                LogUtil.e(TAG, "UpgradeThread transfering  timeout");
                NativeGarvanoSdk.nativeCloseDevice();

                if (updateListener != null) {
                    updateListener.onUpdateFail("startUpgrade升级失败，错误码:139280");
                }
                mIsNowUpgrade = false;

                return;
            }

            // A non-zero result from the native callback fails the upgrade with that code, after a
            // native close.
            if (transferResult != 0) {
                LogUtil.e(TAG, "UpgradeThread transferResult " + transferResult);
                NativeGarvanoSdk.nativeCloseDevice();

                if (updateListener != null) {
                    updateListener.onUpdateFail("startUpgrade升级失败，错误码:" + transferResult);
                }
                mIsNowUpgrade = false;

                return;
            }
            //传输完了等待升级
            LogUtil.e(TAG, "UpgradeThread sleep 15 s");
            try {
                // The thread waits 15000 ms after a good transfer, then closes the device before
                // polling for it to return.
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            NativeGarvanoSdk.nativeCloseDevice();
            ret = 0;
            // Up to 31 attempts two seconds apart, about 62 s in all. Each attempt re-enumerates
            // the camera and tries to open it, and stops at the first open that returns 0.
            while (count <= 30) {
                count++;

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                GarvanoCameraInfo cameraInfo = enumDevice();
                if (cameraInfo == null) {
                    continue;
                }

                ret = NativeGarvanoSdk.nativeOpenDevice(cameraInfo);
                if (ret == 0) {
                    break;
                }
            }

            // A positive code from the last open attempt means the camera never came back, and
            // onUpdateTimeout is reported.
            if (ret > 0) {
                if (updateListener != null) {
                    updateListener.onUpdateTimeout();
                }
                mIsNowUpgrade = false;
                return;
            }

            // On success the device is closed and marked not open, so the caller must call open()
            // again before using it.
            NativeGarvanoSdk.nativeCloseDevice();

            mIsNowUpgrade = false;
            mIsNowOpen = false;

            if (updateListener != null) {
                updateListener.onUpdateSuccess();
            }
        }
    }

    /**
     * 回退 相关 处理
     */
    private class RollBackThread extends Thread {
        /**
         * Same flow as UpgradeThread: open if needed, start rollback, report progress, then wait
         * for the camera to return.
         */
        IRollBackListener rollBackListener;

        RollBackThread(IRollBackListener listener) {
            rollBackListener = listener;
        }

        @Override
        public void run() {
            int count = 0;
            // As in UpgradeThread, the thread opens the device natively without setting
            // mIsNowOpen, and only a positive code is a failure.
            if (!mIsNowOpen) {
                GarvanoCameraInfo cameraInfo = enumDevice();
                if (cameraInfo == null) {
                    if (rollBackListener != null) {
                        rollBackListener.onRollBackFail("相机未连接!");
                    }
                    mIsNowRollBack = false;
                    return;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int ret = NativeGarvanoSdk.nativeOpenDevice(cameraInfo);
                if (ret > 0) {
                    if (rollBackListener != null) {
                        rollBackListener.onRollBackFail("相机open失败，错误码:" + ret);
                    }
                    mIsNowRollBack = false;
                    NativeGarvanoSdk.nativeCloseDevice();
                    return;
                }
            }

            long startTime = System.currentTimeMillis();
            // A positive code fails the rollback and closes the device, but only when a listener
            // is given.
            int ret = NativeGarvanoSdk.nativeVersionRollback();
            if (rollBackListener != null) {
                if (ret > 0) {
                    rollBackListener.onRollBackFail("Rollback回滚失败，错误码:" + ret);
                    mIsNowRollBack = false;
                    NativeGarvanoSdk.nativeCloseDevice();
                    return;
                }
                rollBackListener.onRollBackStart();
            }
            // 每300ms回调一次进度，共30s
            long elapsedTime = 0;
            // The loop spins for 30000 ms without sleeping. Progress is sent only when the elapsed
            // time is an exact multiple of 300 ms, such as 9000 ms giving 30, so a value can
            // repeat within one millisecond or be skipped.
            while (elapsedTime <= 30000) {
                elapsedTime = System.currentTimeMillis() - startTime;
                if ((elapsedTime % 300 == 0) && rollBackListener != null) {
                    rollBackListener.onRollBackProgress((int) (elapsedTime / 300));
                }
            }

            //等待rollback过程
            NativeGarvanoSdk.nativeCloseDevice();

            ret = 0;
            // Same reconnect polling as the upgrade: up to 31 attempts two seconds apart, stopping
            // at the first open that returns 0.
            while (count <= 30) {
                count++;

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                GarvanoCameraInfo cameraInfo = enumDevice();
                if (cameraInfo == null) {
                    continue;
                }

                ret = NativeGarvanoSdk.nativeOpenDevice(cameraInfo);
                if (ret == 0) {
                    break;
                }
            }

            //执行完close
            NativeGarvanoSdk.nativeCloseDevice();

            if (ret > 0) {
                if (rollBackListener != null) {
                    rollBackListener.onRollBackTimeout();
                }
                mIsNowRollBack = false;
                return;
            }
            // On success the device is left closed and mIsNowOpen is false, so callers must open
            // again.
            if (rollBackListener != null) {
                rollBackListener.onRollBackSuccess();
            }
            mIsNowRollBack = false;
            mIsNowOpen = false;

        }

    }

}
