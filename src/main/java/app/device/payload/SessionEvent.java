/*
 * One session event: built in code, sent as JSON, and queued as a CSV row that parse reads back.
 * toCsvRow writes nulls as the text null, and parse maps that text back to null. Date and value
 * are the exceptions, becoming the current time and 0 instead.
 */
package app.device.payload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session event stored as a CSV row; parse and toCsvRow use the same field order.
 */
public class SessionEvent implements Event {

    public String code;
    public Date date;
    public String sessionHash;
    public Long value;
    public String messageId;
    public String notificationId;
    public String notificationAction;

    public static SessionEvent parse(String csv) throws ParseException {

        // Example: code x at 1000 ms with every other field null is written as
        // session,x,1000,null,null,null,null,null, eight tokens; parse turns it back into date
        // 1000 ms, value 0 and null strings.
        String[] tokens = csv.split(",");
        // toCsvRow always writes 8 fields; 7 are allowed for rows without a notification action.
        if (tokens.length < 7 || tokens.length > 8) {
            throw new ParseException("Wrong number of tokens. Found <" + tokens.length + "> should be 7 or 8", 0);
        }
        if (!"session".equals(tokens[0])) {
            throw new ParseException("First token is not 'session'", 0);
        }

        return new SessionEvent(tokenAt(tokens, 1),
                isBlankToken(tokens[2]) ? new Date() : new Date(Long.parseLong(tokens[2])),
                isBlankToken(tokens[3]) ? 0L : Long.parseLong(tokens[3]),
                tokenAt(tokens, 4),
                tokenAt(tokens, 5),
                tokenAt(tokens, 6),
                tokenAt(tokens, 7)
        );
    }

    /**
     * toCsvRow writes a null field as "null", so that text counts as blank when read back.
     */
    public static boolean isBlankToken(String token) {
        return TextUtils.isEmpty(token) || "null".equals(token);
    }

    /**
     * The value argument is stored as given.
     */
    public SessionEvent(String code, Long value) {
        this.code = code;
        this.value = value;
        // date is set to now; messageId and the other strings stay null until assigned.
        this.date = new Date(System.currentTimeMillis());
    }

    public SessionEvent(String code, Date date, Long value, String messageId, String notificationId, String sessionHash, String notificationAction) {
        this.code = code;
        this.date = date;
        this.value = value;
        this.messageId = messageId;
        this.notificationId = notificationId;
        this.sessionHash = sessionHash;
        this.notificationAction = notificationAction;
    }

    @Override
    public String toCsvRow() {
        // Field order must match the token positions parse reads: code 1, date 2, value 3,
        // messageId 4, notificationId 5, sessionHash 6, notificationAction 7.
        return "session," + code + "," + date.getTime() + "," + value + "," + messageId + "," + notificationId + "," + sessionHash + "," + notificationAction;
    }

    @Override
    public EventType getType() { return EventType.TYPE_SESSION; }

    public static String tokenAt(String[] tokens, int position) {
        // Missing trailing positions, as in a 7-token row, read as null.
        if (position >= tokens.length) {
            return null;
        } else
            return !isBlankToken(tokens[position]) ? tokens[position] : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SessionEvent)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        return hashCode() == o.hashCode();
    }

    @Override
    public int hashCode() {
        // Mixes all seven fields with multiplier 29 from seed 12; a null field adds 0.
        int result = 12;
        result = 29 * result + (code == null ? 0 : code.hashCode());
        result = 29 * result + (messageId == null ? 0 : messageId.hashCode());
        result = 29 * result + (notificationId == null ? 0 : notificationId.hashCode());
        result = 29 * result + (sessionHash == null ? 0 : sessionHash.hashCode());
        result = 29 * result + (notificationAction == null ? 0 : notificationAction.hashCode());
        result = 29 * result + (date == null ? 0 : date.hashCode());
        result = 29 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject c = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are absent from the
            // output.
            c.put("code", code);
            // Seconds since the epoch; integer division drops the milliseconds, so 1999 ms gives
            // 1.
            c.put("date", date.getTime() / 1000);
            c.put("session_hash", sessionHash);
            c.put("value", value);
            c.put("message_id", messageId);
            c.put("notification_id", notificationId);
            c.put("notification_action", notificationAction);
        } catch (JSONException e) { }

        return c;
    }
}
