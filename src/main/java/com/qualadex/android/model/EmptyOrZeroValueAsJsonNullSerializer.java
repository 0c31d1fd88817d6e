/*
 * Serializes values through Gson, writing JsonNull in place of an Integer or Long equal to zero
 * and a null or empty String; every other value is serialized by the context unchanged.
 * Deserialization hands the element straight to the context, so nothing is changed on the way in.
 */
package com.qualadex.android.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This serializer checks if values provided to gson are empty or zero, and if so, serializes
 * them as JsonNull.
 */
public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer, JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return context.deserialize(json, typeOfT);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof Integer) {
            // The Integer is unboxed before the comparison, so 0 becomes JsonNull while 5 is
            // written as 5.
            return ((int) src == 0 ? JsonNull.INSTANCE : context.serialize(src, typeOfSrc));
        }

        if (src instanceof Long) {
            return ((long) src == 0L ? JsonNull.INSTANCE : context.serialize(src, typeOfSrc));
        }

        // TextUtils.isEmpty treats null and "" alike, so both are written as JsonNull.
        if (src instanceof String) {
            return (TextUtils.isEmpty((String) src) ? JsonNull.INSTANCE : context.serialize(src, typeOfSrc));
        }

        return context.serialize(src, typeOfSrc);
    }
}
