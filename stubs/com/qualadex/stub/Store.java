// Stand-in for the app's backend (see StubServer): its data, kept in memory.
package com.qualadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's data: the content of the data files (one JSON array of rows per api path, e.g.
 * {@code topics.json}) and what the users sent, kept in memory.
 */
final class Store {

    /**
     * A stored row with the server time (seconds) it was last written, which the
     * {@code X-Last-Updated-At} header compares against.
     */
    static final class Row {
        final JsonObject json;
        final long stamp;

        Row(JsonObject json) {
            this.json = json;
            stamp = now();
        }
    }

    final Map<String, List<JsonObject>> content = new HashMap<>();
    /** Users by lower-case email. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Password hashes by user id. */
    final Map<Integer, String> passwords = new HashMap<>();
    /** Emails by outstanding password reset token. */
    final Map<String, String> resetTokens = new HashMap<>();
    /** Emails by outstanding one-time sign-in code (the admin login link's {@code otp}). */
    final Map<String, String> loginCodes = new HashMap<>();
    /** Per user id, the rows of each state path. */
    final Map<Integer, Map<String, List<Row>>> states = new HashMap<>();
    final Map<Integer, JsonObject> profiles = new HashMap<>();
    final Map<Integer, JsonObject> userData = new HashMap<>();
    final List<JsonObject> discussions = new ArrayList<>();
    /** View counts by "asset_type:asset_id". */
    final Map<String, Integer> views = new HashMap<>();
    /** Questionnaire user states by "questionnaire id:user id". */
    final Map<String, JsonObject> questionnaireStates = new HashMap<>();
    int lastId;

    Store(Path dataDir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path file : files) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                String name = file.getFileName().toString();
                content.put(name.substring(0, name.length() - 5), rows);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    int nextId() {
        return ++lastId;
    }

    List<JsonObject> rows(String path) {
        return content.getOrDefault(path, Collections.emptyList());
    }

    JsonObject find(String path, int id) {
        for (JsonObject row : rows(path)) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    List<Row> rows(int userId, String path) {
        return states.computeIfAbsent(userId, id -> new HashMap<>()).computeIfAbsent(path, p -> new ArrayList<>());
    }

    /**
     * @return The live rows of the state path of every user.
     */
    List<JsonObject> allRows(String path) {
        List<JsonObject> all = new ArrayList<>();
        for (Map<String, List<Row>> userStates : states.values()) {
            for (Row row : userStates.getOrDefault(path, Collections.emptyList())) {
                if (!isDeleted(row.json)) {
                    all.add(row.json);
                }
            }
        }
        return all;
    }

    static boolean isDeleted(JsonObject row) {
        return row.has("deleted") && row.get("deleted").getAsBoolean();
    }

    static String string(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static long number(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || !value.isJsonPrimitive() ? 0 : value.getAsLong();
    }

    /**
     * One page of the rows by the query's {@code offset} and {@code limit} (all rows when
     * missing): {@code {"total_records": N, "data": [...]}}.
     */
    static JsonObject page(List<JsonObject> rows, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        JsonArray data = new JsonArray();
        rows.stream().skip(offset).limit(limit).forEach(data::add);
        JsonObject page = new JsonObject();
        page.addProperty("total_records", rows.size());
        page.add("data", data);
        return page;
    }
}
