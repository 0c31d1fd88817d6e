/*
 * Storage for tracked events, saved in batches or one at a time.
 */
package app.device.payload;

import java.util.List;

public interface EventStore {
    List<Event> getEvents();
    void saveEvents(List<Event> events);
    void addEvent(Event event);
}
