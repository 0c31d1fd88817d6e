// Stand-in for the app's backend (see StubServer): the signed-in user's states.
package com.qualadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The signed-in user's states: what is posted is kept per user and given back by the GET of the
 * same path (rows written since {@code X-Last-Updated-At}); a DELETE marks the sent row deleted.
 * Also the profile, the user data, and the stats and possibility of passing computed from the
 * flashcard states.
 */
final class States {

    /**
     * The fields that identify a row of each state path: a posted row replaces the stored one with
     * the same values.
     */
    private static final Map<String, String[]> KEYS = Map.ofEntries(
            Map.entry("flashcard_states", new String[]{"flashcard_id", "category_id", "mobile_created_at"}),
            Map.entry("category_states", new String[]{"category_id"}),
            Map.entry("attachment_states", new String[]{"attachment_id"}),
            Map.entry("topic_states", new String[]{"topic_id", "status"}),
            Map.entry("asset_association_states", new String[]{"asset_association_id"}),
            Map.entry("ratings", new String[]{"rateable_id", "rateable_type", "rating_type"}),
            Map.entry("user_states", new String[0]),
            Map.entry("purchase_receipts", new String[]{"purchase_order_id", "platform_receipt"}),
            Map.entry("bookmarks", new String[]{"bookmarkable_id", "bookmarkable_type", "context_id", "context_type"}),
            Map.entry("highlights", new String[]{"resource_id", "resource_type", "section_id", "occurrence", "highlight_text"}),
            Map.entry("notes", new String[]{"notable_id", "notable_type", "context_id", "context_type"}),
            Map.entry("checklist_states", new String[]{"checklist_id"}),
            Map.entry("user_quizzes", new String[]{"id"}));

    /**
     * User quizzes get server ids; each quiz is also a category of its own, numbered from here.
     */
    private static final int QUIZ_CATEGORY_ID_BASE = 1000000;

    private final Store mStore;
    private final Accounts mAccounts;

    States(Store store, Accounts accounts) {
        mStore = store;
        mAccounts = accounts;
    }

    boolean serve(Call call) throws IOException {
        String path = call.path[0];
        if (!KEYS.containsKey(path) && !path.matches("user_profile|user_data|user_stats|pop")) {
            return false;
        }
        JsonObject user = mAccounts.authenticate(call);
        if (user == null) {
            return true;
        }
        int userId = user.get("id").getAsInt();
        List<Store.Row> rows = mStore.rows(userId, path);
        if (call.is("GET", path)) {
            call.reply(200, Store.page(get(call, userId, path), call.query));
        } else if (call.is("POST", path) && KEYS.containsKey(path)) {
            List<JsonObject> stored = new ArrayList<>();
            for (JsonElement sent : sent(call.body)) {
                JsonObject row = sent.getAsJsonObject();
                if (path.equals("user_quizzes") && Store.number(row, "id") == 0) {
                    int id = mStore.nextId();
                    row.addProperty("id", id);
                    row.addProperty("category_id", QUIZ_CATEGORY_ID_BASE + id);
                }
                put(rows, path, row);
                stored.add(row);
            }
            call.reply(201, Store.page(stored, call.query));
        } else if (call.is("DELETE", path) && KEYS.containsKey(path)) {
            for (JsonElement sent : sent(call.body)) {
                sent.getAsJsonObject().addProperty("deleted", true);
                put(rows, path, sent.getAsJsonObject());
            }
            call.reply(204, new JsonObject());
        } else if (call.is("DELETE", "user_quizzes", "*") || call.is("PUT", "purchase_receipts", "activate")) {
            String field = path.equals("user_quizzes") ? "id" : "platform_receipt";
            String value = path.equals("user_quizzes") ? call.path[1] : Store.string(call.part("purchase_receipt"), field);
            JsonObject found = null;
            for (Store.Row row : rows) {
                if (Objects.equals(value, Store.string(row.json, field)) && !Store.isDeleted(row.json)) {
                    found = row.json.deepCopy();
                }
            }
            if (found == null) {
                call.fail(404, "Not found");
                return true;
            }
            if (path.equals("user_quizzes")) {
                found.addProperty("deleted", true);
            } else {
                // A delayed receipt starts its access now, for its order's days.
                long now = System.currentTimeMillis();
                JsonObject order = mStore.find("purchase_orders", (int) Store.number(found, "purchase_order_id"));
                long days = order == null ? 0 : Store.number(order, "days_until_expiration");
                found.addProperty("starts_at", now);
                found.addProperty("expires_at", days == 0 ? 0 : now + days * 86400000L);
                found.addProperty("unrealized", false);
            }
            put(rows, path, found);
            call.reply(path.equals("user_quizzes") ? 204 : 200, found);
        } else if (call.is("PUT", "user_profile")) {
            JsonObject profile = mStore.profiles.computeIfAbsent(userId, id -> new JsonObject());
            call.part("user_profile").entrySet().forEach(entry -> profile.add(entry.getKey(), entry.getValue()));
            call.reply(200, profile(userId));
        } else if (call.is("POST", "user_data")) {
            JsonObject data = mStore.userData.computeIfAbsent(userId, id -> new JsonObject());
            call.part("data").entrySet().forEach(entry -> data.add(entry.getKey(), entry.getValue()));
            call.reply(201, data);
        } else {
            call.fail(405, "Method not allowed");
        }
        return true;
    }

