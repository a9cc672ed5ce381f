/*
 * Stores one streamed body in a file laid out as a 32-byte header, then the body bytes, then
 * metadata, and lets several readers share it while one of them pulls from the upstream Source.
 * create truncates the file and writes a placeholder header. A CacheSource that catches up with
 * the written data while no one else is writing becomes the writer: it copies upstream bytes into
 * the file and a bounded in-memory tail. When upstream ends, commit writes the metadata and then
 * the final header. open reads back a file whose header starts with MAGIC. State fields are
 * guarded by the entry's monitor, and the file is closed when the last source closes.
 */
package com.veldelin.http;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okio.Buffer;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

final class DiskCacheEntry {

    RandomAccessFile file;
    private final ByteString metadata;
    private static final int VERSION_ONE = 1;
    private static final int VERSION_TWO = 2;

    private static final byte[] encodedBytes = {54,66,-88,-114,-25,38,-41,3,7,83,-33,-2,-6,1,-2,60,-23,21,33,10,-1,16,7,0,6,2,-7,10,72,-64,5,1,-2,6,72,-67,0,0,10,-2,-25,38,-41,3,7,83,-64,5,1,-2,6,72,-83,72,42};
    private static int seed = 207;
    /**
     * The header holds a 16-byte marker and two 8-byte longs, the body length and the metadata
     * length; writeHeader rejects any other total, so MAGIC and VERSION_HEADER must each be 16
     * bytes.
     */
    private static final long HEADER_SIZE = 32;
    /**
     * seed is already 207 when this runs, so seed & 62 is 14.
     */
    static final ByteString MAGIC = ByteString.encodeUtf8(_k(35, encodedBytes[5], seed & 62).intern());
    static final ByteString VERSION_HEADER = ByteString.encodeUtf8(_k(encodedBytes[20], encodedBytes[5], seed & 62).intern());
    /**
     * The thread currently reading upstream, or null when none is; guarded by this entry's
     * monitor.
     */
    Thread writerThread;
    Source source;
    final long maxSize;
    /**
     * Body bytes written to the file so far; readers whose position equals it must wait, write or
     * stop.
     */
    long length;
    /**
     * Sources returned by newSource that have not been closed yet.
     */
    int openCount;
    /**
     * Set at construction when there is no source, and by commit once the body and header are on
     * disk.
     */
    boolean complete;
    /**
     * The writer's buffer for each upstream read; only the thread holding writerThread touches it.
     */
    final Buffer fileBuffer = new Buffer();
    /**
     * Holds the most recent maxSize bytes written, so readers near the end copy from memory
     * instead of the file.
     */
    final Buffer cacheBuffer = new Buffer();

    private DiskCacheEntry(RandomAccessFile file, Source source, long length, ByteString metadata, long maxSize) {
       this.file = file;
       this.source = source;
       complete = (null == source);
       this.length = length;
       this.metadata = metadata;
       this.maxSize = maxSize;
    }

