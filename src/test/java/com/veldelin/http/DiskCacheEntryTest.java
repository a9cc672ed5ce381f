/*
 * Tests DiskCacheEntry with a 20-byte body stored in a temporary file. Two readers of a new entry
 * share one upstream source. While the body is still being pulled, the file can't be opened. Once
 * both readers have read to the end and closed, the entry reopens with its metadata and body.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheEntryTest {
    private static final String BODY = "0123456789abcdefghij";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads 100 bytes at a time until read returns -1, then returns the whole buffer, so bytes
     * read into it earlier are included.
     */
    private static String readToEnd(Source source, Buffer into) throws IOException {
        while (source.read(into, 100) != -1) {
        }
        return into.readUtf8();
    }

    @Test
    public void readersShareTheUpstreamWhileItIsWrittenAndTheEntryCommitsAtItsEnd() throws IOException {
        File file = folder.newFile();
        DiskCacheEntry entry = DiskCacheEntry.create(file, new Buffer().writeUtf8(BODY), ByteString.encodeUtf8("meta"), 8);
        Source first = entry.newSource();
        Source second = entry.newSource();
        Buffer a = new Buffer();
        Buffer b = new Buffer();
        // Only 8 of the 100 bytes asked for come back, bytes 0..7, as create was given 8.
        assertEquals(8, first.read(a, 100));
        // The second reader gets the bytes the first pulled, from memory and then from the file.
        assertEquals(5, second.read(b, 5));
        assertEquals(8, first.read(a, 100));
        // 11 is the 3 bytes of the first chunk the second reader hadn't taken (5..7) plus the 8
        // the first reader pulled next (8..15).
        assertEquals(11, second.read(b, 100));
        // Opening the file while its body is still being written throws IOException.
        assertThrows(IOException.class, () -> DiskCacheEntry.open(file));

        assertEquals(BODY, readToEnd(first, a));
        assertEquals(BODY, readToEnd(second, b));
        first.close();
        second.close();
        assertTrue(entry.isClosed());
        assertNull(entry.newSource());

        // Opening succeeds only after both readers have drained the body and closed.
        DiskCacheEntry reopened = DiskCacheEntry.open(file);
        assertEquals("meta", reopened.getMetadata().utf8());
        Source body = reopened.newSource();
        assertEquals(BODY, readToEnd(body, new Buffer()));
        body.close();
        assertThrows(IllegalStateException.class, () -> body.read(new Buffer(), 1));
    }
}
