/*
 * Tests FormBody: storing its pairs, the form-encoded bytes it writes, and a real POST through
 * OkHttp to a local JDK HttpServer. It then calls StringUtil.canonicalize and percentDecode
 * directly on edge cases. Last, it checks that the builder refuses null arguments.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.Okio;

import org.junit.Test;

public class FormBodyTest {

    @Test
    public void formEncodesPairsAndPostsThroughOkHttp() throws Exception {
        // add takes raw text and encodes it; addEncoded takes text that is already encoded. So
        // "c%20d" and "e+f" are decoded only when read back as name and value.
        FormBody body = new FormBody.Builder().add("a b", "1+1=2").addEncoded("c%20d", "e+f").build();
        assertEquals(2, body.size());
        assertEquals("a b", body.name(0));
        assertEquals("1+1=2", body.value(0));
        assertEquals("c d", body.name(1));
        assertEquals("e f", body.value(1));
        assertEquals("e+f", body.encodedValue(1));

        Buffer written = new Buffer();
        body.writeTo(written);
        // contentLength agrees with the number of bytes writeTo produces.
        assertEquals(body.contentLength(), written.size());
        // The first pair's encoding is read back from the body, while the second pair must appear
        // exactly as it was given to addEncoded.
        String expected = body.encodedName(0) + "=" + body.encodedValue(0) + "&c%20d=e+f";
        assertEquals(expected, written.readUtf8());

        String[] received = new String[2];
        // Port 0 lets the system pick a free port. The handler stores the Content-Type and body it
        // receives in the array, for checks after the server stops.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
            // Code 204 with length -1 sends headers only, with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            Request request = new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/").post(body).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals(204, response.code());
            }
        } finally {
            // stop(0) sits in finally so the server shuts down even if the call throws.
            server.stop(0);
        }
        assertEquals(body.contentType().toString(), received[0]);
        assertEquals(expected, received[1]);
    }

    @Test
    public void canonicalizeEncodesControlNonAsciiAndPercentSigns() {
        // Non-ASCII goes out as UTF-8 bytes unless a charset is given.
        assertEquals("%C3%A9%09", StringUtil.canonicalize("é\t", "", false, false, false, true, null));
        // With ISO-8859-1 as the charset, é becomes the single byte E9.
        assertEquals("%E9", StringUtil.canonicalize("é", "", false, false, false, true, StandardCharsets.ISO_8859_1));
        assertEquals("é", StringUtil.canonicalize("é", "", false, false, false, false, null));
        // With '=' in the second argument, '=' is escaped as %3D; '+' becomes %2B, and the '%' of
        // the invalid escape %zz becomes %25.
        assertEquals("%25zz%2Bx%3D", StringUtil.canonicalize("%zz+x=", "=", false, false, true, true, null));
        // Already encoded: escapes are kept, and a stray '%' too unless strict.
        assertEquals("%41%zz", StringUtil.canonicalize("%41%zz", "", true, false, true, true, null));
        assertEquals("%41%25zz", StringUtil.canonicalize("%41%zz", "", true, true, true, true, null));

        // Invalid or cut-short escapes (%zz, %4) are left as they are, and '+' stays '+' unless
        // the second argument is true.
        assertEquals("é +%zz%4", StringUtil.percentDecode("%C3%A9%20+%zz%4", false));
        assertEquals("a b", StringUtil.percentDecode("a+b", true));
    }

    @Test
    public void nullNamesAndValuesAreRefused() {
        FormBody.Builder builder = new FormBody.Builder();
        // Both methods throw on null, and the failed calls leave the builder with no pairs.
        assertThrows(NullPointerException.class, () -> builder.add(null, "v"));
        assertThrows(NullPointerException.class, () -> builder.addEncoded("n", null));
        assertEquals(0, builder.build().size());
    }
}
