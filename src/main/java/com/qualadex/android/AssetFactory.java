package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.sync.SyncUserService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns api JSON into models and back (only {@code @Expose} fields take part), and saves changed
 * user states off the main thread.
 * <p>
 * A list response is {@code {"total_records": N, "data": [...]}}: one page of at most the
 * requested limit, with the count of all records.
 */
public class AssetFactory {

    /**
     * It is built once and shared. Gson instances are thread-safe, so callers and the executor
     * thread can use it at the same time.
     */
    private static final Gson sGson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
            .create();

    private static AssetFactory sInstance;

    private final Context mContext;

    /**
     * One thread, so states are saved in the order they were changed.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private AssetFactory(@NonNull Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads can't both create an instance. The first caller's context is
     * kept and later ones are ignored.
     */
    public static synchronized AssetFactory getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AssetFactory(context);
        }
        return sInstance;
    }

    /**
     * @return The model, or null for null JSON.
     */
    @Nullable
    public static <T> T createAssetFromResponse(@NonNull Class<T> type, @Nullable String json) {
        return sGson.fromJson(json, type);
    }

    @NonNull
    public static <T> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> type, @NonNull String json) {
        ResponseData<T> responseData = new ResponseData<>();
        // A body that is not an object, or has no total_records or data, throws instead of giving
        // an empty page.
        JsonObject page = JsonParser.parseString(json).getAsJsonObject();
        // This is the count of all records, so it can exceed assets.size(): a total of 120 with a
        // page of 20.
        responseData.totalRecords = page.get("total_records").getAsInt();
        for (JsonElement element : page.getAsJsonArray("data")) {
            responseData.assets.add(sGson.fromJson(element, type));
        }
        Debug.v("type: %s, total: %d, assets: %d", type.getSimpleName(), responseData.totalRecords, responseData.assets.size());
        return responseData;
    }

    /**
     * Fields marked {@code @ExcludeSerialization} are left out.
     */
    @NonNull
    public static String createJsonFromAsset(@NonNull Object asset) {
        return sGson.toJson(asset);
    }

    /**
     * Saves the state in the background, then queues the upload of the user's unsynced data.
     */
    public <T extends BaseState> void startStateTask(@NonNull T state) {
        Debug.v(state);
        mExecutor.execute(() -> {
            // The state is saved before the sync is queued, so the upload finds it.
            AssetHelper.saveState(mContext, state);
            SyncUserService.enqueueWork(mContext);
        });
    }
}
