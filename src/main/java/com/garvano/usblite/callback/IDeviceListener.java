package com.garvano.usblite.callback;

/**
 * 相机状态回调
 */
public interface IDeviceListener {

    /**
     * 相机已连接
     */
    void onAttach();

    /**
     * 相机未连接
     */
    void onDetach();

    /**
     * 打开结果
     *
     * @param result 0成功，其余为错误码
     */
    void onOpenResult(int result);

    /**
     * 设备错误事件
     *
     * @param event 事件名
     * @param code  错误码
     */
    void onErrorEvent(String event, int code);
}
