/*
 * Result holder for nativeGetSeFwRunMode: an integer run mode, plus the inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 固件运行模式
 */
public class FwRunModeResult extends SeResult {
    private int runMode;

    public int getRunMode() {
        return runMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }
}
