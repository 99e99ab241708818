/*
 * Wraps BleTimerManager for callers that hold a TimerEventType. Each method copies the key's four
 * event fields into a TimerPara, because the manager matches list entries by those fields, and
 * each keeps the callback map and the timer list in step.
 */
package com.belnolix.devicelib.utils.timerEvent;

import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.Iterator;

public class BleTimerUtil {
    private static final Object TAG = BleTimerUtil.class.getSimpleName();
    public BleTimerUtil() {

    }

    /**
     * 开启定时消息
     * @param timerType 定时消息bean
     * @param tiemout 定时消息超时时间
     * @param isReset 定时任务消息回调后，是否继续启动定时任务，true：继续启动，false：不启动
     * @param timerEventCallback 定时消息回调
     */
    public static void startTimerMsg(TimerEventType timerType, int tiemout, boolean isReset, TimerEventCallback timerEventCallback) {
        // Calling again with an equal key replaces both the callback and the running countdown.
        // With isReset the timer repeats every tiemout ms; without it the entry and its callback
        // are dropped after one firing.
        BleTimerManager.TimerPara timerPara = new BleTimerManager.TimerPara();
        timerPara.timerEventPara.timerEventLen = timerType.getEventLen();
        timerPara.timerEventPara.timerEventType1 = timerType.getEventType1();
        timerPara.timerEventPara.timerEventType2 = timerType.getEventType2();
        timerPara.timerEventPara.timerEventObject = timerType.getEventObject();
        timerPara.timerTimePara.timeout = tiemout;
        LogUtils.w(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"开启任务  线程名 ==" + Thread.currentThread().getName());
        BleTimerManager.registerTimerEvent(timerType, timerEventCallback);
        BleTimerManager.SysTimerStart(timerPara, isReset);
    }

    /**
     * 停止定时消息
     * @param timerType 定时消息bean
     */
    public static void stopTimerMsg(TimerEventType timerType) {
        // No timeout is set because SysTimerStop matches entries by the four event fields only.
        BleTimerManager.TimerPara timerPara = new BleTimerManager.TimerPara();
        timerPara.timerEventPara.timerEventLen = timerType.getEventLen();
        timerPara.timerEventPara.timerEventType1 = timerType.getEventType1();
        timerPara.timerEventPara.timerEventType2 = timerType.getEventType2();
        timerPara.timerEventPara.timerEventObject = timerType.getEventObject();
        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"关闭任务  线程名 ==" + Thread.currentThread().getName());
        BleTimerManager.unRegisterTimerEvent(timerType);
        BleTimerManager.SysTimerStop(timerPara);
    }

    /**
     * 清除所有协议定时任务
     */
    public static void stopProtocolTimer(int eventLenEd) {
        if (BleTimerManager.timerMap == null) {
            return;
        }
        // Only keys present in timerMap are visited, so a list entry whose callback was already
        // removed is not stopped here.
        Iterator<TimerEventType> iterator = BleTimerManager.timerMap.keySet().iterator();
        LogUtils.i(TAG,BleConstanst.BLE_FLOW_KEY_CONNECT, "停止协议定时事件");
        while (iterator.hasNext()) {
            TimerEventType eventType = iterator.next();
            // With eventLenEd 10, keys with eventLen 11 or more are stopped and removed, while
            // keys with 10 and below stay.
            if (eventType.getEventLen() > eventLenEd) {//eventLen大于eventLenEd的，是协议消息
                BleTimerManager.TimerPara timerPara = new BleTimerManager.TimerPara();
                timerPara.timerEventPara.timerEventLen = eventType.getEventLen();
                timerPara.timerEventPara.timerEventType1 = eventType.getEventType1();
                timerPara.timerEventPara.timerEventType2 = eventType.getEventType2();
                timerPara.timerEventPara.timerEventObject = eventType.getEventObject();
                BleTimerManager.SysTimerStop(timerPara);
                // Removing through the iterator, rather than through unRegisterTimerEvent, avoids
                // a ConcurrentModificationException from changing the map during the keySet loop.
                iterator.remove();//移除此任务
            }
        }
    }
}
