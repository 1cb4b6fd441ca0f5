/*
 * Result holder for nativeGetSeSerialNumber: the security chip's serial number string, plus the
 * inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * SE序列号
 */
public class SNResult extends SeResult {
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
