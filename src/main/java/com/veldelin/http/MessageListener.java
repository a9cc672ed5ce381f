/*
 * Single callback that ResultRouter implements to take each drained envelope.
 */
package com.veldelin.http;

/**
 * Receives the envelopes that a MessageDispatcher drains, on its looper thread.
 */
interface MessageListener {
    void onMessage(DispatchEnvelope envelope);
}
