/*
 * save pushes JSON text into a DiskCacheEntry at the one fixed path that file returns, then drains
 * the entry so that it finishes; readers open the same path.
 */
package com.veldelin.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

/**
 * Stores a response body as a DiskCacheEntry in the app's cache dir.
 */
final class CacheWriter {
    /**
     * Passed to DiskCacheEntry.create and also used as the byte count asked for in each read.
     */
    private static final long MAX_SIZE = 8192;

    private CacheWriter() {
    }

    /** The file that save writes; DiskCacheEntry.open reads it back. */
    static File file(Context context) {
        return new File(context.getCacheDir(), "response.cache");
    }

    /** Reads the body through the entry to its end, so that the entry commits. */
    static void save(Context context, String json) {
        try {
            // The JSON text goes in as UTF-8 bytes, with an empty ByteString as the other input.
            DiskCacheEntry entry = DiskCacheEntry.create(file(context), new Buffer().writeUtf8(json), ByteString.EMPTY, MAX_SIZE);
            Source source = entry.newSource();
            try {
                // Each chunk lands in a throwaway Buffer; only reaching -1 matters.
                while (source.read(new Buffer(), MAX_SIZE) != -1) {
                }
            } finally {
                source.close();
            }
        } catch (IOException e) {
            // Failures are printed and swallowed, so save gives its caller no sign of whether
            // anything was stored.
            e.printStackTrace();
        }
    }
}
