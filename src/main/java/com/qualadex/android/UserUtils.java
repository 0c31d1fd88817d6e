package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Account actions of the signed-in user against the api.
 */
public class UserUtils {

    /**
     * Endpoint paths are appended to this base.
     */
    private static final String API_URL = "https://web-service.example/api/v3/";

    /**
     * Preference that holds the active user (as JSON) while a forced content reset wipes the
     * database.
     */
    private static final String PREFS_USER_FOR_APP_RESET = "prefs_user_for_app_reset";

    /**
     * Asks the api for a password reset token for the signed-in user and keeps it on the user, so
     * the update password screen can set the new password with it.
     * <p>
     * {@code POST user/password} with {@code {"user": {"email": ...}}} answers
     * {@code {"reset_password_token": ...}}; an error answers {@code {"message": ...}}, given to
     * the callback as {@link Response#message}.
     */
    public static void changePassword(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull NetworkClient.Callback callback) {
        Debug.v();
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl(API_URL + "user/password")
                .setRequestBody(new UserPasswordReset(userAsset.getEmail()).toString())
                .setUserAsset(userAsset)
                .setPostExecuteTask(new NetworkClient.PostExecuteTask() {
                    @Override
                    public void failed(Response response) {
                        try {
                            // An unparsable body or a missing "message" (null from get) lands in
                            // the catch, and the response message is left as it was.
                            JsonObject error = JsonParser.parseString(response.content).getAsJsonObject();
                            response.message = error.get("message").getAsString();
                        } catch (Exception e) {
                            Debug.v(e);
                        }
                    }

                    @Override
                    public void success(Response response) {
                        UserAsset tokenHolder = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                        // The token is only kept and saved when the response parses into a user.
                        if (tokenHolder != null) {
                            userAsset.setResetPasswordToken(tokenHolder.getResetPasswordToken());
                            AssetHelper.saveUser(context, userAsset);
                        }
                    }
                })
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Resets the user's progress now: the reset time goes on the user, which the next upload
     * sends to the api (which then drops the older states), and the local states are deleted.
     * The view shows a message when the upload fails.
     */
    public static void clearProgress(@NonNull Context context, @NonNull View view, @NonNull UserAsset userAsset) {
        Debug.v();
        long now = System.currentTimeMillis();
        // The api gets seconds; deleteStates gets the same instant in milliseconds.
        userAsset.setLastResetAt(TimeUnit.MILLISECONDS.toSeconds(now));
        AssetHelper.saveUser(context, userAsset);
        SyncUtils.deleteStates(context, String.valueOf(userAsset.getId()), now);
        SyncUtils.uploadStates(context, userAsset, false, success -> {
            if (!success) {
                Snackbar.make(view, R.string.offline_message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads the user's unsynced data, ends the session on the api ({@code DELETE user/session}),
     * clears the local token and restarts the app signed out. The user's data stays on the device
     * for the next sign-in.
     */
    public static void logout(@NonNull Context context) {
        Debug.v();
        Context appContext = context.getApplicationContext();
        // Loaded on the caller's thread. When there is no active user, only the local sign-out
        // steps run.
        UserAsset userAsset = AssetHelper.loadUser(appContext, UserHelper.getActiveUser(appContext));
        // A one-off background thread: its single task makes the network calls synchronously and
        // then shuts the executor down.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            if (userAsset != null) {
                // This runs while the user still has the token, which is cleared a few steps
                // below.
                SyncUtils.uploadStatesNetworkRequest(appContext, userAsset);
                new NetworkClient.Builder(appContext)
                        .setMethod(NetworkClient.Method.DELETE)
                        .setUrl(API_URL + "user/session")
                        .setUserAsset(userAsset)
                        .buildAndRunSynchronously();
                userAsset.setAuthenticationToken(null);
                AssetHelper.saveUser(appContext, userAsset);
            }
            UserHelper.setActiveUser(appContext, 0);
            // Rebuilt for active user 0 before the restart, so the splash sees no purchases from
            // the previous user.
            PurchaseOrderHelper.getInstance(appContext).recreateNow();
            SyncUtils.updateSyncLogic(appContext, null);
            resetActivity(appContext, false);
            service.shutdown();
        });
    }

    /**
     * Restarts the app at the splash screen in a new task.
     *
     * @param forceSync Whether the splash runs a content sync.
     */
    public static void resetActivity(@NonNull Context context, boolean forceSync) {
        Debug.v("forceSync: %b", forceSync);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(SailthruHelper.ARGS_FORCE_SYNC, forceSync);
        // NEW_TASK is required because logout passes the application context; CLEAR_TASK removes
        // every activity of the old task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts back the user kept by {@link #saveUserDataForAppReset} as the active user, once.
     */
    @WorkerThread
    public static void restoreUserForAppReset(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userJson = sharedPreferences.getString(PREFS_USER_FOR_APP_RESET, null);
        // A missing or empty preference means nothing to restore.
        if (!TextUtils.isEmpty(userJson)) {
            UserAsset userAsset = new Gson().fromJson(userJson, UserAsset.class);
            Debug.v("Restoring user: %d", userAsset.getId());
            AssetHelper.saveUser(context, userAsset);
            UserHelper.setActiveUser(context, userAsset.getId());
            // Removed only after the user is saved and made active, so an interrupted restore runs
            // again next time.
            sharedPreferences.edit().remove(PREFS_USER_FOR_APP_RESET).commit();
        }
    }

    /**
     * Keeps the user (with its credentials) outside the database, which a forced content reset
     * deletes; the progress itself is uploaded and downloaded again.
     */
    public static void saveUserDataForAppReset(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("Saving user: %d", userAsset.getId());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREFS_USER_FOR_APP_RESET, new Gson().toJson(userAsset))
                .commit();
    }
}
