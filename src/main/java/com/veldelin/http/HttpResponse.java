/*
 * Immutable status code and fully read body text; RequestDispatcher builds it, and isSuccessful
 * looks only at the code.
 */
package com.veldelin.http;

/**
 * An HTTP response whose body has been read in full.
 */
public class HttpResponse {
    private final int code;
    private final Body body;

    HttpResponse(int code, String bodyText) {
        this.code = code;
        this.body = new Body(bodyText);
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        // Example: 200 and 204 count, 304 and 404 do not; non-2xx answers also reach
        // ResponseCallback.onResponse, so this check is left to the caller.
        return code >= 200 && code < 300;
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