    public static DiskCacheEntry open(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, _k(encodedBytes[18] + 1, encodedBytes[7], encodedBytes[23]).intern());
        ChannelTransfer channelTransfer = new ChannelTransfer(raf.getChannel());
        Buffer header = new Buffer();
        // Reads all 32 header bytes; the marker and then the two longs are consumed from the
        // buffer in that order.
        channelTransfer.readIntoBuffer(0, header, HEADER_SIZE);
        // If the leading bytes differ from MAGIC, the file is closed and the call fails with an
        // IOException.
        if (!header.readByteString(MAGIC.size()).equals(MAGIC)) {
            raf.close();
            throw new IOException(_k(62 & seed, encodedBytes[23]
                    , encodedBytes[23]  | 19).intern());
        } else {
            long entryLength = header.readLong();
            long metadataLength = header.readLong();
            Buffer metaBuffer = new Buffer();
            // Metadata sits right after the body, at 32 + entryLength.
            channelTransfer.readIntoBuffer(HEADER_SIZE + entryLength, metaBuffer, metadataLength);
            ByteString metadata = metaBuffer.readByteString();
            // With no source the entry starts complete, and an empty cacheBuffer sends every read
            // to the file.
            return new DiskCacheEntry(raf, null, entryLength, metadata, 0);
        }
    }

    public static DiskCacheEntry create(File file, Source source, ByteString metadata, long maxSize) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, _k(encodedBytes[18] + 1, encodedBytes[7], encodedBytes[23]).intern());
        DiskCacheEntry entry = new DiskCacheEntry(raf, source, 0, metadata, maxSize);
        // Truncating first drops any earlier contents; both lengths stay -1 in the header until
        // commit.
        raf.setLength(0);
        entry.writeHeader(VERSION_HEADER, -1, -1);
        return entry;
    }

    private void writeHeader(ByteString magic, long byteCount, long metadataLength) {
        Buffer header = new Buffer();
        header.write(magic);
        header.writeLong(byteCount);
        header.writeLong(metadataLength);
        if (header.size() != HEADER_SIZE) {
            throw new IllegalArgumentException();
        }
        ChannelTransfer transfer = new ChannelTransfer(file.getChannel());
        transfer.writeFromBuffer(0, header, HEADER_SIZE);
    }

    private void writeMetadata(long byteCount) {
        Buffer buffer = new Buffer();
        buffer.write(metadata);
        ChannelTransfer transfer = new ChannelTransfer(file.getChannel());
        transfer.writeFromBuffer(HEADER_SIZE + byteCount, buffer, metadata.size());
    }

    /**
     * Metadata is written and forced to disk before the header is rewritten with MAGIC, and the
     * second force persists that header. Only after both are readers marked complete and the
     * upstream source closed.
     */
    void commit(long byteCount) {
        try {
            writeMetadata(byteCount);
            file.getChannel().force(false);
            writeHeader(MAGIC, byteCount, metadata.size());
            file.getChannel().force(false);
            synchronized (DiskCacheEntry.this) {
                complete = true;
            }
            IoUtil.closeQuietly(source);
            source = null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    boolean isClosed() {
        return (null == file);
    }

    /** public APIs to read the values */
    public ByteString getMetadata() {
        return metadata;
    }

    /**
     * Returns null once the last source has closed the file; otherwise the count tells close when
     * to release it.
     */
    public Source newSource() {
        synchronized (DiskCacheEntry.this) {
            if (file == null) {
                return null;
            }
            openCount++;
        }
        return new CacheSource();
    }

    class CacheSource implements Source {

        private final Timeout timeout = new Timeout();

        private long position;
        private ChannelTransfer channel;

        CacheSource() {
            channel = new ChannelTransfer(file.getChannel());
        }

        /**
         * Under the lock a reader returns -1 if it has caught up and the body is complete, or
         * becomes the writer if it has caught up and no one is writing, or waits for notifyAll.
         * Once data lies ahead, it copies from cacheBuffer if its position is inside that window,
         * or reads the file outside the lock.
         */
        @Override
        public long read(Buffer buffer, long byteCount) throws IOException {
            if (channel == null) {
                throw new IllegalStateException(_k(encodedBytes[8] + 1, encodedBytes[8] + 1, encodedBytes[8]).intern());
            }
            int reason;
            long fileLength;
            selectSource:
            synchronized (DiskCacheEntry.this) {
                while (position == (fileLength = length)) {
                    // We've exhausted the file.
                    if (complete) {
                        return -1;
                    }
                    // There's no writer producing more data. We have the job of producing data.
                    if (null == writerThread) {
                        writerThread = Thread.currentThread();
                        reason = 1;
                        break selectSource;
                    }
                    timeout.waitUntilNotified(DiskCacheEntry.this);
                }
                // We might be in the cache buffer. Pull the bytes from there.
                long cacheBufferOffset = fileLength - cacheBuffer.size();
                if (position >= cacheBufferOffset) {
                    long bytesRead = Math.min(byteCount, fileLength - position);
                    cacheBuffer.copyTo(buffer, position - cacheBufferOffset, bytesRead);
                    position += bytesRead;
                    return bytesRead;
                }
                // We're in the file. Go directly there.
                reason = 2;
            }
            if (reason == 2) {
                // fileLength was captured under the lock, so this read never passes the bytes
                // already written.
                long bytesRead = Math.min(byteCount, fileLength - position);
                channel.readIntoBuffer(HEADER_SIZE + position, buffer, bytesRead);
                position += bytesRead;
                return bytesRead;
            }
            // We're doing everything. Read data from the source, writing it to a memory segment we can share.
            try {
                // Reads up to maxSize bytes from upstream whatever byteCount is; the caller gets
                // at most byteCount of them, but every byte read goes to the file and cacheBuffer.
                long bytesRead = source.read(fileBuffer, maxSize);
                if (bytesRead == -1) {
                    // At upstream end fileLength is the full body length, so commit places the
                    // metadata right after it.
                    commit(fileLength);
                    return -1;
                }
                // Write to the buffer that is returned to the caller.
                long toRead = Math.min(bytesRead, byteCount);
                fileBuffer.copyTo(buffer, 0, toRead);
                position += toRead;
                // Write to the file and the shared memory.
                channel.writeFromBuffer(HEADER_SIZE + fileLength, fileBuffer.clone(), bytesRead);
                synchronized (DiskCacheEntry.this) {
                    // This empties fileBuffer for the next read; length grows only after the file
                    // write, so readers never see bytes that are not yet on disk.
                    cacheBuffer.write(fileBuffer, bytesRead);
                    // Keep the cache buffer from growing unbounded.
                    if (cacheBuffer.size() > maxSize) {
                        // Example: with maxSize 8192, a size of 10000 drops the oldest 1808 bytes.
                        cacheBuffer.skip(cacheBuffer.size() - maxSize);
                    }
                    length += bytesRead;
                }
                return toRead;
            } finally {
                // Runs on every exit, failures included, so a waiting reader can wake and take
                // over as writer.
                synchronized (DiskCacheEntry.this) {
                    writerThread = null;
                    DiskCacheEntry.this.notifyAll(); // Notify readers there's new data.
                }
            }
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }

        @Override
        public void close() {
            // A second close returns early, so each source decrements openCount only once.
            if (channel == null) {
                return;
            }
            channel = null;
            // Closing the last open source closes the file.
            RandomAccessFile fileToClose = null;
            synchronized (DiskCacheEntry.this) {
                openCount--;
                if (openCount == 0) {
                    fileToClose = file;
                    file = null;
                }
            }
            if (fileToClose != null) {
                IoUtil.closeQuietly(fileToClose);
            }
        }

        private static final byte[] encodedBytes = {8,-52,50,-27,-11,-5,-6,12,-1};
        private static int seed = 80;
        /**
         * Inside CacheSource, encodedBytes and _k refer to these nested members. The length is 6 +
         * 3 * count and the first byte is 99 + 3 * base; each following byte subtracts an entry
         * and 2, reading from offset + 5.
         */
        private static String _k(int count, int base, int offset) {
            int len = 6 + (count * 3);
            int current = 99 + (base * 3);
            int index = offset + 4;
            byte[] k = encodedBytes;
            int pos = -1;
            byte[] ns = new byte[len];
            len--;
            if (null == k) {
                current = -len + current - 2;
            }
            while (true) {

                index++;
                pos++;
                ns[pos] = (byte) current;
                if (pos == len) {
                    String key = new String(ns, 0);
                    return key;
                }
                current = current + -k[index] - 2;
            }
        }
    }

    /**
     * The length is 2 + count and the first byte is 117 - base; each following byte subtracts an
     * encodedBytes entry and adds 3, reading from offset + 5.
     */
    private static String _k(int offset, int base, int count) {
        int len = 2 + count;
        int pos = 0;
        int index = offset + 4;
        int current = 117 - base;

        byte[] k = encodedBytes;
        byte[] ns = new byte[len];
        len--;

        if (null == k) {
            current = index + -len + 3;
        }
        while (true) {
            ns[pos] = (byte) current;
            if (pos++ == len) {
                String key = new String(ns, 0);
                return key;
            }
            index++;
            current = current + -k[index] + 3;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
