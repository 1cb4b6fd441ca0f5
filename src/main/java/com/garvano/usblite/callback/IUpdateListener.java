/*
 * Receives a firmware upgrade's start and progress, then its failure message, timeout or success.
 */
package com.garvano.usblite.callback;

/**
 * 固件升级回调
 */
public interface IUpdateListener {

    void onUpdateFail(String message);

    void onUpdateStart();

    void onUpdateProgress(int progress);

    void onUpdateTimeout();

    void onUpdateSuccess();
}
