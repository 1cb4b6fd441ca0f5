package com.garvano.usblite.callback;

/**
 * 升级包传输结果回调
 */
public interface INativeUpdateListener {

    /**
     * @param result 0成功，其余为错误码
     */
    void onUpdateResult(int result);
}
