/*
 * Result holder for nativeGetSeCosType: the cosType string, plus the inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * COS类型
 */
public class CosTypeResult extends SeResult {
    private String cosType;

    public String getCosType() {
        return cosType;
    }

    public void setCosType(String cosType) {
        this.cosType = cosType;
    }
}
