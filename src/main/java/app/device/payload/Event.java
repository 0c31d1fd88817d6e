/*
 * A tracked event, serialisable to JSON or a CSV row, with its type.
 */
package app.device.payload;

import org.json.JSONObject;

public interface Event {
    JSONObject toJson();
    String toCsvRow();
    EventType getType();
}
