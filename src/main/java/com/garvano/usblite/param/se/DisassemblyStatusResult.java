/*
 * Result holder for nativeGetDisassemblyStatus: an integer status, plus the inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 拆机检测状态
 */
public class DisassemblyStatusResult extends SeResult {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
