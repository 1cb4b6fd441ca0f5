/*
 * Base class of the security chip result holders; an unset retCode already holds 0.
 */
package com.garvano.usblite.param.se;

/**
 * 安全芯片调用结果，retCode为0表示成功
 */
public class SeResult {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
