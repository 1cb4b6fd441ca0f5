package com.garvano.usblite.callback;

/**
 * 延迟执行回调
 */
public interface IDelay<T> {

    /**
     * 延迟结束后调用
     *
     * @param t 延迟得到的结果
     */
    void call(T t);
}
