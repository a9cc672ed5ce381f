/*
 * Builds signed query URLs for two endpoints, queues them as GET requests on the shared
 * RequestQueue, and routes each response by request type. postAsync and getAsync fill a parameter
 * map, add a fixed key/value pair, add a signature from HashUtil.sign over the map so far, and
 * pass the map to buildUrl. sendRequest wraps the URL in an ApiRequest and registers a callback.
 * The callback either parses the JSON into a PageBean through parseResult or saves it with
 * CacheWriter, then delivers to the ResultRouter route for that type. String constants are
 * assembled at class load by the _k helpers from byte tables.
 */
package com.veldelin.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private static final String appId = "YOUR_APP_ID";
    private static final String appSecret = "YOUR_APP_SECRET";
    private static final String charsetName = "utf-8";
    /**
     * The _k decoder reads this table, and so do the arguments passed to it, so changing any entry
     * changes every string derived from it, including both URLs, parameter names and the charset
     * name.
     */
    private static final byte[] encodedBytes = {16,-21,-80,66,1,14,57,-11,11,-7,-8,22,-15,7,60,-70,15,-7,62,-61,9,-21,21,2,1,-3,3,-4,5,-50,49,-52,46,7,-2,0,-49,-2,50,-49,-1,50,-46,43,7,-54,51,-6,3,4,-5,2,4,-1,-51,0,48,-47,-30,14,-13,69,-20,-38,2,-9,-6,-12,0,4,54,11,0,-67,3,-6,1,15,55,-69,11,-7,-8,22,-15,7,59,-53,-12,2,62,-2,1,-9,12,-6,-2,-12,0,4,54,11,0,-67,3,-6,1,15,55,-69,11,-7,-8,22,-15,7,59,-53,-12,2,62,-2,1,-9,12,-6,-1,11,-7,-8,22,-15,7,10,-20,10,2,-7,-41,11,-12,11,-5,-5,7,71,-78,-1,-5,84,-83,-2,5,0,1,-3,-2,15,1,42,26,-85,1,14,57,-11,11,-7,-8,22,-15,7,10,-2,-15,0,7,5};
    private static String postUrl;
    private static int seed = 77;
    private static String getUrl;

    /**
     * These values pick the queue type passed to RequestQueue.add and the branch in onResponse; a
     * type with no case there gets no delivery on success.
     */
    public static final int TYPE_SECONDARY = 6;
    public static final int TYPE_PRIMARY = 8;
    public static final int TYPE_TERTIARY = 10;

    static {
        // Static fields are initialised in textual order, so seed is already 77 here and seed | 16
        // evaluates to 93; buildUrl appends to postUrl and getUrl directly, so they must be set
        // before any request.
        postUrl = _k(encodedBytes[18] + 1, encodedBytes[160], -encodedBytes[60]);
        getUrl = _k(seed | 16 , encodedBytes[160], -encodedBytes[60]);
    }

    public static void postAsync(final Context context , Map<String, String> params) throws IOException {
        Map<String , String> parameters = new HashMap<>();
        // A null map ends the call with no request sent; copying the caller's map keeps the added
        // entries out of it.
        if (null == params) { return; }
        parameters.putAll(params);
        parameters.put( _k(162 , -encodedBytes[10] , encodedBytes[23]), _k(seed >>> 2, encodedBytes[35], encodedBytes[18]));
        // The signature is computed after the fixed entry is added, so that entry is covered; the
        // signature entry itself is put afterwards and is not part of what is signed.
        parameters.put(_k(123,encodedBytes[13],encodedBytes[23]), HashUtil.sign(parameters, _k(encodedBytes[11] + 1, encodedBytes[11] + 5, -encodedBytes[73])));
        String url = buildUrl(postUrl , parameters);
        sendRequest(context, TYPE_PRIMARY , url);
    }

    public static void getAsync(final Context context) throws IOException {
        Map<String , String> parameters = new HashMap<>();
        // Same signing order as postAsync, but with no caller parameters, so only the fixed entry
        // is signed.
        parameters.put( _k(162,-encodedBytes[10],encodedBytes[23]), _k(seed >>> 2, encodedBytes[35], encodedBytes[18]));
        parameters.put(_k(123,encodedBytes[13],encodedBytes[23]), HashUtil.sign(parameters,_k(encodedBytes[11] +1 ,encodedBytes[11] +5 , -encodedBytes[73])));
        String url = buildUrl(getUrl, parameters);
        sendRequest(context, TYPE_SECONDARY , url);
    }

    private static void sendRequest(final Context context, final int type, String url) {
        // Every request goes out as GET with the signed query already in the URL; the builder adds
        // one header and one extra parameter on top.
        ApiRequest req = new ApiRequest.RequestBuilder()
                .url(url)
                .header(_k(162 , -encodedBytes[10] , encodedBytes[23]), _k(seed >>> 2, encodedBytes[35], encodedBytes[18]))
                .param(_k(encodedBytes[70], encodedBytes[28], 32), _k(encodedBytes[49], encodedBytes[8], encodedBytes[23])).get().build();

        RequestQueue.getInstance(context).add(type, req, new ResponseCallback() {
            @Override
            public void onFailure(HttpRequest request, IOException ioe) {
                // A network failure is reported by delivering null to the route for this type, so
                // receivers must treat null as no data.
                ResultRouter.get(context).route(type).deliver(null);
            }

            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                // A response that is not successful produces no delivery at all.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Log.e(_k(-1, 0, 0).intern(), _k(keyBytes[3], keyBytes[3] - 1, keyBytes[3] - 1).intern() + json);
                    switch (type) {
                        case ApiClient.TYPE_PRIMARY:
                            ResultRouter.get(context).route(type).deliver(parseResult(json));
                            break;
                        case ApiClient.TYPE_SECONDARY:
                            // The secondary type hands the raw JSON to CacheWriter and then
                            // delivers null instead of a parsed result.
                            CacheWriter.save(context, json);
                            ResultRouter.get(context).route(type).deliver(null);
                            break;
                        case ApiClient.TYPE_TERTIARY:
                            ResultRouter.get(context).route(type).deliver(parseResult(json));
                            break;
                    }
                }
            }

            // The first byte is 122 - 80 * base; each following byte subtracts the next keyBytes
            // entry and 5, reading from index offset + 5; the length is 4 - count.
            private String _k(int offset, int base, int count) {
                int pos = 0;
                int len = 4 - count;
                int current = 122 - base * 80;
                byte[] k = keyBytes;
                int index = offset + 4;
                byte[] ns = new byte[len];
                len--;
                if (null == k) {
                    current = index + -current - 5;
                }

                while (true) {
                    ns[pos] = (byte) current;
                    if (pos++ == len) {
                        // The hibyte constructor widens each byte with a zero high byte, so
                        // negative bytes become chars 128 to 255 and no charset is involved.
                        String key = new String(ns, 0);
                        return key;
                    }
                    index++;
                    current = current + -k[index] - 5;
                }

            }

            // Instance fields of the anonymous callback are initialised when it is constructed,
            // before any callback method can run.
            private byte[] keyBytes = {10, 8, -59, 2, 13, -12, -11, -5, -5};
            private int keySeed = 55;
        });
    }

    /**
     * Returns null for empty JSON, for a null result from fromJson, for a nonzero
     * showapi_res_code, or for a missing body; only code 0 with a body yields the page bean.
     */
    private static PageBean parseResult(String json) {
        PageBean result = null;
        if (!TextUtils.isEmpty(json)) {
            ApiResponse response = JsonUtils.fromJson(json, ApiResponse.class);
            if (null != response && 0 == response.getShowapi_res_code()) {
                ApiBody body = response.getShowapi_res_body();
                if (null != body) {
                    result = body.getPagebean();
                }
            }
        }
        return result;
    }

    /**
     * Returns null for an empty map; otherwise appends url and '?' and then, for each entry with a
     * non-null key and value, the encoded key, '=', the encoded value and '&'. For example, {a=1}
     * gives url?a=1&. Pair order follows HashMap iteration.
     */
    private static String buildUrl(String url, Map<String , String> params) {
        if (null == params || params.isEmpty()) { return null; }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url).append('?');

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                urlBuilder.append(URLEncoder.encode(entry.getKey(),
                        _k(encodedBytes[35], encodedBytes[35], encodedBytes[35])));
                urlBuilder.append('=');
                urlBuilder.append(URLEncoder.encode(entry.getValue(),
                        _k(encodedBytes[35], encodedBytes[35], encodedBytes[35])));
                urlBuilder.append('&');

            }
        } catch (UnsupportedEncodingException e) {
            // Encoding uses a charset name built by _k, so a name the platform rejects surfaces
            // here as an unchecked exception.
            throw new RuntimeException(_k(134,24,encodedBytes[56]), e);
        }
        return urlBuilder.toString();

    }

    /**
     * The length is 5 + count and the first byte is 117 - base; each following byte subtracts
     * encodedBytes entries starting at offset + 4. Interning makes equal results share one
     * instance.
     */
    private static String _k(int offset, int count, int base) {
        int len = 5 + count;
        byte[] k = encodedBytes;
        int pos = 0;
        int current = 117 - base;
        int index = offset + 4;

        byte[] ns = new byte[len];
        if (null == k) {
            current += -index;
            index++;
        }
        while (true) {
            int slot = pos;
            pos++;
            ns[slot] = (byte) current;
            if (pos == len) {
                String key = new String(ns, 0);
                return key.intern();
            }
            current += -k[index];
            index++;
        }
    }
}
