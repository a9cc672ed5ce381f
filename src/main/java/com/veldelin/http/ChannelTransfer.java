/*
 * Moves an exact byte count between a file position and an Okio Buffer over a FileChannel. Both
 * methods loop because one transferFrom or transferTo call may move fewer bytes than asked, and
 * any failure is rethrown unchecked.
 */
package com.veldelin.http;

import java.nio.channels.FileChannel;

import okio.Buffer;

final class ChannelTransfer {

    private final FileChannel channel;
    ChannelTransfer(FileChannel channel) {
        this.channel = channel;
    }

    public void writeFromBuffer(long start, Buffer source, long byteCount) {
        try {
            long offset = start;
            long count = byteCount;
            // A negative count, or one larger than the buffer holds, is rejected before anything
            // is written.
            if (count < 0 || count > source.size()) {
                throw new IndexOutOfBoundsException();
            }
            while (count > 0) {
                long bytesTransferred = channel.transferFrom(source, offset, count);
                offset += bytesTransferred;
                count -= bytesTransferred;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void readIntoBuffer(long start, Buffer target, long byteCount) {
        try {
            long offset = start;
            long count = byteCount;
            // Only a negative count is rejected here; the caller decides how many bytes to read.
            if (count < 0) {
                throw new IndexOutOfBoundsException();
            }
            while (count > 0) {
                long bytesTransferred = channel.transferTo(offset, count, target);
                offset += bytesTransferred;
                count -= bytesTransferred;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Erasure turns the cast into a no-op, so the original throwable propagates unchanged; the
        // return type only lets callers write throw rethrow(e).
        throw (T) t;
    }
}
