package com.qualadex.android.model;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads one asset type of the online search response, an object of asset id to score listed by
 * relevance (e.g. {"topic": {"12": 0.9, "7": 0.4}}), into asset id to position in the response.
 */
public class ResponseSearchAssetDeserializer implements JsonDeserializer<SparseIntArray> {

    private final String mAssetType;

    public ResponseSearchAssetDeserializer(@NonNull String assetType) {
        mAssetType = assetType;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SparseIntArray positions = new SparseIntArray();
        // A body that is not an object, or has no entry for this type, gives an empty array rather
        // than an error.
        JsonElement assets = json.isJsonObject() ? json.getAsJsonObject().get(mAssetType) : null;
        if (assets != null && assets.isJsonObject()) {
            // Positions follow the key order of the response, which JsonObject keeps, and the
            // scores are ignored. {"12": 0.9, "7": 0.4} gives 12 -> 0 and 7 -> 1.
            int position = 0;
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) assets).entrySet()) {
                // A key that is not an integer throws NumberFormatException out of deserialize.
                positions.put(Integer.parseInt(entry.getKey()), position++);
            }
        }
        return positions;
    }
}
