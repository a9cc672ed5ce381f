/*
 * Describes a request as a final URL, method and header map, all produced by RequestBuilder. The
 * builder gathers headers and params in call order. build folds the params into the URL's query
 * string as form-encoded pairs and copies the headers, so builder calls made after build leave the
 * built request as it was. RequestDispatcher reads the three package-private fields to open the
 * connection.
 */
package com.veldelin.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for RequestQueue: its URL carries the builder's params in the query string.
 */
public class ApiRequest {
    final String url;
    final String method;
    final Map<String, String> headers;

    private ApiRequest(String url, String method, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    public static class RequestBuilder {
        private String url;
        /**
         * GET is the default, and get() only sets it again; the builder offers no other method.
         */
        private String method = "GET";
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Insertion order is kept, so the query follows call order; repeating a name replaces its
         * value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder param(String name, String value) {
            params.put(name, value);
            return this;
        }

        public RequestBuilder get() {
            method = "GET";
            return this;
        }

        /** Appends the params to the URL's query string, after any query that it already has. */
        public ApiRequest build() {
            // url must be set, and when there are params it must also be non-empty, because each
            // pass reads its last character.
            StringBuilder fullUrl = new StringBuilder(url);
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Read on every pass, so once one pair is appended the next pass sees its last
                    // character and adds '&'.
                    char last = fullUrl.charAt(fullUrl.length() - 1);
                    // Example: a URL ending in x?a=1, with param q = "1 2", already has '?' and
                    // ends in '1', so '&' is added, giving x?a=1&q=1+2; a URL ending in '?' or '&'
                    // gets no extra separator.
                    if (fullUrl.indexOf("?") < 0) {
                        fullUrl.append('?');
                    } else if (last != '?' && last != '&') {
                        fullUrl.append('&');
                    }
                    // URLEncoder applies form encoding to the key and the value alike, so a space
                    // becomes '+' and an '&' or '=' inside them becomes an escape.
                    fullUrl.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Every JVM supports UTF-8, so this only turns a checked exception into an
                // unchecked one.
                throw new IllegalStateException(e);
            }
            // The copy keeps the built request from sharing the builder's header map.
            return new ApiRequest(fullUrl.toString(), method, new LinkedHashMap<>(headers));
        }
    }
}
