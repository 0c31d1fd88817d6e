// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): how a message was seen.
package com.sailthru.mobile.sdk.enums;

/**
 * How a message was seen, with the session event code that records it.
 */
public enum ImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW("2001"),
    IMPRESSION_TYPE_DETAIL_VIEW("2002");

    public final String code;

    ImpressionType(String code) {
        this.code = code;
    }
}
