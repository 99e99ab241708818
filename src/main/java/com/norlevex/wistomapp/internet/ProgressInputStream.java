/*
 * Wraps an InputStream and, after each read, reports the running count of bytes read against an
 * expected total to a ProgressCallback.
 */
package com.norlevex.wistomapp.internet;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {
    private final InputStream stream;
    private final ProgressCallback listener;
    private long totalRead;
    private long total;

    ProgressInputStream(InputStream stream, ProgressCallback listener, long total) {
        this.stream = stream;
        this.listener = listener;
        this.total = total;
    }

    public int read() throws IOException {
        int data = stream.read();
        // A negative total means the length is unknown: each call then reports -1 for all three
        // values, and nothing is counted.
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return data;
        }
        if (data >= 0) {
            ++totalRead;
            // End of stream (-1) adds nothing; the ratio runs from 0 to 1, so 512 of 2048 bytes
            // gives 0.25.
            listener.onProgressChanged(totalRead, total, totalRead * 1.0f / total);
        }
        return data;
    }

    /**
     * InputStream.read(byte[]) delegates to this method, so it is counted too.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readed = stream.read(buffer, offset, length);
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return readed;
        }
        if (readed >= 0) {
            totalRead += readed;
            listener.onProgressChanged(totalRead, total, totalRead * 1.0f / total);
        }
        return readed;
    }

    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
