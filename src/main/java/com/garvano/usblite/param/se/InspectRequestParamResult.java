/*
 * Result holder for nativeGetInspectRequestParam: the request parameter bytes, null until set,
 * plus the inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 校验请求参数
 */
public class InspectRequestParamResult extends SeResult {
    private byte[] requestParam;

    public byte[] getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(byte[] requestParam) {
        this.requestParam = requestParam;
    }
}
