package com.sailthru.mobile.sdk.enums;

/**
 * Where a notification action runs; the app's actions open a screen.
 */
public enum NotificationActionState {
    ACTION_STATE_FOREGROUND
}
