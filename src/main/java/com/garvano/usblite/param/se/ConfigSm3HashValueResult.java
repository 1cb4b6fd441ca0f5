/*
 * Result holder for nativeGetConfigSm3HashValue: the configuration hash bytes, plus the inherited
 * retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 配置数据SM3哈希值
 */
public class ConfigSm3HashValueResult extends SeResult {
    private byte[] hashValue;

    public byte[] getHashValue() {
        return hashValue;
    }

    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }
}
