/*
 * Result holder for nativeComputePartAuthSign: the signature bytes, plus the inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 部分签名
 */
public class AuthSignResult extends SeResult {
    private byte[] sign;

    public byte[] getSign() {
        return sign;
    }

    public void setSign(byte[] sign) {
        this.sign = sign;
    }
}
