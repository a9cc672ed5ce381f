/*
 * canonicalize chooses, per code point, between copying it, writing '+' or %2B, or writing one %XX
 * for each byte of its charset encoding. percentDecode works on UTF-8 bytes, so escaped multi-byte
 * sequences rebuild into characters. isEscape backs the strict check.
 */
package com.veldelin.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Percent-encodes the code points of {@code input} that are in {@code encodeSet}, control
     * characters and, with {@code asciiOnly}, non-ASCII ones, as bytes in {@code charset} (UTF-8
     * when null). A '%' is kept when {@code alreadyEncoded}, unless {@code strict} and it starts no
     * valid escape. With {@code plusIsSpace}, '+' stands for a space, so a literal '+' is encoded
     * unless the input is already encoded.
     */
    public static String canonicalize(String input, String encodeSet, boolean alreadyEncoded, boolean strict,
                                      boolean plusIsSpace, boolean asciiOnly, Charset charset) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            // Works in code points rather than chars, so a surrogate pair is handled as one
            // character and i moves past both halves.
            int codePoint = input.codePointAt(i);
            if (codePoint == '+' && plusIsSpace) {
                out.append(alreadyEncoded ? "+" : "%2B");
            } else if (codePoint < 0x20 || codePoint == 0x7f || (codePoint >= 0x80 && asciiOnly)
                    || encodeSet.indexOf(codePoint) != -1
                    || (codePoint == '%' && (!alreadyEncoded || (strict && !isEscape(input, i))))) {
                // Example: é is the UTF-8 bytes C3 A9, written %C3%A9; with alreadyEncoded and
                // strict, the '%' of %zz becomes %25 while the '%' of %2F is kept.
                String character = new String(Character.toChars(codePoint));
                for (byte b : character.getBytes(charset == null ? StandardCharsets.UTF_8 : charset)) {
                    // b & 0xff maps the signed byte to 0 through 255, so bytes above 0x7F print as
                    // two hex digits instead of a negative value.
                    out.append(String.format("%%%02X", b & 0xff));
                }
            } else {
                out.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return out.toString();
    }

    /**
     * Decodes each valid %XX escape as a byte, and '+' as a space when {@code plusIsSpace}; the
     * bytes are read as UTF-8. Invalid escapes are kept as they are.
     */
    public static String percentDecode(String encoded, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = encoded.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Example: a%2Bb decodes to a+b, while %G1 or a trailing %4 fails this test and its
            // bytes are copied as they are.
            if (bytes[i] == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) != -1 && Character.digit(bytes[i + 2], 16) != -1) {
                out.write(Character.digit(bytes[i + 1], 16) << 4 | Character.digit(bytes[i + 2], 16));
                // Moves i to the second hex digit; the loop's i++ then steps past the escape.
                i += 2;
            } else {
                out.write(bytes[i] == '+' && plusIsSpace ? ' ' : bytes[i]);
            }
        }
        // Decoding only after all bytes are collected lets %C3%A9 become é; invalid UTF-8 turns
        // into replacement characters.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isEscape(String input, int pos) {
        // Two characters must follow pos: in a%2 the '%' at index 1 would need index 3, which does
        // not exist, so the result is false.
        return pos + 2 < input.length()
                && Character.digit(input.charAt(pos + 1), 16) != -1
                && Character.digit(input.charAt(pos + 2), 16) != -1;
    }
}
