/*
 * Result holder for nativeGetUnlockCommand: the command bytes, null until set, plus the inherited
 * retCode.
 */
package com.garvano.usblite.param.se;

/**
 * 解锁请求码
 */
public class UnlockCommandResult extends SeResult {
    private byte[] command;

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }
}
