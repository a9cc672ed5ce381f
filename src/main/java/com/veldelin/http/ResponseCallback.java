/*
 * HttpRequest calls exactly one of the two methods, once, on whichever thread supplies the outcome
 * or the callback last.
 */
package com.veldelin.http;

import java.io.IOException;

/**
 * Told the outcome of a request that RequestQueue sent: its response, whatever the HTTP status, or
 * the I/O error that stopped it.
 */
public interface ResponseCallback {
    void onFailure(HttpRequest request, IOException ioe);

    void onResponse(HttpRequest request, HttpResponse response);
}
