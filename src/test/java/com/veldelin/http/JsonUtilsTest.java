/*
 * Tests JsonUtils both ways. Parsing covers plain classes, a subclass of a generic class, lists
 * and maps. Writing covers a compact and a multi-line form, dates written as strings, and objects
 * built from key/value arguments. The second test checks what each method gives back on malformed
 * input instead of throwing.
 */
package com.veldelin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {

    public static class Point {
        public int x;
        public List<String> tags;
    }

    public static class Box<T> {
        public List<T> values;
    }

    /**
     * Fixes Box's T to Point, so its inherited values field can only be parsed as List<Point> by
     * resolving the parent's type argument.
     */
    public static class PointBox extends Box<Point> {
        public String name;
    }

    @Test
    public void convertsBetweenObjectsAndJson() {
        Point point = JsonUtils.fromJson("{\"x\":3,\"tags\":[\"a\"]}", Point.class);
        assertEquals(3, point.x);
        assertEquals(Collections.singletonList("a"), point.tags);
        // A class with a generic parent is parsed as itself, with the parent's type argument.
        PointBox box = JsonUtils.fromJson("{\"name\":\"n\",\"values\":[{\"x\":1}]}", PointBox.class);
        assertEquals("n", box.name);
        assertEquals(1, box.values.get(0).x);
        // Keys come out as tags before x, not in the order the fields are declared.
        assertEquals("{\"tags\":[\"a\"],\"x\":3}", JsonUtils.toJson(point));
        // true gives a multi-line form; false gives the same text as toJson.
        assertTrue(JsonUtils.toJsonWithFlag(point, true).contains("\n"));
        assertEquals(JsonUtils.toJson(point), JsonUtils.toJsonWithFlag(point, false));

        assertEquals(Arrays.asList(1, 2), JsonUtils.fromJsonList("[1,2]", Integer.class));
        Map<String, Object> map = JsonUtils.toMap("{\"a\":1,\"b\":\"c\"}");
        // A number in a map comes back equal to the Integer 1.
        assertEquals(1, map.get("a"));
        assertEquals("c", map.get("b"));
        assertEquals("c", JsonUtils.toMapList("[{\"b\":\"c\"}]").get(0).get("b"));

        // Dates come out as formatted strings, not as milliseconds.
        Date date = new Date(86_400_000L);
        assertTrue(JsonUtils.dateToJson(date).startsWith("\""));
        String dated = JsonUtils.toJsonWithDateFormat(Collections.singletonMap("d", date), false);
        assertTrue(dated.startsWith("{\"d\":\""));
        // Plain toJson writes the same date differently from the formatted form.
        assertNotEquals(JsonUtils.toJson(Collections.singletonMap("d", date)), dated);

        assertEquals("{\"k\":\"v\"}", JsonUtils.toJsonPair("k", "v"));
        // Arguments are read as key/value pairs; the trailing "b", which has no value, is left
        // out.
        assertEquals("{\"a\":1}", JsonUtils.toJsonFromPairs("a", 1, "b"));
    }

    /**
     * Malformed input gives null for a single object and an empty list or map for the others. Two
     * numbers given as a pair give null.
     */
    @Test
    public void badInputGivesTheStartingValue() {
        assertNull(JsonUtils.fromJson("{x", Point.class));
        assertEquals(Collections.emptyList(), JsonUtils.fromJsonList("[x", Integer.class));
        assertEquals(Collections.emptyMap(), JsonUtils.toMap("{x"));
        assertEquals(Collections.emptyList(), JsonUtils.toMapList("[x"));
        assertNull(JsonUtils.toJsonFromPairs(1, 2));
    }
}
