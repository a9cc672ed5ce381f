/*
 * Tests ApiClient and RequestQueue against local HttpServer instances reached through the JVM's
 * HTTP proxy properties, so any http URL lands on the newest server. Helpers that start a server
 * keep it for tearDown and repoint the proxy; listen sets a collecting listener on a route, and
 * await pumps the main looper. The tests cover the primary page flow, the secondary call's stored
 * body, failures and bad bodies, and the raw queue with its callback.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;
import okio.Source;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Written on server handler threads and read on the test thread, hence atomic and volatile.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastUri;
    private volatile String lastHeader;

    @After
    public void tearDown() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        // Clearing the proxy keeps later tests from sending requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void useStub() throws IOException {
        HttpServer stub = ApiStub.start(0);
        servers.add(stub);
        proxyTo(stub.getAddress().getPort());
    }

    /** A server that answers every request with this status and body, and records it. */
    private void serve(int status, String body) throws IOException {
        // Port 0 asks the system for a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            lastUri = exchange.getRequestURI().toString();
            lastHeader = exchange.getRequestHeaders().getFirst("X-Probe");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count rather than the char count, so non-ASCII bodies are
            // framed correctly; closing the body stream ends the exchange.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        servers.add(server);
        proxyTo(server.getAddress().getPort());
    }

    private void proxyToAClosedPort() throws IOException {
        // Binds a free port and closes it again, leaving a port that nothing listens on, so
        // connecting fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    private List<Object> listen(int type) {
        List<Object> results = new ArrayList<>();
        // The router is a singleton, so this replaces any listener that an earlier call set for
        // this type.
        ResultRouter.get(context).route(type).setListener(new ContextHolder(context) {
            @Override
            public void onResult(Object result) {
                // Runs on the main looper when await idles it, so the plain ArrayList is touched
                // only on the test thread.
                results.add(result);
            }
        });
        return results;
    }

    /** Runs the main looper until count results arrived or the time is up. */
    private static void await(List<Object> results, int count, long millis) throws InterruptedException {
        // Always sleeps and idles at least once: the sleep lets pool threads finish, and idle
        // delivers what they queued. It returns at the deadline without failing and leaves the
        // assertions to the caller.
        long deadline = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (results.size() < count && System.currentTimeMillis() < deadline);
    }

    @Test
    public void postAsyncHandsTheRequestedPageToThePrimaryListener() throws Exception {
        // Asks for page 2; the asserted numbers come from the stub's data: 7 items at 3 a page
        // make 3 pages, and page 2 holds ids 4 to 6.
        useStub();
        List<Object> results = listen(ApiClient.TYPE_PRIMARY);
        ApiClient.postAsync(context, Collections.singletonMap("page", "2"));
        await(results, 1, 10_000);
        PageBean page = (PageBean) results.get(0);
        assertEquals(2, page.currentPage);
        assertEquals(3, page.allPages);
        assertEquals(7, page.allNum);
        assertEquals(3, page.maxResult);
        assertEquals(3, page.contentlist.size());
        assertEquals(4, page.contentlist.get(0).getIntValue("id"));
    }

    @Test
    public void getAsyncStoresTheBodyAndHandsNullToTheSecondaryListener() throws Exception {
        useStub();
        List<Object> results = listen(ApiClient.TYPE_SECONDARY);
        ApiClient.getAsync(context);
        await(results, 1, 10_000);
        assertEquals(Collections.singletonList(null), results);

        Source body = DiskCacheEntry.open(CacheWriter.file(context)).newSource();
        Buffer stored = new Buffer();
        while (body.read(stored, 1024) != -1) {
        }
        body.close();
        // The stored text equals ApiStub.answer for this argument, so the body is kept as it was
        // sent, not parsed.
        assertEquals(ApiStub.answer("s=0123456789abcdef0123456789abcdef"), stored.readUtf8());
    }

    @Test
    public void failuresAndBadBodiesHandNullAndNon2xxAnswersHandNothing() throws Exception {
        List<Object> results = listen(ApiClient.TYPE_PRIMARY);
        // Nothing listens on the port, so the request fails and the primary listener gets null.
        proxyToAClosedPort();
        ApiClient.postAsync(context, Collections.emptyMap());
        await(results, 1, 10_000);
        assertEquals(Collections.singletonList(null), results);

        // A 200 whose result code is 1, then a body that is not JSON: both also give null.
        for (String body : new String[]{"{\"showapi_res_code\":1,\"showapi_res_body\":{\"pagebean\":{}}}", "not json"}) {
            results.clear();
            serve(200, body);
            ApiClient.postAsync(context, Collections.emptyMap());
            await(results, 1, 10_000);
            assertEquals(Collections.singletonList(null), results);
        }

        results.clear();
        requests.set(0);
        // A 500 carrying an otherwise valid body with code 0.
        serve(500, "{\"showapi_res_code\":0,\"showapi_res_body\":{\"pagebean\":{}}}");
        ApiClient.postAsync(context, null);
        ApiClient.postAsync(context, Collections.emptyMap());
        await(results, 1, 1_000);
        // The two calls reached the server only once between them.
        assertEquals(1, requests.get());
        // A non-2xx answer delivers nothing at all, unlike a failure, which delivers null.
        assertTrue(results.isEmpty());
    }

    @Test
    public void theQueueSendsTheRequestAndReportsEachOutcome() throws Exception {
        // The URL already has a query, so build appends &q=1+2 with the space form-encoded, and
        // X-Probe is sent as a header.
        ApiRequest request = new ApiRequest.RequestBuilder().url("http://api.example.test/x?a=1")
                .header("X-Probe", "v").param("q", "1 2").get().build();
        HttpResponse[] responses = new HttpResponse[1];
        IOException[] failures = new IOException[1];
        // A fresh latch per round, so each wait covers only that round's outcome.
        CountDownLatch[] done = new CountDownLatch[1];
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(HttpRequest httpRequest, IOException ioe) {
                failures[0] = ioe;
                done[0].countDown();
            }

            @Override
            public void onResponse(HttpRequest httpRequest, HttpResponse response) {
                responses[0] = response;
                done[0].countDown();
            }
        };
        RequestQueue queue = RequestQueue.getInstance(context);
        // A 404 also arrives through onResponse with its body; only isSuccessful tells it apart.
        for (int status : new int[]{200, 404}) {
            serve(status, "body " + status);
            done[0] = new CountDownLatch(1);
            queue.add(1, request, callback);
            assertTrue(done[0].await(10, TimeUnit.SECONDS));
            assertEquals(status == 200, responses[0].isSuccessful());
            assertEquals("body " + status, responses[0].body().string());
        }
        // Sent through a proxy, the request line carries the absolute URI, so lastUri holds the
        // whole URL with the appended param.
        assertEquals("http://api.example.test/x?a=1&q=1+2", lastUri);
        assertEquals("v", lastHeader);

        proxyToAClosedPort();
        done[0] = new CountDownLatch(1);
        queue.add(1, request, callback);
        assertTrue(done[0].await(10, TimeUnit.SECONDS));
        assertTrue(failures[0] instanceof IOException);

        done[0] = new CountDownLatch(1);
        // A null request gets no callback at all: the latch must still be up after 200 ms.
        queue.add(1, null, callback);
        assertFalse(done[0].await(200, TimeUnit.MILLISECONDS));
    }
}
