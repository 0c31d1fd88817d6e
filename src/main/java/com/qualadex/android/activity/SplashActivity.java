package com.qualadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.SailthruHelper;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SplashActivityLoader;
import com.qualadex.android.model.UserAsset;

/**
 * The launcher: prepares the app ({@link SplashActivityLoader}), then opens the account screens
 * for a user who is not signed in (sign in again after an expired session or an admin login link,
 * welcome otherwise) and the home screen for one who is. Push taps, deep links and shortcuts
 * reach the home screen through the intent.
 */
public class SplashActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * One loader serves the whole screen. It is destroyed while the account screens are open and
     * restarted when they return.
     */
    private static final int LOADER_SPLASH = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the app makes itself (a reset, signing in again) and links are not launches.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            Analytics.getInstance().countLaunch();
        }
        // The loader is gone while the account screens are open.
        if (savedInstanceState == null || LoaderManager.getInstance(this).getLoader(LOADER_SPLASH) != null) {
            LoaderManager.getInstance(this).initLoader(LOADER_SPLASH, getLoaderArgs(), this);
        }
    }

    /**
     * The intent's extras; a push tap skips the start up sync.
     */
    @NonNull
    private Bundle getLoaderArgs() {
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        // A push tap is recognised by this extra.
        if (getIntent().hasExtra("com.sailthru.mobile.sdk.MESSAGE_ID")) {
            args.putBoolean(SailthruHelper.ARGS_SAILTHRU_NOTIFICATION, true);
        }
        return args;
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults splashLoaderResults) {
        Debug.v(splashLoaderResults);
        // Without results the splash stays as it is.
        if (splashLoaderResults == null) {
            return;
        }
        UserAsset userAsset = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
        // An admin login link always opens the account screens, even for a signed-in user.
        if (userAsset == null || TextUtils.isEmpty(userAsset.getAuthenticationToken()) || Utils.isAdminLoginDeeplinkUri(getIntent().getData())) {
            // Destroyed so a recreated activity does not start it again while the account screens
            // are open.
            LoaderManager.getInstance(this).destroyLoader(LOADER_SPLASH);
            // 105 welcome, 100 sign in.
            int action = userAsset == null ? 105 : getIntent().getIntExtra("user_action", 100);
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null, action);
        } else {
            FragmentFactory.startHomeActivity(this, getIntent(), splashLoaderResults);
            // Finished so back from home does not return to the splash.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RequestCode.REQUEST_USER_ACCOUNT) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            // Leaving the account screens without signing in closes the app.
            finish();
            return;
        }
        // Signed in: prepare again for the user, then go home.
        if (Utils.isAdminLoginDeeplinkUri(getIntent().getData())) {
            // Cleared so that the next onLoadFinished goes home instead of back to the account
            // screens.
            getIntent().setData(null);
        }
        Bundle args = getLoaderArgs();
        // The loader receives the account screens' result code, for example RESULT_SIGNED_UP.
        args.putInt(getString(R.string.property_result_code), resultCode);
        LoaderManager.getInstance(this).restartLoader(LOADER_SPLASH, args, this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
    }
}
