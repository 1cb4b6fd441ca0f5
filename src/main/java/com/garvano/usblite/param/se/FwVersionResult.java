/*
 * Result holder for nativeGetSeFwVersion: the security chip's firmware version string, plus
 * retCode.
 */
package com.garvano.usblite.param.se;

/**
 * SE固件版本号
 */
public class FwVersionResult extends SeResult {
    private String fwVersion;

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }
}
