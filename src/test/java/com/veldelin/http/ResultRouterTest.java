/*
 * Runs under Robolectric to test two kinds of delivery on the main looper. One is a ResultRouter
 * route passing results to its listener. The other is a MessageDispatcher handing queued envelopes
 * to a consumer in time slices. Nothing arrives until the looper runs, so each test idles or steps
 * the main looper before checking.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultRouterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRouteListenerGetsWhatIsDeliveredOnTheMainLooperInOrder() {
        List<Object> received = new ArrayList<>();
        // route(42) returns the same target every time for this context, as the final assertion
        // checks.
        RequestTarget route = ResultRouter.get(context).route(42);
        route.setListener(new ContextHolder(context) {
            @Override
            public void onResult(Object result) {
                // The listener must be called on the main looper's thread.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                received.add(result);
            }
        });
        route.deliver("a");
        route.deliver(null);
        // A result sent to route 43, which has no listener, never reaches route 42's listener.
        ResultRouter.get(context).route(43).deliver("dropped");
        route.deliver("c");
        // deliver only queues the results; they arrive when the looper is idled, in order, with
        // null passed through as a result.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", null, "c"), received);
        assertSame(route, ResultRouter.get(context).route(42));
    }

    @Test
    public void theDispatcherDeliversInOrderAcrossTimeSlices() {
        List<Object> received = new ArrayList<>();
        MessageDispatcher dispatcher = new MessageDispatcher(
                envelope -> received.add(envelope.message), Looper.getMainLooper(), 0);
        dispatcher.enqueue(null, 1);
        dispatcher.enqueue(null, 2);
        dispatcher.enqueue(null, 3);
        // A zero time slice delivers one envelope per looper message.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Arrays.asList(1), received);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3), received);
        // After the queue has emptied, a new enqueue starts delivery again.
        dispatcher.enqueue(null, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3, 4), received);
    }
}
