package com.norlevex.wistomapp.internet;

import android.os.Handler;
import android.os.Looper;

/**
 * Upload progress, handed on to the main thread. speed is in bytes per millisecond since the first
 * report; all values are -1 when the length is unknown.
 */
public abstract class ProgressUIListener implements ProgressCallback {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long startTime = -1;

    @Override
    public void onProgressChanged(final long progress, final long total, final float percent) {
        long now = System.currentTimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        final float speed = progress < 0 ? -1 : progress * 1f / Math.max(1, now - startTime);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(progress, total, percent, speed);
            }
        });
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
