/*
 * Defines eleven distinct int request codes, numbered 71 through 81, one per named request.
 * Because each value differs, a result carrying one of them matches a single request. A new entry
 * needs an unused number, such as 82.
 */
package com.qualadex.android;

/**
 * All request codes.
 */
public class RequestCode {
    public static final int REQUEST_SAILTHRU_PUSH_NOTIFICATION = 73;
    public static final int REQUEST_CUSTOM_QUIZ_BUILDER = 74;
    public static final int REQUEST_GOOGLE_SMART_LOCK_SAVE_PASSWORD = 75;
    public static final int REQUEST_GOOGLE_SMART_LOCK_CHOOSE_ACCOUNT = 76;
    public static final int REQUEST_VOICE_RECOGNIZER = 77;
    public static final int REQUEST_NEW_USER_ONBOARDING = 78;
    public static final int REQUEST_QUESTIONNAIRE = 79;
    public static final int REQUEST_APP_UPDATE = 80;
    public static final int REQUEST_CATALOG_QUESTIONNAIRE = 81;
    public static final int REQUEST_USER_ACCOUNT = 71;
    public static final int RUNTIME_PERMISSIONS = 72;
}
