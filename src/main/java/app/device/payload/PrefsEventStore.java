/*
 * Queues events as CSV rows in one string set in the same CorePushPrefs file that ContextHolder
 * opens. Saving merges new rows into the stored set, so identical rows are kept once. Reading
 * parses every row back into session or custom events and then deletes the whole set, so each
 * stored event is handed out at most once.
 */
package app.device.payload;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores events as a string set in shared preferences, keyed by their toCsvRow() strings.
 */
public class PrefsEventStore implements EventStore {

    public final Context context;

    public PrefsEventStore(Context context) {
        this.context = context;
    }

    @Override
    public void addEvent(Event event) {
        saveEvents(Collections.singletonList(event));
    }

    @Override
    public void saveEvents(List<Event> events) {

        Set<String> s = readStoredEvents(context);
        for (Event event : events) {
            String csv = event.toCsvRow();
            s.add(csv);
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // set when this returns.
        context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE).edit().putStringSet("com.sailthru.mobile.sdk.CSV_EVENTS_SET", s).apply();
    }

    /**
     * Get the cached events and remove them from prefs
     *
     * @return the saved events
     */
    @Override
    public List<Event> getEvents() {
        Set<String> raw = readStoredEvents(context);
        // List order follows HashSet iteration, not the order the events were saved.
        List<Event> evs = new ArrayList<>();
        for (String csv : raw) {
            try {
                if (csv.startsWith("session")) {
                    evs.add(SessionEvent.parse(csv));
                } else if (csv.startsWith("custom")) {
                    // Rows with any other prefix, like rows that fail to parse, are skipped but
                    // still deleted below.
                    evs.add(CustomEvent.parseCsv(csv));
                }
            } catch (ParseException e) {
                // Couldn't parse event, skip it
            }
        }
        context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE).edit().remove("com.sailthru.mobile.sdk.CSV_EVENTS_SET").apply();
        return evs;
    }

    @NonNull
    public final Set<String> readStoredEvents(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        // Copying into a new HashSet lets callers add to the result without touching the set the
        // preferences hold; a missing key yields an empty set, never null.
        Set<String> s = new HashSet<>();
        Set<String> s2 = sharedPreferences.getStringSet("com.sailthru.mobile.sdk.CSV_EVENTS_SET", null);
        if (s2 != null) {
            s.addAll(s2);
        }
        return s;
    }
}
