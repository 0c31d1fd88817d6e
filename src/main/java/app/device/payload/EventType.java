/*
 * Kinds of event; stored session and custom rows are parsed differently.
 */
package app.device.payload;

public enum EventType {
    TYPE_SESSION, TYPE_CUSTOM,
}
