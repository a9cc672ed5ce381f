/*
 * Runs queued envelopes on a Looper thread in time slices. enqueue pushes an envelope under the
 * lock and posts a wake-up message only when scheduled is false. handleMessage drains the queue,
 * calling the listener for each envelope until the slice runs out, then posts another wake-up so
 * other messages on that thread can run in between. The scheduled flag, shared by both paths,
 * keeps enqueue from posting again while a drain is pending.
 */
package com.veldelin.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

final class MessageDispatcher extends Handler {

    private final MessageListener listener;
    private final int timeSliceMillis;
    private final MessageQueue queue;

    /**
     * Set by enqueue when it posts a wake-up; cleared by handleMessage when it finds the queue
     * empty or a call throws.
     */
    private boolean scheduled;

    MessageDispatcher(MessageListener listener, Looper looper, int timeSliceMillis) {
        super(looper);
        this.listener = listener;
        this.timeSliceMillis = timeSliceMillis;
        this.queue = new MessageQueue();
    }

    void enqueue(RequestTarget target, Object message) {
        DispatchEnvelope envelope = DispatchEnvelope.create(target, message);
        synchronized (MessageDispatcher.this) {
            queue.push(envelope);
            if (!scheduled) {
                scheduled = true;
                // sendMessage returns false when the message cannot be queued, and that is
                // reported as a DispatchException.
                if (!sendMessage(obtainMessage())) {
                    throw new DispatchException(_k(keyBytes[28], keyBytes[28], keyBytes[28]).intern());
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            long startedDispatching = SystemClock.uptimeMillis();
            long elapsedTime;
            do {
                // The first pop takes no lock; an empty result is checked again under the lock, so
                // an envelope pushed in between is handled rather than stranded with scheduled
                // false.
                DispatchEnvelope pending = queue.pop();
                if (null == pending) {
                    // Synchronized check for rendezvous on an empty queue.
                    synchronized (MessageDispatcher.this) {
                        pending = queue.pop();
                        if (null == pending) {
                            scheduled = false;
                            return;
                        }
                    }
                }
                // Invoke the callback out of the synchronized block.
                listener.onMessage(pending);
                // Check if the time slice has expired.
                elapsedTime = SystemClock.uptimeMillis() - startedDispatching;
            } while (elapsedTime < timeSliceMillis);
            // Messages are still pending: yield the thread and continue in a new message.
            if (!sendMessage(obtainMessage())) {
                throw new DispatchException(_k(keyBytes[28], keyBytes[28], keyBytes[28]).intern());
            }
            scheduled = true;
        } catch (Throwable t) {
            // Clearing the flag before rethrowing lets the next enqueue post a fresh wake-up.
            synchronized (MessageDispatcher.this) {
                scheduled = false;
            }
            throw t;
        }
    }

    private static final byte[] keyBytes = {3, -20, 34, -44, -6, 9, 8, 68, -78, -1, -5, 84, -83, 14, -9, 10, 68, -72, 7, -13, 10, -8, 7, -13, 82, -77, 8, -14, 0, 18, -6, 2};
    private static int keySeed = 46;
    /**
     * The length is 30 - 2 * count and the first byte is 3 * base + 67; each following byte
     * subtracts keyBytes entries starting at 3 * offset + 3.
     */
    private static String _k(int offset, int count, int base) {
        int len = 30 - count * 2;
        int current = base * 3 + 67;
        int pos = -1;
        byte[] k = keyBytes;
        int index = offset * 3 + 3;
        byte[] ns = new byte[len];
        len--;
        if (null == k)  {
            current = index + -len;
            index++;
        }
        while (true) {
            pos++;
            ns[pos] = (byte) current;
            if (pos == len) {
                String key = new String(ns, 0);
                return key;
            }
            current += -k[index];
            index++;
        }
    }
}
