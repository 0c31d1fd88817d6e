package com.qualadex.android.model.user;

import com.google.gson.GsonBuilder;

/**
 * Base of the request bodies sent to the user api: {@link #toString()} gives the JSON of the
 * exposed fields.
 */
public class BaseSerializer {

    @Override
    public String toString() {
        // Builds a new Gson on each call; subclass fields without @Expose are left out.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

}
