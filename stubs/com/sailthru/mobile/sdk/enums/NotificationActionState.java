// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): where a notification action runs.
package com.sailthru.mobile.sdk.enums;

/**
 * Where a notification action runs; the app's actions open a screen.
 */
public enum NotificationActionState {
    ACTION_STATE_FOREGROUND
}
