// Stand-in for the app's backend (see StubServer): discussions, search, statistics and the other computed services.
package com.qualadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The computed services: discussions, search, answer statistics, asset views, social proof and
 * the questionnaire, all worked out from the data files and what users sent.
 */
final class Services {

    private final Store mStore;
    private final Accounts mAccounts;

    Services(Store store, Accounts accounts) {
        mStore = store;
        mAccounts = accounts;
    }

    boolean serve(Call call) throws IOException {
        if (call.path[0].equals("discussions")) {
            JsonObject user = mAccounts.authenticate(call);
            if (user != null) {
                discussions(call, user);
            }
        } else if (call.is("GET", "searches")) {
            call.reply(200, search(call.query.getOrDefault("q", ""), "true".equals(call.query.get("show_subtopics"))));
        } else if (call.is("GET", "flashcard_meta_data", "*")) {
            call.reply(200, answerStatistics(Integer.parseInt(call.path[1])));
        } else if (call.is("GET", "asset_views")) {
            JsonObject views = new JsonObject();
            views.addProperty("total_views", mStore.views.merge(call.query.get("asset_type") + ":" + call.query.get("asset_id"), 1, Integer::sum));
            call.reply(200, views);
        } else if (call.is("GET", "social_proof")) {
            call.reply(200, socialProof());
        } else if (call.is("GET", "catalog_page_social_proofs", "*")) {
            call.reply(200, Store.page(catalogPageSocialProof(Integer.parseInt(call.path[1])), call.query));
        } else if (call.is("POST", "questionnaires")) {
            call.reply(200, nextQuestion(call.body));
        } else if (call.is("GET", "questionnaire", "*", "questionnaire_user_states")) {
            JsonObject questionnaire = mStore.find("questionnaires", Integer.parseInt(call.path[1])).deepCopy();
            questionnaire.remove("questions");
            questionnaire.add("questionnaire_user_state", mStore.questionnaireStates.get(call.path[1] + ":" + call.query.get("hlt_user_id")));
            call.reply(200, questionnaire);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Lists (all, or those of {@code resource_type} and {@code resource_id}), posts, edits and
     * deletes comments. A comment's path is its top-level comment's id, then its own for a reply
     * ("12", "12.40"); only the author edits or deletes one, and deleting a top-level comment
     * deletes its replies.
     */
    private void discussions(Call call, JsonObject user) throws IOException {
        int userId = user.get("id").getAsInt();
        JsonObject discussion = call.path.length == 2 ? findDiscussion(Integer.parseInt(call.path[1])) : null;
        if (call.is("GET", "discussions")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : mStore.discussions) {
                if (ApiHandler.matches(row, call.query)) {
                    list.add(row);
                }
            }
            call.reply(200, Store.page(list, call.query));
        } else if (call.is("POST", "discussions")) {
            JsonObject sent = call.body;
            JsonObject parent = sent.has("parent_id") && !sent.get("parent_id").isJsonNull() ? findDiscussion(sent.get("parent_id").getAsInt()) : null;
            long now = System.currentTimeMillis();
            JsonObject row = new JsonObject();
            int id = mStore.nextId();
            row.addProperty("id", id);
            row.addProperty("user_id", userId);
            row.addProperty("hlt_user", false);
            row.add("resource_id", parent != null ? parent.get("resource_id") : sent.get("resource_id"));
            row.add("resource_type", parent != null ? parent.get("resource_type") : sent.get("resource_type"));
            row.add("message", sent.get("message"));
            row.addProperty("path", parent != null ? Store.string(parent, "path").split("\\.")[0] + "." + id : String.valueOf(id));
            row.add("user_first_name", user.get("first_name"));
            row.add("user_last_name", user.get("last_name"));
            row.addProperty("created_at", now);
            row.addProperty("updated_at", now);
            row.add("parent_id", parent != null ? parent.get("id") : JsonNull.INSTANCE);
            mStore.discussions.add(row);
            call.reply(201, row);
        } else if (discussion == null) {
            call.fail(404, "Not found");
        } else if (discussion.get("user_id").getAsInt() != userId) {
            call.fail(403, "Only the author may change a comment");
        } else if (call.method.equals("PUT")) {
            discussion.add("message", call.body.get("message"));
            discussion.addProperty("updated_at", System.currentTimeMillis());
            call.reply(200, discussion);
        } else if (call.method.equals("DELETE")) {
            String path = Store.string(discussion, "path");
            mStore.discussions.removeIf(row -> Objects.equals(Store.string(row, "path"), path) || Store.string(row, "path").startsWith(path + "."));
            call.reply(204, new JsonObject());
        } else {
            call.fail(405, "Method not allowed");
        }
    }

    private JsonObject findDiscussion(int id) {
        for (JsonObject row : mStore.discussions) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * Scores the live topics (sub-topics only with {@code show_subtopics}) and categories by the
     * words of the query found in their title (3 each) and text (1 each):
     * {@code {"topic": {"<id>": score, ...}, "category": {...}, "suggest": ...}}, best first,
     * scores relative to the best. With no topic found, {@code suggest} is the title word closest
     * to the query (at most 2 edits away), else null.
     */
    private JsonObject search(String query, boolean subtopics) {
        String[] words = query.toLowerCase().split("\\W+");
        JsonObject result = new JsonObject();
        Map<String, Integer> topics = new LinkedHashMap<>();
        for (JsonObject topic : mStore.rows("topics")) {
            if (!Store.isDeleted(topic) && (subtopics || Store.number(topic, "parent_id") == 0)) {
                topics.put(Store.string(topic, "id"), score(words, Store.string(topic, "title"), Store.string(topic, "content")));
            }
        }
        Map<String, Integer> categories = new LinkedHashMap<>();
        for (JsonObject category : mStore.rows("categories")) {
            if (!Store.isDeleted(category)) {
                categories.put(Store.string(category, "id"), score(words, Store.string(category, "name"), null));
            }
        }
        result.add("topic", ranked(topics));
        result.add("category", ranked(categories));
        String suggestion = null;
        if (result.getAsJsonObject("topic").size() == 0) {
            int distance = 3;
            for (JsonObject topic : mStore.rows("topics")) {
                for (String word : Store.isDeleted(topic) ? new String[0] : Store.string(topic, "title").toLowerCase().split("\\W+")) {
                    int edits = distance(query.toLowerCase().trim(), word);
                    if (edits < distance) {
                        distance = edits;
                        suggestion = word;
                    }
                }
            }
        }
        result.addProperty("suggest", suggestion);
        return result;
    }

    private static int score(String[] words, String title, String text) {
        int score = 0;
        for (String word : words) {
            if (!word.isEmpty()) {
                score += 3 * count(title, word) + count(text != null ? text.replaceAll("<[^>]*>", " ") : null, word);
            }
        }
        return score;
    }

    private static int count(String text, String word) {
        int count = 0;
        for (String token : text == null ? new String[0] : text.toLowerCase().split("\\W+")) {
            count += token.equals(word) ? 1 : 0;
        }
        return count;
    }

    private static JsonObject ranked(Map<String, Integer> scores) {
        int best = scores.values().stream().max(Integer::compare).orElse(0);
        JsonObject ranked = new JsonObject();
        scores.entrySet().stream().filter(e -> e.getValue() > 0)
                .sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> ranked.addProperty(e.getKey(), Math.round(100f * e.getValue() / best) / 100f));
        return ranked;
    }

    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            previous = current;
        }
        return previous[b.length()];
    }

    /**
     * {@code {"num_answered", "num_answered_correctly", "records": [{"answer_id", "percentage"}]}}
     * over every user's answers to the flashcard; a percentage is the share of answers that chose
     * the answer.
     */
    private JsonObject answerStatistics(int flashcardId) {
        int answered = 0;
        int correct = 0;
        Map<Integer, Integer> chosen = new LinkedHashMap<>();
        for (JsonObject answer : mStore.rows("answers")) {
            if (Store.number(answer, "flashcard_id") == flashcardId) {
                chosen.put(answer.get("id").getAsInt(), 0);
            }
        }
        for (JsonObject state : mStore.allRows("flashcard_states")) {
            if (Store.number(state, "flashcard_id") == flashcardId && state.has("correct") && !state.get("correct").isJsonNull()) {
                answered++;
                correct += state.get("correct").getAsBoolean() ? 1 : 0;
                for (JsonElement answerId : state.has("answer_ids") ? state.getAsJsonArray("answer_ids") : new JsonArray()) {
                    chosen.computeIfPresent(answerId.getAsInt(), (id, count) -> count + 1);
                }
            }
        }
        JsonArray records = new JsonArray();
        for (Map.Entry<Integer, Integer> entry : chosen.entrySet()) {
            JsonObject record = new JsonObject();
            record.addProperty("answer_id", entry.getKey());
            record.addProperty("percentage", answered == 0 ? 0 : Math.round(100f * entry.getValue() / answered));
            records.add(record);
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("num_answered", answered);
        statistics.addProperty("num_answered_correctly", correct);
        statistics.add("records", records);
        return statistics;
    }

    /**
     * Members active in the last hour and in all, and questions answered in the last 24 hours and
     * in all, counted from the flashcard states of every user.
     */
    private JsonObject socialProof() {
        long now = System.currentTimeMillis();
        long active = 0;
        long activeLastHour = 0;
        long answeredLastDay = 0;
        for (Map<String, List<Store.Row>> userStates : mStore.states.values()) {
            long last = 0;
            for (Store.Row row : userStates.getOrDefault("flashcard_states", List.of())) {
                long at = Store.number(row.json, "mobile_created_at");
                last = Math.max(last, at);
                answeredLastDay += at > now - 86400000 ? 1 : 0;
            }
            active += last > 0 ? 1 : 0;
            activeLastHour += last > now - 3600000 ? 1 : 0;
        }
        JsonObject proof = new JsonObject();
        proof.addProperty("total_active_users_1h", activeLastHour);
        proof.addProperty("total_active_users", active);
        proof.addProperty("total_questions_answered", mStore.allRows("flashcard_states").size());
        proof.addProperty("total_questions_answered_24h", answeredLastDay);
        return proof;
    }

    /**
     * The catalog page's members (users with a receipt for its purchase order or one of that
     * order's add-ons), the questions answered by everyone and the page's rating.
     */
    private List<JsonObject> catalogPageSocialProof(int catalogPageId) {
        JsonObject page = mStore.find("catalog_pages", catalogPageId);
        long members = mStore.states.values().stream().filter(userStates -> userStates.getOrDefault("purchase_receipts", List.of()).stream()
                .anyMatch(row -> page != null && isOrderOrAddOn(Store.number(row.json, "purchase_order_id"), Store.number(page, "purchase_order_id")))).count();
        List<JsonObject> items = new ArrayList<>();
        items.add(item("Members", String.valueOf(members), 1));
        items.add(item("Questions answered", String.valueOf(mStore.allRows("flashcard_states").size()), 2));
        if (page != null) {
            items.add(item("Rating", Store.string(page, "rating"), 3));
        }
        return items;
    }

    private boolean isOrderOrAddOn(long purchaseOrderId, long pageOrderId) {
        JsonObject order = mStore.find("purchase_orders", (int) purchaseOrderId);
        return purchaseOrderId == pageOrderId || (order != null && Store.number(order, "parent_id") == pageOrderId);
    }

    private static JsonObject item(String name, String value, int order) {
        JsonObject item = new JsonObject();
        item.addProperty("display_name", name);
        item.addProperty("value", value);
        item.addProperty("order", order);
        return item;
    }

    /**
     * Takes the answers in {@code response} ({@code {"<question id>": answer}}), which replace the
     * user's answer to that question and those given after it, and answers the next unanswered
     * question of the questionnaire ({@code next_question}, 0 when done), the answers so far and
     * the classification they give (by the question's {@code classifications}: answer text to
     * classification).
     */
    private JsonObject nextQuestion(JsonObject question) {
        String questionnaireId = Store.string(question, "id");
        JsonObject questionnaire = mStore.find("questionnaires", Integer.parseInt(questionnaireId));
        String userId = Store.string(question, "hlt_user_id");
        JsonObject userState = mStore.questionnaireStates.computeIfAbsent(questionnaireId + ":" + userId, key -> {
            JsonObject state = new JsonObject();
            state.add("user_id", question.get("user_id"));
            state.add("hlt_user_id", question.get("hlt_user_id"));
            state.add("state", new JsonArray());
            return state;
        });
        JsonArray states = userState.getAsJsonArray("state");
        if (question.has("response") && question.get("response").isJsonObject()) {
            for (Map.Entry<String, JsonElement> response : question.getAsJsonObject("response").entrySet()) {
                for (int i = 0; i < states.size(); i++) {
                    if (Store.string(states.get(i).getAsJsonObject(), "question_id").equals(response.getKey())) {
                        while (states.size() > i) {
                            states.remove(i);
                        }
                    }
                }
                JsonObject state = new JsonObject();
                state.addProperty("timestamp", System.currentTimeMillis());
                state.addProperty("question_id", Integer.parseInt(response.getKey()));
                state.addProperty("response", response.getValue().isJsonPrimitive() ? response.getValue().getAsString() : response.getValue().toString());
                states.add(state);
            }
        }
        int next = 0;
        String classification = null;
        for (JsonElement element : questionnaire.getAsJsonArray("questions")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject answered = null;
            for (JsonElement state : states) {
                if (Store.number(state.getAsJsonObject(), "question_id") == Store.number(item, "flashcard_id")) {
                    answered = state.getAsJsonObject();
                }
            }
            if (answered == null && next == 0) {
                next = item.get("flashcard_id").getAsInt();
            } else if (answered != null && item.has("classifications")) {
                String response = Store.string(answered, "response");
                List<String> chosen = new ArrayList<>();
                if (response.startsWith("[")) {
                    JsonParser.parseString(response).getAsJsonArray().forEach(choice -> chosen.add(choice.getAsString().toLowerCase()));
                } else {
                    chosen.add(response.toLowerCase());
                }
                for (Map.Entry<String, JsonElement> choice : item.getAsJsonObject("classifications").entrySet()) {
                    if (chosen.contains(choice.getKey().toLowerCase())) {
                        classification = choice.getValue().getAsString();
                    }
                }
            }
        }
        userState.addProperty("last_delivered_question_id", next);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", questionnaireId);
        answer.add("user_id", question.get("user_id"));
        answer.add("hlt_user_id", question.get("hlt_user_id"));
        answer.addProperty("next_question", next);
        answer.addProperty("classification", classification);
        answer.add("current_state", states);
        answer.add("purchase_orders", new JsonArray());
        return answer;
    }
}
