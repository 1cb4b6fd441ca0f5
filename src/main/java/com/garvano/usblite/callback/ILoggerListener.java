package com.garvano.usblite.callback;

/**
 * 设备事件回调(ITO)
 */
public interface ILoggerListener {

    /**
     * @param event      事件名
     * @param resultCode 错误码
     */
    void onLogger(String event, int resultCode);
}
