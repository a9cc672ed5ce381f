package com.veldelin.http;

/**
 * One route of ResultRouter: what is delivered to it reaches its listener on the main looper.
 */
public class RequestTarget {
    private final MessageDispatcher dispatcher;
    /**
     * volatile because setListener may run on any thread while onMessage reads the field on the
     * main looper.
     */
    volatile ContextHolder listener;

    RequestTarget(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setListener(ContextHolder listener) {
        this.listener = listener;
    }

    public void deliver(Object result) {
        // Only queues the value; whichever listener is set when the envelope is drained receives
        // it, or nobody does.
        dispatcher.enqueue(this, result);
    }
}
