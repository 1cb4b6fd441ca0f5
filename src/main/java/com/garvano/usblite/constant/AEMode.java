package com.garvano.usblite.constant;

/**
 * AE模式，序号传给设备
 */
public enum AEMode {
    /**
     * 全局AE
     */
    GLOBAL,
    /**
     * 人脸AE
     */
    FACE
}
