/*
 * Sends the requests of the account screens to the api and reacts to the answers. signIn, signUp,
 * resetPassword and updatePassword each build a request body and call send, which issues it
 * through NetworkClient in two stages. A post-execute task parses the answer into an error message
 * or a user stored as active, and a callback then updates the screen. Sign in and sign up set the
 * result code and finish, while the other requests show a message and go back.
 */
package com.qualadex.android.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.BaseSerializer;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

/**
 * The account screens: welcome, sign in, sign up, password reset and update, profile and
 * important dates. Signing in or up stores the user the api answers as the active user, starts
 * the content sync, downloads the user's states and ends with {@link #RESULT_OK} or
 * {@link #RESULT_SIGNED_UP}. An admin login deep link ({@code …/login?email=&otp=}) signs in at
 * once.
 */
public class UserAccountActivity extends BaseActivity {

    /**
     * Uses the first user-defined result code, so it differs from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_SIGNED_UP = RESULT_FIRST_USER;

    /**
     * Base of every request URL; send appends the path to it.
     */
    private static final String API_URL = "https://web-service.example/api/v3/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Runs only on the first creation, so recreating the activity does not send the sign in
        // again; the email and otp values come from the link's query.
        if (savedInstanceState == null && Utils.isAdminLoginDeeplinkUri(uri)) {
            signIn(uri.getQueryParameter("email"), null, null, uri.getQueryParameter("otp"));
        }
    }

    /**
     * Facebook sign in is not available.
     */
    public boolean isFacebookLoginEnabled() {
        return false;
    }

    public void startFacebookLogin() {
        Debug.v("Facebook sign in is not available");
    }

    /**
     * {@code POST user/session}
     */
    public void signIn(@Nullable String email, @Nullable String password, @Nullable String facebookAuthToken, @Nullable String adminLoginToken) {
        // Any of the credentials may be null and all are passed into the body as given; a success
        // finishes with RESULT_OK.
        send(NetworkClient.Method.POST, "user/session", new UserLogin(email, password, facebookAuthToken, adminLoginToken), null, true, RESULT_OK, 0);
    }

    /**
     * {@code POST user}
     */
    public void signUp(@NonNull String firstName, @NonNull String email, @NonNull String password) {
        // Registration is handled as a sign in, but it ends with RESULT_SIGNED_UP.
        send(NetworkClient.Method.POST, "user", new UserRegistration(firstName, email, password), null, true, RESULT_SIGNED_UP, 0);
    }

    /**
     * {@code POST user/password} without credentials: the api emails the reset instructions.
     */
    public void resetPassword(@NonNull String email) {
        // No user is attached and no result is set; on success the confirmation is shown and the
        // screen goes back.
        send(NetworkClient.Method.POST, "user/password", new UserPasswordReset(email), null, false, 0, R.string.activities_password_reset_sent);
    }

    /**
     * {@code PUT user/password} with the reset token the user holds (see UserUtils.changePassword).
     */
    public void updatePassword(@NonNull String password) {
        // The reset token is read from the stored active user; with no user, both the token and
        // the attached user are null.
        UserAsset userAsset = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        String resetPasswordToken = userAsset != null ? userAsset.getResetPasswordToken() : null;
        send(NetworkClient.Method.PUT, "user/password", new UserPasswordReset(resetPasswordToken, password), userAsset, false, 0, R.string.activities_password_updated);
    }

    /**
     * A user in the answer becomes the active user. Then a sign in finishes with the result code,
     * anything else shows the message and goes back.
     */
    private void send(@NonNull NetworkClient.Method method, @NonNull String path, @NonNull BaseSerializer body,
                      @Nullable UserAsset userAsset, boolean signIn, int resultCode, int messageResId) {
        // The post-execute task stores the user with the application context, not with the
        // activity.
        Context context = getApplicationContext();
        new NetworkClient.Builder(this)
                .setMethod(method)
                .setUrl(API_URL + path)
                .setRequestBody(body.toString())
                .setUserAsset(userAsset)
                .setPostExecuteTask(new NetworkClient.PostExecuteTask() {
                    @Override
                    public void failed(Response response) {
                        try {
                            // Takes the message field from a JSON error body; any parse failure is
                            // only logged, and response.message keeps its prior value, so the
                            // callback may fall back to a generic text.
                            response.message = JsonParser.parseString(response.content).getAsJsonObject().get("message").getAsString();
                        } catch (Exception e) {
                            Debug.v(e);
                        }
                    }

                    @Override
                    public void success(Response response) {
                        // An empty body or a user with id 0 is not stored, and this applies to
                        // every request, not only to sign in.
                        UserAsset responseUserAsset = TextUtils.isEmpty(response.content) ? null : AssetFactory.createAssetFromResponse(UserAsset.class, response.content);
                        if (responseUserAsset != null && responseUserAsset.getId() != 0) {
                            AssetHelper.saveUser(context, responseUserAsset);
                            UserHelper.setActiveUser(context, responseUserAsset.getId());
                            // The content sync and the state download start only for sign in and
                            // sign up.
                            if (signIn) {
                                SyncUtils.syncContent();
                                SyncUtils.downloadStates(context, responseUserAsset);
                            }
                        }
                    }
                })
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void failed(Response response) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                        // The buttons are enabled again so the user can retry.
                        if (fragment instanceof BaseUserAccountFragment) {
                            ((BaseUserAccountFragment) fragment).enableAllButtons(true);
                        }
                        // The api's message is preferred; otherwise status 999 shows the offline
                        // text, and any other status shows the generic failure.
                        String message = !TextUtils.isEmpty(response.message) ? response.message
                                : getString(response.status == 999 ? R.string.offline_message : R.string.activities_request_failed);
                        Snackbar.make(getCoordinatorLayout(), message, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void success(Response response) {
                        // For requests that are not a sign in, resultCode is unused and
                        // messageResId names the confirmation to show.
                        if (signIn) {
                            setResult(resultCode);
                            finish();
                        } else {
                            Snackbar.make(getCoordinatorLayout(), messageResId, Snackbar.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    }
                })
                .buildAndExecute();
    }
}
