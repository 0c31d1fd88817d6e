package com.qualadex.android.network;

/**
 * The result of one request made by {@link NetworkClient}.
 */
public class Response {

    /**
     * True for 200, 201, 202, 204 and 410, or when a Bitmap response was saved.
     */
    public boolean successful;

    /**
     * The HTTP status; 999 when there is no network, 400 when the request could not be made.
     */
    public int status;

    /**
     * The response body (error bodies included), or a message when the request failed.
     */
    public String content;

    /**
     * The server time of the response in seconds, from its Date header.
     */
    public long time;

    /**
     * The error message the server gave, set by callers that read it out of the content.
     */
    public String message;

}
