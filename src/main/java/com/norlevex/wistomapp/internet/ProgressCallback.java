/*
 * Receives bytes done, the expected total and their ratio as data moves.
 */
package com.norlevex.wistomapp.internet;

interface ProgressCallback {
    void onProgressChanged(long progress, long total, float percent);
}
