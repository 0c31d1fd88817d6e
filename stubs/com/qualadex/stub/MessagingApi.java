// Stand-in for the app's backend (see StubServer): the messaging SDK's device and message API.
package com.qualadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The messaging SDK's API (/v7/devices…): registers and updates devices with their custom
 * attributes and vars, stores the session events they send, and serves each device's message
 * stream (list, one message, mark read, delete, unread count, next in-app message).
 */
public class MessagingApi implements HttpHandler {
    private final Map<String, JsonObject> mDevices = new HashMap<>();
    private final Map<String, List<JsonObject>> mMessages = new HashMap<>();
    private final Map<String, JsonArray> mEvents = new HashMap<>();

    public JsonObject getDevice(String deviceId) {
        return mDevices.get(deviceId);
    }

    /**
     * The device's message stream.
     */
    public List<JsonObject> getMessages(String deviceId) {
        return messages(deviceId);
    }

    /**
     * The session and custom events the device has sent.
     */
    public JsonArray getEvents(String deviceId) {
        return mEvents.computeIfAbsent(deviceId, id -> new JsonArray());
    }

    /**
     * Puts a message into the device's stream, unread, with an ID and date unless it has them.
     * A message with "in_app": true is also offered once as the next in-app message.
     */
    public void addMessage(String deviceId, JsonObject message) {
        if (!message.has("id")) {
            message.addProperty("id", UUID.randomUUID().toString());
        }
        if (!message.has("created_at")) {
            message.addProperty("created_at", System.currentTimeMillis() / 1000);
        }
        message.addProperty("is_read", false);
        messages(deviceId).add(message);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = StubServer.method(exchange);
        // "/v7/devices/{id}/messages/{mid}.json" -> ["", "v7", "devices", id, "messages", mid]
        String[] parts = exchange.getRequestURI().getPath().replaceFirst("\\.json$", "").split("/");
        JsonObject body = StubServer.readJson(exchange);
        if (parts.length == 3 && "POST".equals(method)) {
            JsonObject device = new JsonObject();
            device.addProperty("id", UUID.randomUUID().toString());
            device.add("custom", new JsonObject());
            update(device, body.getAsJsonObject("device"), false);
            mDevices.put(device.get("id").getAsString(), device);
            StubServer.send(exchange, 201, wrap("device", device));
            return;
        }
        JsonObject device = parts.length > 3 ? mDevices.get(parts[3]) : null;
        if (device == null) {
            StubServer.send(exchange, 404, wrap("error", new JsonPrimitive("Device not found")));
            return;
        }
        String deviceId = parts[3];
        String route = method + " " + String.join("/", Arrays.copyOfRange(parts, 4, parts.length));
        switch (route) {
            case "GET ":
                break;
            case "PATCH ":
                update(device, body.getAsJsonObject("device"), false);
                break;
            case "PUT ":
                update(device, body.getAsJsonObject("device"), true);
                break;
            case "POST clear":
                for (JsonElement what : body.getAsJsonArray("clear")) {
                    switch (what.getAsString()) {
                        case "custom": device.add("custom", new JsonObject()); break;
                        case "message_stream": messages(deviceId).clear(); break;
                        case "events": mEvents.remove(deviceId); break;
                    }
                }
                break;
            case "GET vars":
            case "PATCH vars":
                if (body.has("vars")) {
                    device.add("vars", body.get("vars"));
                }
                StubServer.send(exchange, 200, wrap("vars", device.has("vars") ? device.get("vars") : new JsonObject()));
                return;
            case "POST sessions":
                JsonObject session = body.getAsJsonObject("session");
                getEvents(deviceId).addAll(session.getAsJsonArray("events"));
                getEvents(deviceId).addAll(session.getAsJsonArray("custom_events"));
                StubServer.send(exchange, 200, new JsonObject());
                return;
            case "GET messages":
                JsonArray list = new JsonArray();
                messages(deviceId).forEach(list::add);
                sendWithUnreadCount(exchange, deviceId, "messages", list);
                return;
            case "POST messages/mark_as_read":
                for (JsonElement id : body.getAsJsonArray("message_ids")) {
                    JsonObject message = find(deviceId, id.getAsString());
                    if (message != null) {
                        message.addProperty("is_read", true);
                    }
                }
                sendWithUnreadCount(exchange, deviceId, null, null);
                return;
            case "GET messages/unread_count":
                sendWithUnreadCount(exchange, deviceId, null, null);
                return;
            case "GET messages/in_app_message":
                JsonObject inApp = null;
                for (JsonObject message : messages(deviceId)) {
                    if (message.has("in_app") && message.get("in_app").getAsBoolean() && !message.get("is_read").getAsBoolean()) {
                        message.addProperty("in_app", false);
                        inApp = message;
                        break;
                    }
                }
                sendWithUnreadCount(exchange, deviceId, "message", inApp != null ? inApp : JsonNull.INSTANCE);
                return;
            default:
                JsonObject message = parts.length == 6 && "messages".equals(parts[4]) ? find(deviceId, parts[5]) : null;
                if (message == null) {
                    StubServer.send(exchange, 404, new JsonObject());
                } else if ("DELETE".equals(method)) {
                    messages(deviceId).remove(message);
                    sendWithUnreadCount(exchange, deviceId, null, null);
                } else if ("GET".equals(method)) {
                    StubServer.send(exchange, 200, wrap("message", message));
                } else {
                    StubServer.send(exchange, 405, new JsonObject());
                }
                return;
        }
        StubServer.send(exchange, 200, wrap("device", device));
    }

    /**
     * Copies the sent device fields; custom attributes are merged key by key (a JSON null value
     * removes one), or replace the old ones when replace is set.
     */
    private static void update(JsonObject device, JsonObject sent, boolean replace) {
        if (sent == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!"custom".equals(field.getKey())) {
                device.add(field.getKey(), field.getValue());
                continue;
            }
            JsonObject custom = replace ? new JsonObject() : device.getAsJsonObject("custom");
            for (Map.Entry<String, JsonElement> attribute : field.getValue().getAsJsonObject().entrySet()) {
                if (attribute.getValue().isJsonNull()) {
                    custom.remove(attribute.getKey());
                } else {
                    custom.add(attribute.getKey(), attribute.getValue());
                }
            }
            device.add("custom", custom);
        }
    }

    private List<JsonObject> messages(String deviceId) {
        return mMessages.computeIfAbsent(deviceId, id -> new ArrayList<>());
    }

    private JsonObject find(String deviceId, String messageId) {
        for (JsonObject message : messages(deviceId)) {
            if (message.get("id").getAsString().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    private void sendWithUnreadCount(HttpExchange exchange, String deviceId, String key, JsonElement value) throws IOException {
        int unread = 0;
        for (JsonObject message : messages(deviceId)) {
            if (!message.get("is_read").getAsBoolean()) {
                unread++;
            }
        }
        JsonObject response = key != null ? wrap(key, value) : new JsonObject();
        response.addProperty("unread_count", unread);
        StubServer.send(exchange, 200, response);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }
}
