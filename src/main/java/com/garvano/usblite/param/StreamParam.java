/*
 * Frame size for nativeSetStreamParam; after setting 320 by 240, OpenCloseStreamTest expects type
 * 1 frames of 320*240*2 = 153600 bytes.
 */
package com.garvano.usblite.param;

/**
 * 码流参数
 */
public class StreamParam {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
