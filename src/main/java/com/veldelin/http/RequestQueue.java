/*
 * Process-wide holder that submits ApiRequests to a RequestDispatcher and attaches the caller's
 * callback to the HttpRequest it returns.
 */
package com.veldelin.http;

import android.content.Context;

public class RequestQueue {

    private static volatile RequestQueue instance;
    private RequestDispatcher dispatcher;
    private Context context;

    public RequestQueue(Context context) {
        this.context = context;
        dispatcher = new RequestDispatcher();
    }

    public static RequestQueue getInstance(Context context) {
        // Double-checked locking on a volatile field: the first caller's context is kept and later
        // contexts are ignored.
        if (null == instance) {
            synchronized (RequestQueue.class) {
                if (null == instance) {
                    instance = new RequestQueue(context);
                }
            }
        }
        return instance;
    }

    public void add(int type, ApiRequest request, ResponseCallback callback) {
        // A null request is dropped without the callback ever being invoked.
        if (null == request) { return; }
        HttpRequest httpRequest = dispatcher.submit(request);
        // The callback is attached only after submit has returned.
        httpRequest.setCallback(callback);
    }
}
