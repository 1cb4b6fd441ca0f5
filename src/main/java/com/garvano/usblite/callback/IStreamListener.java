package com.garvano.usblite.callback;

/**
 * 码流回调
 */
public interface IStreamListener {

    /**
     * 一帧数据
     *
     * @param type   帧类型
     * @param data   帧数据
     * @param width  宽
     * @param height 高
     */
    void onFrame(int type, byte[] data, int width, int height);
}
