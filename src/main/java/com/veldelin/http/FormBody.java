/*
 * Builds and serializes an application/x-www-form-urlencoded style request body. Builder
 * canonicalizes each name and value through StringUtil and collects them in two parallel lists,
 * and build hands both lists to the constructor. contentLength and writeTo share
 * writeOrCountBytes, which emits the pairs as name=value joined by '&'. The content type and the
 * Builder's messages and encode set come from decode over static byte tables.
 */
package com.veldelin.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

/** A form-encoded request body. */
public final class FormBody extends RequestBody {
    private static final MediaType CONTENT_TYPE;
    private final List<String> encodedNames;
    private final List<String> encodedValues;
    private static final byte[] keyData;
    private static int seed;

    /**
     * Entry i of encodedNames pairs with entry i of encodedValues. Builder always adds to both
     * lists together, so they stay the same length; a shorter values list would make get throw
     * during serialization.
     */
    FormBody(List<String> encodedNames, List<String> encodedValues) {
        this.encodedNames = ListUtils.immutableList(encodedNames);
        this.encodedValues = ListUtils.immutableList(encodedValues);
    }
    /** The number of key-value pairs in this form-encoded body. */
    public int size() {
        return encodedNames.size();
    }
    public String encodedName(int index) {
        return encodedNames.get(index);
    }
    public String name(int index) {
        return StringUtil.percentDecode(encodedName(index), true);
    }
    public String encodedValue(int index) {
        return encodedValues.get(index);
    }
    public String value(int index) {
        return StringUtil.percentDecode(encodedValue(index), true);
    }
    @Override public MediaType contentType() {
        return CONTENT_TYPE;
    }
    @Override public long contentLength() {
        // Counting serializes the whole body into a scratch buffer, so calling both contentLength
        // and writeTo encodes the pairs twice.
        return writeOrCountBytes(null, true);
    }
    @Override public void writeTo(BufferedSink sink) {
        writeOrCountBytes(sink, false);
    }
    /**
     * Either writes this request to {@code sink} or measures its content length.
     */
    private long writeOrCountBytes(@Nullable BufferedSink sink, boolean countBytes) {
        long byteCount = 0L;
        Buffer buffer;
        if (countBytes) {
            buffer = new Buffer();
        } else {
            buffer = sink.buffer();
        }
        for (int i = 0, size = encodedNames.size(); i < size; i++) {
            // The '&' goes only between pairs, so an empty form writes nothing and has length 0.
            if (i > 0) buffer.writeByte('&');
            buffer.writeUtf8(encodedNames.get(i));
            buffer.writeByte('=');
            buffer.writeUtf8(encodedValues.get(i));
        }
        if (countBytes) {
            byteCount = buffer.size();
            // This clears the scratch buffer once its size has been read, since the buffer is not
            // kept.
            buffer.clear();
        }
        return byteCount;
    }

    // Rebuilds an obfuscated string from the keyData table.
    private static String decode(int valueSeed, int lengthSeed, int positionSeed) {
        int value = 97 - valueSeed * 3;
        int position = 4 - positionSeed * 3;
        int length = lengthSeed * 2 + 33;
        int index = 0;
        byte[] table = keyData;
        byte[] out = new byte[length];
        if (table == null) {
            position++;
            value = length + -value;
        }
        while (true) {
            int current = index;
            index++;
            out[current] = (byte) value;
            if (index == length) {
                return new String(out, 0);
            }
            byte delta = table[position];
            position++;
            value += -delta;
        }
    }

    public static final class Builder {
        private final List<String> names;
        private final List<String> values;
        private final Charset charset;
        private static final byte[] data;
        private static int seed;
        public Builder(Charset charset) {
            this.names = new ArrayList<>();
            this.values = new ArrayList<>();
            this.charset = charset;
        }
        /**
         * The null charset is passed on unchanged to StringUtil.canonicalize.
         */
        public Builder() {
            this(null);
        }
        public Builder add(String name, String value) {
            // The NullPointerException message is rebuilt and interned on every failing call. A
            // null name is checked before the value, so nothing is added to either list.
            if (name == null) throw new NullPointerException(decode(data[18] + 1,data[39],data[4]).intern());
            if (value == null) throw new NullPointerException(decode(data[4],data[4],data[7]).intern());
            names.add(StringUtil.canonicalize(name, decode(-data[20],37,data[30]).intern(), false, false, true, true, charset));
            values.add(StringUtil.canonicalize(value, decode(-data[20],37,data[30]).intern(), false, false, true, true, charset));
            return this;
        }
        public Builder addEncoded(String name, String value) {
            if (name == null) throw new NullPointerException(decode(data[18] + 1,data[39],data[4]).intern());
            if (value == null) throw new NullPointerException(decode(data[4],data[4],data[7]).intern());
            // This differs from add only in the third canonicalize argument, which is true here.
            names.add(StringUtil.canonicalize(name, decode(-data[20],37,data[30]).intern(), true, false, true, true, charset));
            values.add(StringUtil.canonicalize(value, decode(-data[20],37,data[30]).intern(), true, false, true, true, charset));
            return this;
        }
        /**
         * The builder's own lists are passed to the constructor. Whether later add calls can
         * affect an already built body depends on ListUtils.immutableList.
         */
        public FormBody build() {
            return new FormBody(names, values);
        }

        // Rebuilds an obfuscated string from the data table.
        private static String decode(int valueSeed, int positionSeed, int lengthSeed) {
            int length = lengthSeed + 12;
            byte[] table = data;
            int position = 41 - positionSeed;
            int value = 118 - valueSeed * 2;
            int index = 0;
            byte[] out = new byte[length];
            int last = length - 1;
            if (table == null) {
                position++;
                value = last + -value + 2;
            }
            while (true) {
                out[index] = (byte) value;
                if (index == last) {
                    return new String(out, 0);
                }
                index++;
                byte delta = table[position];
                position++;
                value = value + -delta + 2;
            }
        }

        static {
            seed = 145;
            // data is read only inside decode, which runs only when add or addEncoded is called,
            // so it is always assigned by then.
            data = new byte[]{51,77,48,110,0,-3,-17,1,1,1,1,0,-25,0,1,0,-25,0,3,79,-43,31,30,-1,7,-1,-2,1,-1,-80,15,-10,10,71,-27,2,31,-76,-5,11,2,23,-9,-7,18,71,-27,2,31,-76,-5,11,2};
        }
    }
    static {
        keyData = new byte[]{50,-63,53,-55,-15,0,4,3,6,2,-19,11,-6,1,63,-73,75,-74,0,0,74,-57,-9,-3,5,64,-72,3,6,7,-9,11,-12,11,-1,1};
        seed = 44;
        // keyData must be assigned before this line because decode reads it during class
        // initialization. With the lines in the opposite order, decode would hit a null table.
        CONTENT_TYPE = MediaType.parse(decode(keyData[5],keyData[5],keyData[5]).intern());
    }
}
