/*
 * Declares the static native calls behind the camera API, grouped as device control, streaming,
 * camera settings, listeners, upgrade and rollback, and the security chip. Results come back in
 * three ways: an int status, a returned value such as the version text or a colored image, or
 * fields written into a param or result object the caller supplies. The listener setters pass Java
 * callback objects across, so that frames, events and transfer results can be reported through
 * them. The class keeps no Java state of its own.
 */
package com.garvano.usblite.sdk;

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

/**
 * JNI binding of libgarvano_lite.jni.so, loaded by GarvanoSdkApi. Calls that return int answer 0
 * on success and an error code otherwise.
 */
public class NativeGarvanoSdk {

    /**
     * 设备
     */
    public static native int nativeOpenDevice(GarvanoCameraInfo cameraInfo);

    public static native int nativeCloseDevice();

    public static native int nativeGetCameraParameter(String path);

    /**
     * Returns nothing, so unlike most calls here a rejected value gives no status; its effect can
     * only be observed afterwards.
     */
    public static native void nativeOpenYT(int param);

    public static native void nativeOpenLog(boolean open);

    public static native int nativeSoftResetDevice();

    public static native int nativeRebootDevice();

    public static native String nativeGetVersionInfo();

    public static native int nativeGetCameraTemp(int type);

    /**
     * Void: the values land only in the passed DeviceLoggerInfo, which the caller then reads
     * through its toString.
     */
    public static native void nativeGetDeviceDebugInfo(DeviceLoggerInfo deviceLoggerInfo);

    public static native int nativeGetDoeStatus();

    /**
     * 码流
     */
    public static native int nativeSetStreamParam(StreamParam streamParam);

    public static native int nativeStartStream(int type);

    public static native int nativeCaptureStop(int type);

    /**
     * Registers the frame receiver; in OpenCloseStreamTest a 320 by 240 type 1 stream delivers
     * 153600-byte frames to onFrame.
     */
    public static native void nativeSetCallback(IStreamListener listener);

    public static native void nativeRegisterRawCapture();

    public static native int nativeScanFaceMode();

    public static native int nativeScanCodeMode();

    public static native int nativeScanPalmMode();

    /**
     * 相机设置
     */
    public static native int nativeSetAeMode(int aeMode);

    public static native int nativeSetFaceArea(FaceArea faceArea);

    /**
     * CameraControlTest shows a level above LASER_MAX refused with ERR_PARAM, with the previous
     * level kept.
     */
    public static native int nativeSetLaserDriver(int level);

    /**
     * Takes a generic string key and value, e.g. "exposure" and "120" in CameraControlTest.
     */
    public static native int nativeConfigSet(String key, String value);

    public static native int nativeOpenIrAeCheck();

    public static native int nativeCloseIrAeCheck();

    public static native int nativeOpenColorSign();

    public static native int nativeCloseColorSign();

    /**
     * Returns the image itself rather than a status, so it falls outside the 0-or-error rule;
     * CameraControlTest traces its colors.
     */
    public static native byte[] nativeDrawDepthMapInColor(int width, int height, int colorNearest,
                                                           int colorFurthest, int saturation, byte[] disparity);

    /**
     * 监听
     */
    public static native void nativeSetLoggerListener(ILoggerLongListener listener);

    /**
     * Same callback shape as the logger listener, but the code is an int instead of a long.
     */
    public static native void nativeSetItoListener(ILoggerListener listener);

    public static native void nativeSetUpdateListener(INativeUpdateListener listener);

    /**
     * 升级回退
     */
    public static native int nativeUpgrade(String dir, String fileName, IUpdateListener listener);

    /**
     * Unlike nativeUpgrade it takes no listener, so its int is the only direct answer to the call.
     */
    public static native int nativeVersionRollback();

    /**
     * 安全芯片
     */
    public static native int nativeGetSeSerialNumber(SNResult result);

    /**
     * Each security chip getter both returns an int and fills the passed holder, whose inherited
     * retCode is a second place a code can appear.
     */
    public static native int nativeGetSeSdkVersion(SdkVersionResult result);

    public static native int nativeGetSeCosType(CosTypeResult result);

    public static native int nativeGetSeFwVersion(FwVersionResult result);

    public static native int nativeGetSeFwRunMode(FwRunModeResult result);

    public static native int nativeGetDisassemblyStatus(DisassemblyStatusResult result);

    public static native int nativeGetSeCurrentTimeStamp(TimeStampResult result);

    public static native int nativeSetSeTimeStamp(long timestamp);

    public static native int nativeGetUnlockCommand(UnlockCommandResult result);

    public static native int nativeUnlockSe(byte[] src, int srcLength);

    public static native int nativeWriteSeConfig(byte[] src, int srcLength);

    public static native int nativeGetConfigSm3HashValue(ConfigSm3HashValueResult result);

    public static native int nativeGetInspectRequestParam(InspectRequestParamResult result);

    public static native int nativeComputePartAuthSign(byte[] src, int srcLength, AuthSignResult result);
}
