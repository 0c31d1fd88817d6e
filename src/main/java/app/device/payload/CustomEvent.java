/*
 * Converts a custom event between a three-field CSV row and a JSON object. parseCsv reads back
 * what toCsvRow writes, provided the name contains no comma. toJson sends the date cut down to
 * whole seconds.
 */
package app.device.payload;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;

/**
 * A custom event stored as the CSV row "custom,name,date" (date in milliseconds) and sent as its
 * name and date in seconds.
 */
public class CustomEvent implements Event {
    public final String name;
    public final Date date;

    public CustomEvent(String name, Date date) {
        this.name = name;
        this.date = date;
    }

    public static CustomEvent parseCsv(String csv) throws ParseException {
        String[] tokens = csv.split(",");
        // A name with a comma yields more than three tokens and is rejected; for example,
        // "custom,a,b,1000" splits into four.
        if (tokens.length != 3 || !"custom".equals(tokens[0])) {
            throw new ParseException("Not a custom event row: " + csv, 0);
        }
        try {
            return new CustomEvent(tokens[1], new Date(Long.parseLong(tokens[2])));
        } catch (NumberFormatException e) {
            throw new ParseException("Bad date in custom event row: " + csv, 0);
        }
    }

    @Override
    public String toCsvRow() {
        return "custom," + name + "," + date.getTime();
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_CUSTOM;
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            // Integer division truncates, so 1999 ms becomes 1 second.
            json.put("date", date.getTime() / 1000);
        } catch (JSONException e) { }
        return json;
    }
}
