/*
 * Tests ContentStreamHandler, a Picasso RequestHandler, against PNG bytes registered with
 * Robolectric's shadow ContentResolver: once through a full Picasso load and once by calling
 * canHandleRequest and load directly.
 */
package com.veldelin.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentStreamHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Encodes a 3x2 ARGB bitmap as PNG, registers those bytes as the stream the resolver opens for
     * uri, and returns them for comparison.
     */
    private byte[] servePng(Uri uri) {
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return png.toByteArray();
    }

    @Test
    public void picassoLoadsAContentUriThroughTheHandler() throws Exception {
        Uri uri = Uri.parse("content://com.example.images/1");
        servePng(uri);
        // A Picasso of its own with the handler added, so the default instance is left alone.
        Picasso picasso = new Picasso.Builder(context).addRequestHandler(new ContentStreamHandler(context)).build();
        Bitmap[] loaded = new Bitmap[1];
        Exception[] failed = new Exception[1];
        // Picasso refuses a synchronous get() on the main thread.
        Thread worker = new Thread(() -> {
            try {
                loaded[0] = picasso.load(uri).get();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        worker.start();
        // join before asserting, so the worker's writes to the arrays are visible here.
        worker.join();
        assertEquals(null, failed[0]);
        // 3 by 2 matches servePng, so the image was decoded from the resolver's stream.
        assertEquals(3, loaded[0].getWidth());
        assertEquals(2, loaded[0].getHeight());
    }

    @Test
    public void contentUrisLoadFromTheResolverAsDiskAndOtherSchemesAreNotHandled() throws Exception {
        ContentStreamHandler handler = new ContentStreamHandler(context);
        Uri uri = Uri.parse("content://com.example.images/2");
        byte[] png = servePng(uri);
        Request request = new Request.Builder(uri).build();
        assertTrue(handler.canHandleRequest(request));
        RequestHandler.Result result = handler.load(request, 0);
        // DISK is the source the handler reports for resolver streams.
        assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
        // The bytes match exactly, so load hands over the stream without re-encoding it.
        assertArrayEquals(png, Okio.buffer(Okio.source(result.getStream())).readByteArray());

        // http and file URIs are declined, so only content URIs reach this handler.
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("http://example.com/a.png")).build()));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///a.png")).build()));
    }
}
