/*
 * Result holder for nativeGetSeCurrentTimeStamp: a long timestamp, plus the inherited retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 安全芯片时间戳
 */
public class TimeStampResult extends SeResult {
    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
