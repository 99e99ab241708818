package com.belnolix.devicelib.tracker.protocol.entity;

/**
 * 旧协议来电提醒指令，写入 FD00/FD18：C1 01 来电，C1 00 挂断
 */
public class BleCallRemindCmd {

    private static final byte CALL_REMIND_CMD = (byte) 0xC1;

    public static byte[] sendCommingCall() {
        return new byte[]{CALL_REMIND_CMD, 0x01};
    }

    public static byte[] sendCommingCallReject() {
        return new byte[]{CALL_REMIND_CMD, 0x00};
    }
}
