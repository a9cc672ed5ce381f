/*
 * Holds a file's name, content bytes and MD5 hash, built either from a File or path (read lazily)
 * or from a name and byte array given directly. getBytes reads the file once and caches the array,
 * getMd5 hashes those bytes through HashUtil and caches the hash, and getName falls back to the
 * file's own name. Values passed to a constructor are returned as they are.
 */
package com.veldelin.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileData {
    private File file;
    private String name;
    private String md5;
    private byte[] bytes;

    public FileData(File file) {
        this.file = file;
    }

    public FileData(String filePath) {
        this(new File(filePath));
    }

    public FileData(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public FileData(String name, byte[] bytes, String md5) {
        this(name, bytes);
        this.md5 = md5;
    }

    public String getName() {
        // The name comes from the file only when none was given and the file exists; for a missing
        // file null is returned, and the lookup is tried again on the next call.
        if (name == null && file != null && file.exists()) {
            name = file.getName();
        }
        return name;
    }

    public String getMd5() throws IOException {
        if (md5 == null) {
            md5 = HashUtil.md5(getBytes());
        }
        return md5;
    }

    public byte[] getBytes() throws IOException {
        // The file is read only while bytes is still null, so later calls return the cached array;
        // a missing file, or a name-and-bytes instance given null, yields null.
        if (bytes == null && file != null && file.exists()) {
            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                bytes = out.toByteArray();
            } finally {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            }
        }
        return bytes;
    }
}
