/*
 * Static helpers that turn objects into JSON text and parse JSON back into beans, lists and maps,
 * mostly through fastjson. Every public method catches any exception, prints its stack trace and
 * returns a fallback instead of throwing: null for the serializers and for fromJson, and an empty
 * collection for the list and map parsers when parsing fails. toJsonPair uses org.json instead,
 * and the date pattern used by toJsonWithDateFormat is built at runtime by decodeString from the
 * byte table.
 */
package com.veldelin.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    private static final byte[] encodedKey;
    private static int keySeed = 35;
    static {
        // Read only by decodeString, which steps through it entry by entry.
        encodedKey = new byte[]{113, -63, -124, -33, -9, -9, -9, 67, -41, -9, 23, -64, -9, 59, -49, -9, 5, -60, -9, 42, -66, -9};
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            json = JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJsonWithFlag(Object object, boolean prettyFormat) {
        String json = null;
        try {
            json = JSON.toJSONString(object, prettyFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJsonWithDateFormat(Object object, boolean flag) {
        String json = null;
        try {
            // The pattern is built on every call, and fastjson applies it to every Date in the
            // object because WriteDateUseDateFormat is set.
            final String format = decodeString(0, 0, -1).intern();
            json = JSON.toJSONStringWithDateFormat(object, format, SerializerFeature.WriteDateUseDateFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        T obj = null;
        try {
            Type type = clz.getGenericSuperclass();
            // When clz is an anonymous subclass of a generic type, the parameterized type is
            // parsed so its type arguments are kept. Any other class is parsed as itself.
            if (type instanceof ParameterizedType && clz.isAnonymousClass()) {
                obj = JSON.parseObject(json, type);
            } else {
                obj = JSON.parseObject(json, clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clz) {
        // Starts as an empty list so a parse failure returns an empty list rather than null; a
        // successful parse replaces it with fastjson's result.
        List<T> list = new ArrayList<T>();
        try {
            list = JSON.parseArray(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Map<String, Object> toMap(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // The anonymous TypeReference keeps the generic Map type at runtime, so nested objects
            // come back as maps keyed by String.
            map = JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static List<Map<String, Object>> toMapList(String json) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            list = JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String dateToJson(Date date) {
        String json = null;
        try {
            json = JSON.toJSONString(date, SerializerFeature.WriteDateUseDateFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构造json对象
     */
    public static String toJsonPair(String key, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 构造json对象
     */
    public static String toJsonFromPairs(Object... objs) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            Object key = null;
            int i = 0;
            // Arguments are read as alternating key and value: odd positions (1st, 3rd, ...) set
            // the pending key and even positions store a value under it, so ("a", 1, "b", 2)
            // becomes {"a":1,"b":2}.
            for (Object o : objs) {
                i++;
                if (i % 2 == 0) {
                    // A key that isn't a String throws ClassCastException here, which the catch
                    // turns into a null result; with an odd count the last key is dropped, and a
                    // repeated key keeps its last value.
                    map.put((String) key, o);
                } else {
                    key = o;
                }
            }
            return toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Decodes an obfuscated string constant from encodedKey.
    private static String decodeString(int startPos, int count, int offset) {
        // Builds a string of 19 - count * 4 characters: the first comes from startPos * 3 + 121,
        // and each later one is the previous value minus the next table entry minus 9. With offset
        // -1 and count 0, entries 4 through 21 are read, the last index of the table.
        int j = 0;
        int pos = offset + 4;
        int length = 19 - count * 4;
        int crc = startPos * 3 + 121;
        byte[] decodedBytes = new byte[length];
        if (encodedKey == null) {
            crc = length - pos - 9;
        }
        while (true) {
            decodedBytes[j++] = (byte) crc;
            pos++;
            if (j == length) {
                break;
            }
            crc = crc + -encodedKey[pos] - 9;
        }
        // The hibyte constructor with 0 turns each byte into a char from 0 to 255 without using a
        // charset.
        String decodedString = new String(decodedBytes, 0);
        return decodedString;
    }
}
