/*
 * Checks that FileData built from a File or from a path takes the file's name, bytes and hex MD5.
 * The byte-array constructor hashes the bytes unless an MD5 is passed in. A missing file gives
 * null for both name and bytes.
 */
package com.veldelin.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDataTest {
    private static final byte[] ABC = "abc".getBytes(StandardCharsets.UTF_8);
    /**
     * Lower-case hex MD5 of the three bytes "abc", as FileData is expected to format it.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void namesBytesAndMd5ComeFromTheFileOrTheGivenValues() throws IOException {
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), ABC);
        for (FileData data : new FileData[]{new FileData(file), new FileData(file.getPath())}) {
            assertEquals("data.bin", data.getName());
            assertArrayEquals(ABC, data.getBytes());
            assertEquals(ABC_MD5, data.getMd5());
        }
        assertEquals(ABC_MD5, new FileData("n", ABC).getMd5());
        // The third argument is returned as the MD5 just as given, without being checked against
        // the bytes.
        assertEquals("given", new FileData("n", ABC, "given").getMd5());

        FileData missing = new FileData(new File(folder.getRoot(), "missing"));
        // The name is null as well, not just the bytes, when the file doesn't exist.
        assertNull(missing.getName());
        assertNull(missing.getBytes());
    }
}
