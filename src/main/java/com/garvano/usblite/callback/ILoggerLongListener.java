package com.garvano.usblite.callback;

/**
 * 设备日志回调
 */
public interface ILoggerLongListener {

    /**
     * @param event      事件名
     * @param resultCode 结果
     */
    void onLogger(String event, long resultCode);
}
