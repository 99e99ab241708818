/*
 * Wraps an OutputStream and, after each write, reports the running number of bytes written against
 * an expected total to a ProgressCallback.
 */
package com.norlevex.wistomapp.internet;

import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends OutputStream {
    private final OutputStream stream;
    private final ProgressCallback listener;
    private long totalWritten;
    private long total;

    ProgressOutputStream(OutputStream stream, ProgressCallback listener, long total) {
        this.stream = stream;
        this.listener = listener;
        this.total = total;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        stream.write(buffer, offset, length);
        // A negative total marks an unknown length; each write then reports -1 for all three
        // values and counts nothing.
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return;
        }
        // Adds length, capped at the buffer size, so writing 100 bytes from an 8192-byte buffer
        // adds 100. OutputStream.write(byte[]) arrives here with the full length.
        if (length < buffer.length) {
            totalWritten += length;
        } else {
            totalWritten += buffer.length;
        }
        listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
    }

    public void write(int data) throws IOException {
        stream.write(data);
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1);
            return;
        }
        ++totalWritten;
        listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
    }

    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    public void flush() throws IOException {
        if (stream != null) {
            stream.flush();
        }
    }

}
