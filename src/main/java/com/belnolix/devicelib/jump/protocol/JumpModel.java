/*
 * Accumulates jump-rope totals across counter restarts from a stream of four-byte packets. Each
 * call decodes the packet and compares it with the previous reading to spot a restart or a pause,
 * then rebuilds the totals. State persists between calls, so packets must arrive in order.
 */
package com.belnolix.devicelib.jump.protocol;

import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

/**
 * 跳绳数据累计。数据包：count(2) seconds(2)，为跳绳本次开始后的计数和计时。
 * 计数变小表示跳绳重新开始，之前的计数并入累计；计时增加而计数不变，记一次中断。
 */
public class JumpModel {

    private JumpPrimitivData lastData;
    /**
     * Counts and seconds from earlier runs, added in when the counter drops.
     */
    private int baseJumps;
    private int baseSeconds;
    private int trips;
    private boolean isPaused;
    private JumpSportData sportData = new JumpSportData(0, 0, 0, 0);

    /**
     * @return the totals after this packet; a packet shorter than 4 bytes leaves them unchanged
     */
    public JumpSportData handleJumpData(byte[] data) {
        if (data.length < 4) {
            return sportData;
        }
        JumpPrimitivData current = new JumpPrimitivData(((data[0] & 0xFF) << 8) | (data[1] & 0xFF),
                ((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
        if (lastData != null) {
            if (current.getJumpCount() < lastData.getJumpCount()) {
                baseJumps += lastData.getJumpCount();
                baseSeconds += lastData.getSeconds();
                isPaused = false;
            } else if (current.getJumpCount() == lastData.getJumpCount() && current.getSeconds() > lastData.getSeconds()) {
                if (!isPaused) {
                    trips++;
                    isPaused = true;
                }
            } else {
                isPaused = false;
            }
        }
        lastData = current;
        int totalJumps = baseJumps + current.getJumpCount();
        int totalSeconds = baseSeconds + current.getSeconds();
        sportData = new JumpSportData(totalJumps, totalSeconds, trips, totalSeconds == 0 ? 0 : totalJumps * 60 / totalSeconds);
        return sportData;
    }

    public JumpPrimitivData getLastData() {
        return lastData;
    }
}
