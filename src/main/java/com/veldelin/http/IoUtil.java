/*
 * Holds one static close helper and cannot be instantiated.
 */
package com.veldelin.http;

import java.io.Closeable;

public final class IoUtil {
    private IoUtil() {
    }

    /** Closes {@code closeable}, ignoring null and any exception. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Exception is caught, not only IOException, so runtime failures in close are swallowed
        // too.
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
