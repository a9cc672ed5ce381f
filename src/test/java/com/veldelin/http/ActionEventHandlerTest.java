/*
 * Drives an ActionEventHandler subclass on a real EventBus to check that it acts only on its own
 * keys, survives a throwing handleEvent, and receives nothing after unregister.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class ActionEventHandlerTest {

    /**
     * Accepts keys 1 and 2 but throws on 2, so key 2 exercises the error path and key 3 the key
     * filter.
     */
    static class KeyHandler extends ActionEventHandler {
        private final EventBus bus;
        final List<Integer> handled = new ArrayList<>();

        KeyHandler(EventBus bus) {
            this.bus = bus;
        }

        @Override
        public List<Integer> getActionKeys() {
            return Arrays.asList(1, 2);
        }

        @Override
        public void handleEvent(ActionEvent event) {
            if (event.getActionKey() == 2) {
                throw new IllegalStateException("handler failure");
            }
            handled.add(event.getActionKey());
        }

        @Override
        public void register() {
            bus.register(this);
        }

        @Override
        public void unregister() {
            bus.unregister(this);
        }
    }

    @Test
    public void handlesOnlyItsKeysAndPrintsWhatHandleEventThrows() {
        // A bus that rethrows subscriber exceptions: a throw escaping onEvent would fail the post.
        EventBus bus = EventBus.builder().throwSubscriberException(true).build();
        KeyHandler handler = new KeyHandler(bus);
        handler.register();
        bus.post(new ActionEvent(1));
        bus.post(new ActionEvent(3));
        // Because the bus rethrows, this post passes only if the throw is caught before it leaves
        // the handler.
        bus.post(new ActionEvent(2));
        bus.post(new ActionEvent(1));
        // Only the two key-1 events are recorded: 3 is filtered out, and 2 threw before add ran.
        assertEquals(Arrays.asList(1, 1), handler.handled);

        handler.unregister();
        bus.post(new ActionEvent(1));
        // Still 2, so the post after unregister reached no handler.
        assertEquals(2, handler.handled.size());
    }
}
