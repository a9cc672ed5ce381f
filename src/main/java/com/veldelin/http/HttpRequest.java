/*
 * Pairs one request's outcome with its callback across two threads: the worker calls complete, the
 * caller calls setCallback, and whichever comes second triggers delivery.
 */
package com.veldelin.http;

import java.io.IOException;

/**
 * A request in flight. Its outcome goes to the callback once, whether it is ready before or after
 * the callback is set.
 */
public class HttpRequest {
    private ResponseCallback callback;
    private HttpResponse response;
    private IOException failure;
    private boolean done;
    /**
     * Set under the lock once delivery is claimed, so any later deliver call does nothing.
     */
    private boolean delivered;

    public void setCallback(ResponseCallback callback) {
        synchronized (this) {
            this.callback = callback;
        }
        // Needed in case complete already ran before there was a callback.
        deliver();
    }

    void complete(HttpResponse response, IOException failure) {
        synchronized (this) {
            this.response = response;
            this.failure = failure;
            done = true;
        }
        deliver();
    }

    private void deliver() {
        synchronized (this) {
            if (!done || callback == null || delivered) {
                return;
            }
            delivered = true;
        }
        // The callback runs outside the lock, so it cannot hold up complete or setCallback.
        if (failure != null) {
            callback.onFailure(this, failure);
        } else {
            callback.onResponse(this, response);
        }
    }
}
