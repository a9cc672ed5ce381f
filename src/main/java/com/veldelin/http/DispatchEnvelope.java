/*
 * Pairs a RequestTarget with the value delivered to it, so one queue can carry both and onMessage
 * can find that target's current listener.
 */
package com.veldelin.http;

/**
 * A message on its way to a target.
 */
final class DispatchEnvelope {
    final RequestTarget target;
    final Object message;

    private DispatchEnvelope(RequestTarget target, Object message) {
        this.target = target;
        this.message = message;
    }

    static DispatchEnvelope create(RequestTarget target, Object message) {
        return new DispatchEnvelope(target, message);
    }
}