    private List<JsonObject> get(Call call, int userId, String path) {
        List<JsonObject> list = new ArrayList<>();
        switch (path) {
            case "user_profile":
                list.add(profile(userId));
                break;
            case "user_stats":
                list.add(stats(userId));
                break;
            case "pop":
                list.add(possibilityOfPassing(userId));
                break;
            default:
                boolean quizzes = path.equals("user_quizzes");
                for (Store.Row row : mStore.rows(userId, path)) {
                    // The app deletes the quizzes a download lacks, so every live one is given.
                    if (quizzes ? !Store.isDeleted(row.json) : row.stamp >= call.lastUpdatedAt()) {
                        list.add(row.json);
                    }
                }
        }
        return list;
    }

    /**
     * @return The rows of a body such as {@code {"bookmark": {...}}} or {@code {"ratings": [...]}}.
     */
    private static JsonArray sent(JsonObject body) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> part : body.entrySet()) {
            if (part.getValue().isJsonArray()) {
                rows.addAll(part.getValue().getAsJsonArray());
            } else if (part.getValue().isJsonObject()) {
                rows.add(part.getValue());
            }
        }
        return rows;
    }

    private static void put(List<Store.Row> rows, String path, JsonObject row) {
        rows.removeIf(stored -> {
            for (String key : KEYS.get(path)) {
                if (!Objects.equals(Store.string(stored.json, key), Store.string(row, key))) {
                    return false;
                }
            }
            return true;
        });
        rows.add(new Store.Row(row));
    }

    /**
     * {@code {"user_profile": {...}}}: every configured profile column, null until the user sets it.
     */
    private JsonObject profile(int userId) {
        JsonObject profile = new JsonObject();
        for (JsonObject configuration : mStore.content.get("user_profile_configurations")) {
            profile.add(Store.string(configuration, "user_profile_column_name"), JsonNull.INSTANCE);
        }
        mStore.profiles.getOrDefault(userId, new JsonObject()).entrySet().forEach(entry -> profile.add(entry.getKey(), entry.getValue()));
        JsonObject json = new JsonObject();
        json.add("user_profile", profile);
        return json;
    }

    /**
     * {@code {"questions_answered_count_states": [{"date": "yyyy-MM-dd", "count": N}]}}: the
     * answers of each day (by their {@code mobile_created_at}).
     */
    private JsonObject stats(int userId) {
        Map<String, Integer> counts = new TreeMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (JsonObject answer : answers(userId)) {
            counts.merge(format.format(new Date(Store.number(answer, "mobile_created_at"))), 1, Integer::sum);
        }
        JsonArray days = new JsonArray();
        counts.forEach((date, count) -> {
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.addProperty("count", count);
            days.add(day);
        });
        JsonObject json = new JsonObject();
        json.add("questions_answered_count_states", days);
        return json;
    }

    /**
     * The score is the share of correct answers among the answers considered: after
     * {@code first_adjustment} answers, then every {@code adjustment_interval} more (both from
     * {@code pop_config.json}, with the segments shown for each score). Before the first one only
     * the progress towards it is given.
     */
    private JsonObject possibilityOfPassing(int userId) {
        JsonObject config = mStore.rows("pop_config").get(0);
        long first = Store.number(config, "first_adjustment");
        long interval = Store.number(config, "adjustment_interval");
        List<JsonObject> answers = answers(userId);
        answers.sort((a, b) -> Long.compare(Store.number(a, "mobile_created_at"), Store.number(b, "mobile_created_at")));
        int answered = answers.size();
        JsonObject pop = new JsonObject();
        pop.addProperty("questions_answered", answered);
        pop.add("segments", config.get("segments"));
        if (answered < first) {
            pop.addProperty("questions_considered", answered);
            pop.addProperty("next_adjustment", first - answered);
            return pop;
        }
        long adjustments = 1 + (answered - first) / interval;
        int considered = (int) (first + (adjustments - 1) * interval);
        int correct = 0;
        for (JsonObject answer : answers.subList(0, considered)) {
            correct += answer.get("correct").getAsBoolean() ? 1 : 0;
        }
        pop.addProperty("questions_considered", considered);
        pop.addProperty("total_adjustments", adjustments);
        pop.addProperty("next_adjustment", interval - (answered - first) % interval);
        pop.addProperty("possibility_of_passing", Math.round(100f * correct / considered));
        pop.addProperty("confidence", Math.min(95, 50 + 5 * adjustments));
        pop.addProperty("calculated_at", Store.number(answers.get(considered - 1), "mobile_created_at") / 1000);
        return pop;
    }

    /**
     * @return The user's answered flashcard states (those with a {@code correct} value).
     */
    private List<JsonObject> answers(int userId) {
        List<JsonObject> answers = new ArrayList<>();
        for (Store.Row row : mStore.rows(userId, "flashcard_states")) {
            if (!Store.isDeleted(row.json) && row.json.has("correct") && !row.json.get("correct").isJsonNull()) {
                answers.add(row.json);
            }
        }
        return answers;
    }
}
