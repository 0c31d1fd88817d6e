// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): receives the SDK's log lines.
package com.sailthru.mobile.sdk.interfaces;

/**
 * Receives the SDK's log lines.
 */
public interface Logger {
    void d(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
