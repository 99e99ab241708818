package com.belnolix.devicelib.utils.timerEvent;

/**
 * 定时任务回调，在主线程执行
 */
public interface TimerEventCallback {

    void onTimeCallback();
}
