/*
 * Stand-in for the outside API service that ApiClient calls, which can't be had here. A small
 * HTTP server: it answers every path with a page of its own small data set, chosen by the `page`
 * query parameter (default 1). A request whose query holds no signature-like value (32 hex
 * digits) gets a non-zero result code and an error text. Clients reach it as their HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
 *
 * Run: java stubs/ApiStub.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class ApiStub {
    private static final String[] TITLES = {"alpha", "bravo", "charlie", "delta", "echo", "foxtrot", "golf"};
    private static final int PAGE_SIZE = 3;

    private ApiStub() {
    }

    /** Starts the server on 127.0.0.1 at this port (0 for any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String answer(String query) {
        boolean signed = false;
        int page = 1;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
            signed |= value.matches("[0-9a-fA-F]{32}");
            if (parts[0].equals("page")) {
                page = Integer.parseInt(value);
            }
        }
        if (!signed) {
            return error(1, "the request carries no signature");
        }
        StringBuilder items = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, TITLES.length); i++) {
            items.append(items.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(i + 1).append(",\"title\":\"").append(TITLES[i]).append("\"}");
        }
        int allPages = (TITLES.length + PAGE_SIZE - 1) / PAGE_SIZE;
        return "{\"showapi_res_code\":0,\"showapi_res_error\":\"\",\"showapi_res_body\":{\"pagebean\":{"
                + "\"allPages\":" + allPages + ",\"currentPage\":" + page + ",\"allNum\":" + TITLES.length
                + ",\"maxResult\":" + PAGE_SIZE + ",\"contentlist\":[" + items + "]}}}";
    }

    private static String error(int code, String text) {
        return "{\"showapi_res_code\":" + code + ",\"showapi_res_error\":\"" + text + "\",\"showapi_res_body\":{}}";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("API stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }
}
