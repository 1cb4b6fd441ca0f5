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
class NativeGarvanoSdk {

    /**
     * 设备
     */
    static native int nativeOpenDevice(GarvanoCameraInfo cameraInfo);

    static native int nativeCloseDevice();

    static native int nativeGetCameraParameter(String path);

    static native void nativeOpenYT(int param);

    static native void nativeOpenLog(boolean open);

    static native int nativeSoftResetDevice();

    static native int nativeRebootDevice();

    static native String nativeGetVersionInfo();

    static native int nativeGetCameraTemp(int type);

    static native void nativeGetDeviceDebugInfo(DeviceLoggerInfo deviceLoggerInfo);

    static native int nativeGetDoeStatus();

    /**
     * 码流
     */
    static native int nativeSetStreamParam(StreamParam streamParam);

    static native int nativeStartStream(int type);

    static native int nativeCaptureStop(int type);

    static native void nativeSetCallback(IStreamListener listener);

    static native void nativeRegisterRawCapture();

    static native int nativeScanFaceMode();

    static native int nativeScanCodeMode();

    static native int nativeScanPalmMode();

    /**
     * 相机设置
     */
    static native int nativeSetAeMode(int aeMode);

    static native int nativeSetFaceArea(FaceArea faceArea);

    static native int nativeSetLaserDriver(int level);

    static native int nativeConfigSet(String key, String value);

    static native int nativeOpenIrAeCheck();

    static native int nativeCloseIrAeCheck();

    static native int nativeOpenColorSign();

    static native int nativeCloseColorSign();

    static native byte[] nativeDrawDepthMapInColor(int width, int height, int colorNearest,
                                                    int colorFurthest, int saturation, byte[] disparity);

    /**
     * 监听
     */
    static native void nativeSetLoggerListener(ILoggerLongListener listener);

    static native void nativeSetItoListener(ILoggerListener listener);

    static native void nativeSetUpdateListener(INativeUpdateListener listener);

    /**
     * 升级回退
     */
    static native int nativeUpgrade(String dir, String fileName, IUpdateListener listener);

    static native int nativeVersionRollback();

    /**
     * 安全芯片
     */
    static native int nativeGetSeSerialNumber(SNResult result);

    static native int nativeGetSeSdkVersion(SdkVersionResult result);

    static native int nativeGetSeCosType(CosTypeResult result);

    static native int nativeGetSeFwVersion(FwVersionResult result);

    static native int nativeGetSeFwRunMode(FwRunModeResult result);

    static native int nativeGetDisassemblyStatus(DisassemblyStatusResult result);

    static native int nativeGetSeCurrentTimeStamp(TimeStampResult result);

    static native int nativeSetSeTimeStamp(long timestamp);

    static native int nativeGetUnlockCommand(UnlockCommandResult result);

    static native int nativeUnlockSe(byte[] src, int srcLength);

    static native int nativeWriteSeConfig(byte[] src, int srcLength);

    static native int nativeGetConfigSm3HashValue(ConfigSm3HashValueResult result);

    static native int nativeGetInspectRequestParam(InspectRequestParamResult result);

    static native int nativeComputePartAuthSign(byte[] src, int srcLength, AuthSignResult result);
}
