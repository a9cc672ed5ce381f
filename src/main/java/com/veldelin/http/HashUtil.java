package com.veldelin.http;

import okio.ByteString;

public final class HashUtil {
    private HashUtil() {
    }

    /** Lowercase hex MD5 of {@code bytes}. */
    public static String md5(byte[] bytes) {
        return ByteString.of(bytes).md5().hex();
    }
}
