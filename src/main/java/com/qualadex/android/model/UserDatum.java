package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Facts about the user's device and use of the app, as name to value (values may be JSON text).
 */
@Api(path = "user_data")
public class UserDatum {
    /**
     * Name to value; a value holding JSON is still sent as a plain string.
     */
    @Expose
    public Map<String, String> data;
}
