/*
 * Describes the USB camera to nativeOpenDevice. An instance starts with every field at its
 * default, zero or null, and is filled through setters. Only the name and serial number have
 * getters, so none of the other six fields can be read back from Java once set.
 */
package com.garvano.usblite.param;

/**
 * 传给设备的相机信息
 */
public class GarvanoCameraInfo {
    private int pid;
    private int vid;
    private String name;
    private int deviceAddr;
    private String serialNumber;
    private String usbFs;
    private int busNum;
    private int fd;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceAddr(int deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUsbFs(String usbFs) {
        this.usbFs = usbFs;
    }

    public void setBusNum(int busNum) {
        this.busNum = busNum;
    }

    public void setFd(int fd) {
        this.fd = fd;
    }
}
