/*
 * submit returns an HttpRequest at once and runs the exchange on a pool thread, which completes
 * that HttpRequest with a response or an IOException. execute applies the method and headers,
 * reads the whole body as UTF-8 and always disconnects.
 */
package com.veldelin.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.Okio;

/**
 * Sends requests over HTTP on worker threads, through the JVM's proxy settings.
 */
class RequestDispatcher {
    /**
     * A cached pool starts a thread whenever none is idle, so submits never wait on each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    HttpRequest submit(ApiRequest request) {
        HttpRequest httpRequest = new HttpRequest();
        // Only IOException becomes a failure; any other exception thrown in execute leaves the
        // HttpRequest uncompleted, so no callback runs.
        executor.execute(() -> {
            try {
                httpRequest.complete(execute(request), null);
            } catch (IOException e) {
                httpRequest.complete(null, e);
            }
        });
        return httpRequest;
    }

    private static HttpResponse execute(ApiRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            // getInputStream throws for codes of 400 and up, so those bodies come from the error
            // stream; a null stream is read as an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, in == null ? "" : Okio.buffer(Okio.source(in)).readUtf8());
        } finally {
            connection.disconnect();
        }
    }
}
