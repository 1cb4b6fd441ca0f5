/*
 * Receives a firmware rollback's start and progress, then its failure message, timeout or success.
 */
package com.garvano.usblite.callback;

/**
 * 固件回退回调
 */
public interface IRollBackListener {

    void onRollBackFail(String message);

    void onRollBackStart();

    void onRollBackProgress(int progress);

    void onRollBackTimeout();

    void onRollBackSuccess();
}
