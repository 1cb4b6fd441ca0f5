/*
 * Immutable face rectangle for nativeSetFaceArea; toString joins the four edges with commas, so
 * new FaceArea(10, 20, 110, 140) prints "10,20,110,140", as CameraControlTest expects.
 */
package com.garvano.usblite.param;

/**
 * 面部区域
 */
public class FaceArea {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public FaceArea(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return left + "," + top + "," + right + "," + bottom;
    }
}
