/*
 * Keeps one RequestTarget per integer type, all sharing one MessageDispatcher on the main looper
 * with this router as its listener. Delivering to a target queues an envelope; when that envelope
 * is drained, onMessage passes the value to the target's listener at that moment.
 */
package com.veldelin.http;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes results by request type to each route's listener, on the main looper.
 */
public class ResultRouter implements MessageListener {
    private static final int TIME_SLICE_MILLIS = 16;

    /**
     * volatile so that the double-checked get publishes a fully built router to other threads.
     */
    private static volatile ResultRouter instance;
    private final MessageDispatcher dispatcher;
    private final Map<Integer, RequestTarget> routes = new HashMap<>();

    public ResultRouter(Context context) {
        dispatcher = new MessageDispatcher(this, Looper.getMainLooper(), TIME_SLICE_MILLIS);
    }

    /**
     * Lazy singleton, like RequestQueue.
     */
    public static ResultRouter get(Context context) {
        // The unlocked check skips locking once the router exists; the locked check stops two
        // threads from both constructing one. Context arguments after the first call are ignored.
        if (null == instance) {
            synchronized (ResultRouter.class) {
                if (null == instance) {
                    instance = new ResultRouter(context);
                }
            }
        }
        return instance;
    }

    /** The route for this type, the same one each time. */
    public synchronized RequestTarget route(int type) {
        // synchronized because routes is a plain HashMap shared by every caller.
        return routes.computeIfAbsent(type, t -> new RequestTarget(dispatcher));
    }

    @Override
    public void onMessage(DispatchEnvelope envelope) {
        // A route with no listener drops the value.
        ContextHolder listener = envelope.target.listener;
        if (listener != null) {
            listener.onResult(envelope.message);
        }
    }
}
