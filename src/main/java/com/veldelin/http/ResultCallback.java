/*
 * Callback for request results keyed by a request code: a message, a loaded item list (optionally
 * with a more-available flag) or an updated row. The boolean methods return whether the result was
 * handled.
 */
package com.veldelin.http;

import java.util.List;

public interface ResultCallback {
    /**
     * Shared no-op implementation that reports every result as handled, so callers can pass it
     * instead of null.
     */
    ResultCallback EMPTY = new ResultCallback() {

        @Override
        public void onMessage(int requestCode, Message2 message) {

        }

        @Override
        public boolean onItemsLoaded(int requestCode, List<Item> list) {
            return true;
        }

        @Override
        public boolean onItemsLoadedWithFlag(int requestCode, List<Item> list, boolean more) {
            return true;
        }

        @Override
        public boolean onRowUpdated(int requestCode, Row row, int rowFlag, boolean addOnTop) {
            // Even the empty callback writes rowFlag into the row as its offset, so the row must
            // not be null.
            row.setOffset(rowFlag);
            return true;
        }
    };

    void onMessage(int requestCode, Message2 message);

    boolean onRowUpdated(int requestCode, Row row, int rowFlag, boolean addOnTop);

    boolean onItemsLoaded(int requestCode, List<Item> items);

    boolean onItemsLoadedWithFlag(int requestCode, List<Item> items, boolean more);
}
