/*
 * Checks ResultCallback.EMPTY: every callback returns true, onRowUpdated also stores its third
 * argument in the row's offset, and onMessage accepts a message without throwing.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class ResultCallbackTest {

    @Test
    public void emptyCallbackHandlesEverythingAndWritesTheRowFlag() {
        Row row = new Row();
        assertTrue(ResultCallback.EMPTY.onRowUpdated(1, row, 7, false));
        assertEquals(7, row.offset);
        assertTrue(ResultCallback.EMPTY.onItemsLoaded(1, Collections.emptyList()));
        assertTrue(ResultCallback.EMPTY.onItemsLoadedWithFlag(1, Collections.emptyList(), true));
        ResultCallback.EMPTY.onMessage(1, new Message2());
    }
}
