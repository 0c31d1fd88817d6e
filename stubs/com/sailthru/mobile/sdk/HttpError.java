// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): a failed API call.
package com.sailthru.mobile.sdk;

/**
 * A failed API call: the HTTP status (0 when no answer came) and the reason.
 */
public class HttpError extends Error {
    public final int code;

    public HttpError(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpError(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public HttpError(Throwable cause) {
        this(0, cause);
    }
}
