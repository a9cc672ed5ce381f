/*
 * Holds a static helper for snapshot lists and cannot be instantiated.
 */
package com.veldelin.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** Returns an unmodifiable copy, so later changes to {@code list} do not show through. */
    public static <T> List<T> immutableList(List<T> list) {
        // Only the list is copied, not its elements; a null list throws from the ArrayList
        // constructor.
        return Collections.unmodifiableList(new ArrayList<>(list));
    }
}
