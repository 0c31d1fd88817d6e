// Stand-in for the app's backend (see StubServer): one api request.
package com.qualadex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One api request: its method, path below {@code /api/v3/}, query, headers and JSON body.
 */
final class Call {

    final HttpExchange exchange;
    final String method;
    final String[] path;
    final Map<String, String> query = new LinkedHashMap<>();
    final JsonObject body;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = StubServer.method(exchange);
        path = exchange.getRequestURI().getPath().substring("/api/v3/".length()).split("/");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        body = StubServer.readJson(exchange);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * @return Whether the request has the method and the path, where "*" stands for any segment.
     */
    boolean is(String method, String... path) {
        if (!method.equals(this.method) || path.length != this.path.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!"*".equals(path[i]) && !path[i].equals(this.path[i])) {
                return false;
            }
        }
        return true;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * @return The {@code X-Last-Updated-At} time in seconds, 0 when not sent.
     */
    long lastUpdatedAt() {
        String value = header("X-Last-Updated-At");
        return value != null ? Long.parseLong(value) : 0;
    }

    boolean onlyActive() {
        return "true".equals(header("X-Only-Active"));
    }

    /**
     * @return The object under the key of the body, e.g. {@code user} of {@code {"user": {...}}}.
     */
    JsonObject part(String key) {
        JsonElement part = body.get(key);
        return part != null && part.isJsonObject() ? part.getAsJsonObject() : new JsonObject();
    }

    void reply(int status, JsonElement json) throws IOException {
        StubServer.send(exchange, status, json);
    }

    /**
     * Answers {@code {"message": ...}}, the error shape the app reads.
     */
    void fail(int status, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        reply(status, json);
    }
}
