/*
 * Result holder for nativeGetSeSdkVersion: the security chip library's version string, plus the
 * inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * SE Lib版本号
 */
public class SdkVersionResult extends SeResult {
    private String sdkVersion;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
