/*
 * Hands envelopes from any thread to the draining side in arrival order.
 */
package com.veldelin.http;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A thread-safe first-in, first-out queue of envelopes.
 */
final class MessageQueue {
    /**
     * ConcurrentLinkedQueue rejects null, so push(null) throws and a null from pop always means
     * empty.
     */
    private final Queue<DispatchEnvelope> queue = new ConcurrentLinkedQueue<>();

    void push(DispatchEnvelope envelope) {
        queue.offer(envelope);
    }

    /** Returns null when the queue is empty. */
    DispatchEnvelope pop() {
        return queue.poll();
    }
}
