/*
 * Runs ApiClient end to end under Robolectric. The JVM proxy properties send HttpURLConnection to
 * ApiStub, so the client's URLs need no change. Listeners for both route types are set first, the
 * main looper is pumped until both results arrive, and the stored body is then read back from the
 * cache file.
 */
package com.veldelin.http;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import okio.Buffer;
import okio.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiStub;

/**
 * The example: starts the API stand-in, fetches page 2 and the stored body through ApiClient, and
 * prints what the listeners received. Run it with: mvn test -Dtest=ApiClientExample
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer stub = ApiStub.start(0);
        // The proxy properties send every plain-http HttpURLConnection to the stub's port,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
        // A one-element array, because the anonymous listeners can capture only effectively final
        // locals.
        int[] received = new int[1];
        for (int type : new int[]{ApiClient.TYPE_PRIMARY, ApiClient.TYPE_SECONDARY}) {
            // Set before any request, because a route with no listener drops its value.
            ResultRouter.get(context).route(type).setListener(new ContextHolder(context) {
                @Override
                public void onResult(Object result) {
                    received[0]++;
                    if (result instanceof PageBean) {
                        PageBean page = (PageBean) result;
                        System.out.println("route " + type + ": page " + page.currentPage + " of " + page.allPages
                                + " (" + page.allNum + " items, " + page.maxResult + " a page): " + page.contentlist);
                    } else {
                        System.out.println("route " + type + ": " + result);
                    }
                }
            });
        }
        ApiClient.postAsync(context, Collections.singletonMap("page", "2"));
        ApiClient.getAsync(context);
        // At most 1000 rounds of 10 ms, about ten seconds; idle runs the tasks queued on the main
        // looper, which is where results reach the listeners.
        for (int i = 0; i < 1000 && received[0] < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Opens the file that CacheWriter.save wrote and reads it in 1024-byte chunks until -1.
        Source body = DiskCacheEntry.open(CacheWriter.file(context)).newSource();
        Buffer stored = new Buffer();
        while (body.read(stored, 1024) != -1) {
        }
        body.close();
        System.out.println("stored body: " + stored.readUtf8());
        stub.stop(0);
    }
}
