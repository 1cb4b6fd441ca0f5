/*
 * Collects device debug values when it is passed to nativeGetDeviceDebugInfo. It has setters but
 * no getters, so the values come out only through toString. CameraControlTest compares that exact
 * text, so its format and field order are fixed by those tests.
 */
package com.garvano.usblite.param;

/**
 * 设备日志信息
 */
public class DeviceLoggerInfo {
    private String fwVersion;
    private int temperature;
    private int laserLevel;
    private int doeStatus;

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setLaserLevel(int laserLevel) {
        this.laserLevel = laserLevel;
    }

    public void setDoeStatus(int doeStatus) {
        this.doeStatus = doeStatus;
    }

    @Override
    public String toString() {
        return "DeviceLoggerInfo{fwVersion=" + fwVersion + ", temperature=" + temperature
                + ", laserLevel=" + laserLevel + ", doeStatus=" + doeStatus + "}";
    }
}
