/*
 * MD5 helpers built on okio's ByteString, giving lowercase hex for raw bytes or for a signature
 * text.
 */
package com.veldelin.http;

import java.util.Map;
import java.util.TreeMap;

import okio.ByteString;

public final class HashUtil {
    private HashUtil() {
    }

    /** Lowercase hex MD5 of {@code bytes}. */
    public static String md5(byte[] bytes) {
        return ByteString.of(bytes).md5().hex();
    }

    /**
     * The request signature: each key, in sorted order, followed by its value, then the secret;
     * lowercase hex MD5 of that text in UTF-8.
     */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders the keys naturally, whatever the input map's order, so {b=2, a=1} with
        // secret s hashes a1b2s; a null value is appended as "null".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            text.append(param.getKey()).append(param.getValue());
        }
        return ByteString.encodeUtf8(text.append(secret).toString()).md5().hex();
    }
}
