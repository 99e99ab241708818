/*
 * Immutable reading that JumpModel decodes from one packet: two big-endian unsigned 16-bit values,
 * each from 0 to 65535.
 */
package com.belnolix.devicelib.jump.api.entity;

/**
 * 跳绳上传的原始计数：本次计数与计时(秒)，跳绳重新开始时从0计
 */
public class JumpPrimitivData {

    private int jumpCount;
    private int seconds;

    public JumpPrimitivData(int jumpCount, int seconds) {
        this.jumpCount = jumpCount;
        this.seconds = seconds;
    }

    public int getJumpCount() {
        return jumpCount;
    }

    public int getSeconds() {
        return seconds;
    }
}
