/*
 * Keeps a linked list of countdown timers keyed by event fields, and a map from event keys to
 * callbacks. SysTimerStart adds or replaces a list entry and starts one shared java.util.Timer.
 * After 1 s that Timer calls SysTimerUpdate every 100 ms, which subtracts 100 from each timeout.
 * An entry that reaches zero is reloaded or unlinked, and its callback is posted to the main
 * looper, looked up in timerMap and invoked. List access is guarded by lock, while the map and the
 * Timer fields are guarded by the class monitor.
 */
package com.belnolix.devicelib.utils.timerEvent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleTimerManager {

    public static final String TAG = "BleTimerManager";

    /**
     * The callback is looked up when a timer fires, not when it starts, so the callback registered
     * last for a key is the one that runs. Keys compare by all four TimerEventType fields.
     */
    public static LinkedHashMap<TimerEventType, TimerEventCallback> timerMap = new LinkedHashMap<>();
    private static Timer timer;
    private static TimerTask task;
    private static boolean isStartTime = false;

    /**
     * Callbacks are posted here, so they run on the main thread while the counting runs on the
     * Timer thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Guards timer_list_first and every node in it; start, stop, tick and cancel each hold it
     * while touching the list.
     */
    private static Lock lock = new ReentrantLock();//锁对象

    /**
     * A second registration for an equal key replaces the earlier callback, and the log level
     * shows which case occurred.
     */
    public synchronized static void registerTimerEvent(TimerEventType timerType, TimerEventCallback timerEventCallback) {
        if (timerMap.put(timerType, timerEventCallback) != null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"替换已有的定时任务  " + timerType.toString());
        } else {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"新的定时任务  " + timerType.toString());
        }
    }

    public synchronized static void unRegisterTimerEvent(TimerEventType timerType) {
        if (timerMap.remove(timerType) != null) {
            LogUtils.i(TAG,BleConstanst.BLE_FLOW_KEY_TIMER, "停止定时任务" + timerType.toString());
        } else {
            LogUtils.e(TAG,BleConstanst.BLE_FLOW_KEY_TIMER, "所停任务，未开启" + timerType.toString());
        }
    }

    /**
     * Times are in milliseconds as counted down by SysTimerUpdate. A reloadTimeout above zero
     * makes the timer repeat with that period; zero makes it one-shot.
     */
    public static class TimerTimePara {
        public int timeout;//超时时间
        public int reloadTimeout;//超时重启时间
        public TimerTimePara() {
            timeout = 0;
            reloadTimeout = 0;
        }
    }

    public static class TimerEventPara {
        public int timerEventLen;
        public int timerEventType1;
        public int timerEventType2;
        public Object timerEventObject;

        public TimerEventPara() {
            timerEventLen = 0;
            timerEventType1 = 0;
            timerEventType2 = 0;
        }
    }

    public static class TimerPara {
        public TimerEventPara timerEventPara;
        public TimerTimePara timerTimePara;

        public TimerPara() {
            timerEventPara = new TimerEventPara();
            timerTimePara = new TimerTimePara();
        }
    }

    /**
     * Node of the singly linked list. New nodes are pushed at the head, so the list runs newest
     * first.
     */
    public static class TimerList {
        public TimerList next;
        public TimerPara timerPara;

        public TimerList() {
            next = null;
        }
    }

    private static TimerList timer_list_first;

    public static void TimerListReset() {
        timer_list_first = null;
    }

    /**
     * Returns the 1-based position of the first node whose four event fields equal those of
     * timerPara, or 0 when none match; a match in the head node gives 1. Callers hold lock.
     */
    private static int SysFindTimer(TimerPara timerPara) {
        int i = 0;

        if (timer_list_first == null) {
            return 0;
        }
        Log.d(TAG, "new timer info:what:"+timerPara.timerEventPara.timerEventLen+
                " timerEventType1:"+timerPara.timerEventPara.timerEventType1+
                " timerEventType2:"+timerPara.timerEventPara.timerEventType2);
        for (TimerList list = timer_list_first; list != null; list = list.next) {
            i++;
            if ((list.timerPara.timerEventPara.timerEventLen == timerPara.timerEventPara.timerEventLen) &&
                    (list.timerPara.timerEventPara.timerEventType1 == timerPara.timerEventPara.timerEventType1) &&
                    (list.timerPara.timerEventPara.timerEventType2 == timerPara.timerEventPara.timerEventType2) &&
                    (list.timerPara.timerEventPara.timerEventObject.equals(timerPara.timerEventPara.timerEventObject))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Starting an event already in the list replaces its parameters, which restarts its countdown
     * from the new timeout instead of adding a duplicate.
     */
    public static void SysTimerStart(TimerPara timerPara, boolean reset) {

        lock.lock();
        TimerList list = timer_list_first;
        int timer = SysFindTimer(timerPara);
        Log.d(TAG, "add new timer offset: " + timer);
        if (timer == 0) { //new timer
            list = new TimerList();
            list.timerPara = timerPara;
            if (reset) {
                // The node holds the caller's TimerPara itself, so this sets reloadTimeout on the
                // caller's object. With reset false it stays as given (0 from a fresh TimerPara),
                // which makes the timer one-shot.
                list.timerPara.timerTimePara.reloadTimeout = timerPara.timerTimePara.timeout;
            }            
            list.next = timer_list_first;
            timer_list_first = list;
        } else {//timer exist,modify the timer
            Log.d(TAG, "modify timer");
            list = timer_list_first;
            // Steps timer-1 times from the head: for timer 3 the condition sees 2 and 1, then
            // stops at 0, landing on the third node.
            for (int i = timer; --i != 0;) {
                list = list.next;
            }
            if (list == null) {
                Log.d(TAG, "moofit-Timer==Tiemr error");
            }
            list.timerPara = timerPara;
            if (reset) {
                list.timerPara.timerTimePara.reloadTimeout = timerPara.timerTimePara.timeout;
            }
        }

        for (TimerList tl = timer_list_first; tl != null; tl = tl.next) {
        }
        lock.unlock();
        // Called after releasing lock, because TimerStart synchronizes on the class rather than on
        // lock.
        TimerStart();
        Log.e("timer start", "SysTimerStart:out ");
    }

    // stop the specified timer
    public static void SysTimerStop(TimerPara timerPara) {
        // tempList trails list by one node so the match can be unlinked; it stays null when the
        // match is the head.
        TimerList tempList = null;
        int timer;

        lock.lock();
        for (TimerList list = timer_list_first; list != null; list = list.next) {
        }
        timer = SysFindTimer(timerPara);
        if (timer == 0) { //no find timer
            lock.unlock();
            return;
        }

        TimerList list = timer_list_first;
        for (; --timer != 0; ) {
            tempList = list;
            list = list.next;
        }

        if (tempList == null) {
            timer_list_first = timer_list_first.next;
        } else {
            tempList.next = list.next;
        }
        lock.unlock();
    }

    /**
     * Only the first call after start or cancel creates a task. The Timer waits 1000 ms before the
     * first tick, then ticks every 100 ms and passes 100 as the elapsed time.
     */
    public synchronized static void TimerStart() {
        if (!isStartTime) {
            task = new TimerTask() {
                @Override
                public void run() {
                    SysTimerUpdate(100);
                }
            };
            if (timer == null) {
                timer = new Timer();
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"开启定时器");
                timer.schedule(task, 1000, 100);
            }
            isStartTime = true;
        }
    }

    /**
     * Stops ticking and drops every pending list entry. timerMap is left as it is, so registered
     * callbacks stay until they are unregistered or replaced.
     */
    public synchronized static void TimerCancel() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            isStartTime = false;
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"关闭定时器");
            timer = null;
            task = null;
            lock.lock();
            TimerListReset();
            lock.unlock();
        }
    }

    /**
     * Runs on the Timer thread on each tick. A timeout of 250 reads 150, then 50, then is clamped
     * to 0 on the third tick, so it fires after 300 ms; a timeout of 0 or less fires on the first
     * tick.
     */
    public static void SysTimerUpdate(int time) {

        lock.lock();
        TimerList pre_list = null;
        for (TimerList tl = timer_list_first; tl != null; tl = tl.next) {
        }
        for (TimerList list = timer_list_first; list != null; list = list.next) {
            if (list.timerPara.timerTimePara.timeout > time) {
                list.timerPara.timerTimePara.timeout -= time;
            } else {
                list.timerPara.timerTimePara.timeout = 0;
            }
            if (list.timerPara.timerTimePara.timeout == 0) { //timer expired
                TimerEventType timerType = new TimerEventType(list.timerPara.timerEventPara.timerEventLen,
                        list.timerPara.timerEventPara.timerEventType1,list.timerPara.timerEventPara.timerEventType2,
                        list.timerPara.timerEventPara.timerEventObject);
                // isRemove is true only for one-shot timers; it tells the posted runnable to drop
                // the callback from timerMap.
                timerEventCallback(timerType,(list.timerPara.timerTimePara.reloadTimeout <= 0));
                if (list.timerPara.timerTimePara.reloadTimeout > 0) {//if timer startup again,reset the timer
                    list.timerPara.timerTimePara.timeout = list.timerPara.timerTimePara.reloadTimeout;
                    pre_list = list;
                } else { //remove it from the list
                    if (pre_list == null) {
                        // The removed node's next is left intact, so the loop's list.next step
                        // still reaches the rest of the list.
                        timer_list_first = list.next;
                    } else {
                        pre_list.next = list.next;
                        for (TimerList tl = timer_list_first; tl != null; tl = tl.next) {
                        }
                    }

                }
            } else {   //keep the timer in the list
                pre_list = list;
            }
        }
        lock.unlock();
    }

    private synchronized static TimerEventCallback getEventCallback(TimerEventType timerEventType) {
        return timerMap.get(timerEventType);
    }

    private static void timerEventCallback(TimerEventType eventType, boolean isRemove) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the runnable runs, so a stop or a new registration made
                // after expiry but before this point decides what, if anything, is called.
                TimerEventCallback timerEventCallback = getEventCallback(eventType);
                if (timerEventCallback != null) {
                    LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"定时任务回调，执行任务" + eventType.toString());
                    // Unregistering before the call lets the callback register the same key again,
                    // for example through startTimerMsg, without that new registration being
                    // removed afterwards.
                    if (isRemove) {
                        unRegisterTimerEvent(eventType);
                    }
                    timerEventCallback.onTimeCallback();

                }else {
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"定时任务到，未发现回调对象" + eventType.toString());
                }
            }
        });
    }
}
