/*
 * Shares app and flashcard links through the system share sheet and records which app the user
 * picked. checkHomeShareMessage decides whether to show the home share dialog. It uses remote JSON
 * config, a per-user "already shared" preference and the user's last-shown timestamp. Each share
 * path builds a link carrying an "sc" query parameter and passes its text to
 * startShareChooserIntent. startShareChooserIntent attaches the analytics properties to a
 * broadcast PendingIntent. When the chooser reports the chosen app, onShareCompleted reads those
 * properties back and tracks the event.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.HomeShareData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ShareHelper {

    public static final String ACTION_SHARE = "com.qualadex.nursing.action_share";
    /**
     * Extra key under which startShareChooserIntent stores the analytics map and onShareCompleted
     * reads it back, so both must keep using this constant.
     */
    private static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";
    /**
     * Prefix for a per-user boolean preference; the user id is appended, so each account keeps its
     * own "already shared" flag.
     */
    private static final String PREFS_HOME_SHARED_APP = "prefs_home_shared_app_";

    /**
     * Adds the flashcard id after the "sc" parameter, so flashcard 42 yields a link ending in
     * "sc=<sc>&fid=42".
     */
    private static Uri buildFlashcardShareUri(@NonNull String url,
                                              @NonNull String sc,
                                              int flashcardId) {

        return buildShareUri(url, sc)
                .buildUpon()
                .appendQueryParameter("fid", String.valueOf(flashcardId))
                .build();
    }

    /**
     * Parses the configured URL and appends the "sc" value as a query parameter; any query
     * parameters already in the URL are kept.
     */
    private static Uri buildShareUri(@NonNull String url,
                                     @NonNull String sc) {

        return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("sc", sc)
                .build();
    }

    /**
     * The checks run from cheapest to most specific: active user, shared flag, remote config, then
     * timing. The first failing check returns without showing anything.
     */
    public static void checkHomeShareMessage(@NonNull Activity activity) {

        // Don't show share message if there is no active user.
        UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
        if (user == null) {
            return;
        }

        // Don't show share message if we've already shared for the current logged in user.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(PREFS_HOME_SHARED_APP + user.getId(), false)) {
            return;
        }

        // Don't show share message if the remote config isn't being sent.
        HomeShareData data = getHomeShareData(activity);
        if (data == null) {
            return;
        }

        // A stored value of zero means the message has never been shown. The first showing then
        // waits until the free purchase receipt is older than message_delay days.
        if (user.getLastShownShareMessage() == 0) {
            PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrderFree(activity.getContentResolver());

            // The 24L literal makes the day-to-millisecond product long arithmetic, so large day
            // counts do not overflow int. For example, a delay of 3 gives 259,200,000 ms. The
            // purchase time is compared directly against the current time in milliseconds.
            if (purchaseOrder != null &&
                    purchaseOrder.getPurchaseReceipt() != null &&
                    System.currentTimeMillis() - purchaseOrder.getPurchaseReceipt().getPurchasedAt() > data.message_delay * 24L * 60 * 60 * 1000) {
                showHomeShareMessage(activity, data, user);
            }
        }

        else if (System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(user.getLastShownShareMessage()) > data.message_interval * 24L * 60 * 60 * 1000) {
            showHomeShareMessage(activity, data, user);
        }
    }

    @Nullable
    public static FlashcardShareData getFlashcardShareData(@NonNull Context context) {

        // The config is a JSON string held as a product variable; a missing variable falls back to
        // null and the method returns null.
        String value = AssetHelper.loadProductVar(context,
                context.getString(R.string.flashcard_share_message),
                null);

        if (!TextUtils.isEmpty(value)) {

            FlashcardShareData remote = new Gson().fromJson(value, FlashcardShareData.class);

            if (remote == null ||
                    !TextUtils.isEmpty(remote.message_text) ||
                    !TextUtils.isEmpty(remote.url) ||
                    !TextUtils.isEmpty(remote.sc)) {
                return remote;
            }
        }

        return null;
    }

    @Nullable
    private static HomeShareData getHomeShareData(@NonNull Context context) {

        // Reads the home share config the same way as the flashcard config, as JSON parsed with
        // Gson into HomeShareData.
        String value = AssetHelper.loadProductVar(context,
                context.getString(R.string.home_share_message),
                null);

        if (!TextUtils.isEmpty(value)) {

            HomeShareData remote = new Gson().fromJson(value, HomeShareData.class);

            if (remote == null ||
                    !TextUtils.isEmpty(remote.title) ||
                    !TextUtils.isEmpty(remote.text) ||
                    !TextUtils.isEmpty(remote.button_text) ||
                    !TextUtils.isEmpty(remote.message_text) ||
                    !TextUtils.isEmpty(remote.url) ||
                    !TextUtils.isEmpty(remote.sc)) {
                return remote;
            }
        }

        return null;
    }

    /**
     * Handles the broadcast sent when the user picks a target in the share chooser. It merges the
     * stored analytics properties with the chosen package name.
     */
    public static void onShareCompleted(@NonNull Context context,
                                        @NonNull Intent intent) {

        HashMap<String, String> properties = null;
        String selectedPackageName = null;

        Bundle extras = intent.getExtras();

        if (extras != null) {
            properties = (HashMap<String, String>) extras.getSerializable(KEY_ANALYTICS_PROPERTIES);

            // The system chooser puts the picked component into the broadcast's extras. If it is
            // absent, the share method property is recorded as null.
            ComponentName componentName = (ComponentName) extras.get(Intent.EXTRA_CHOSEN_COMPONENT);
            if (componentName != null) {
                selectedPackageName = componentName.getPackageName();
            }
        }

        // Without stored properties, a fresh map still lets the event be tracked with only the
        // share method.
        if (properties == null) {
            properties = new HashMap<>();
        }

        properties.put(context.getString(R.string.property_share_method), selectedPackageName);

        Analytics.getInstance().trackEvent(R.string.event_shared_asset, properties);
    }

    public static void shareFlashcard(@NonNull Activity activity,
                                      @NonNull FlashcardShareData data,
                                      int flashcardId,
                                      @NonNull HashMap<String, String> analytics) {

        Uri shareLink = buildFlashcardShareUri(data.url, data.sc, flashcardId);
        String shareTitle = activity.getString(R.string.share_flashcard);
        // The flashcard message joins text and link with ": ". The home message uses ":" and the
        // social-proof message uses " : ".
        String shareMessage = data.message_text + ": " + shareLink.toString();

        startShareChooserIntent(activity, shareMessage, shareTitle, analytics);
    }

    private static void showHomeShareMessage(@NonNull Activity activity,
                                             @NonNull HomeShareData data,
                                             @NonNull UserAsset user) {

        // The attachment is optional; without it the dialog shows no icon.
        final AttachmentAsset attachment = AssetHelper.loadAttachment(activity, data.attachment_id);

        new CustomDialogFragment.Builder(activity)
                .setIconUrl(attachment != null ? Utils.getImagePreviewUrl(activity, attachment, 1) : null)
                .setIconSize(R.dimen.dialog_icon_size_large)
                .setTitle(data.title)
                .setTitleSize(R.dimen.dialog_title_size_large)
                .setSubTitle(data.text)
                .setPositiveButton(data.button_text, (dialog, which) -> {

                    // Create the share intent.
                    Uri shareLink = buildShareUri(data.url, data.sc);
                    String shareTitle = activity.getString(R.string.share_this_app);
                    String shareMessage = data.message_text + ":" + shareLink.toString();

                    // The source property lets the completion event tell this home prompt apart
                    // from the social-proof prompt.
                    HashMap<String,String> analyticsProperties = new HashMap<>();
                    analyticsProperties.put(activity.getString(R.string.property_source), activity.getString(R.string.value_refer_message));

                    startShareChooserIntent(activity, shareMessage, shareTitle, analyticsProperties);

                    // Make sure we never do this again.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

                    // The shared flag is set as soon as the chooser is started, whether or not the
                    // user completes a share. This stops checkHomeShareMessage from showing the
                    // prompt again for this user.
                    prefs.edit()
                            .putBoolean(PREFS_HOME_SHARED_APP + user.getId(), true)
                            .apply();
                })
                .setNeutralButton(R.string.not_right_now, (dialog, which) -> dialog.dismiss())
                .create()
                .show();

        // Update the last time we showed the user the share message.
        user.setLastShownShareMessage(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        // The timestamp is saved in seconds whenever the dialog is shown, even if the user
        // dismisses it. This starts the message_interval wait again.
        AssetHelper.saveUser(activity, user);
    }

    /**
     * Unlike the home message, this dialog has no per-user flag or timing check. It is shown every
     * time this method is called.
     */
    public static void showSocialProofShareMessage(@NonNull Activity activity, @NonNull WidgetSocialProofConfig socialProofConfig) {

        new CustomDialogFragment.Builder(activity)
                .setTitle(socialProofConfig.social_proof_share_title)
                .setTitleSize(R.dimen.dialog_title_size_large)
                .setPositiveButton(socialProofConfig.social_proof_share_text, (dialog, which) -> {

                    HashMap<String,String> analyticsProperties = new HashMap<>();
                    analyticsProperties.put(activity.getString(R.string.property_source), activity.getString(R.string.value_social_proof));

                    Uri shareLink = buildShareUri(socialProofConfig.social_proof_share_url, socialProofConfig.social_proof_share_sc);
                    String shareMessage = socialProofConfig.social_proof_share_description + " : " + shareLink.toString();
                    String shareTitle = activity.getString(R.string.share_this_app);

                    startShareChooserIntent(activity, shareMessage, shareTitle, analyticsProperties);
                })
                .setNeutralButton(R.string.not_right_now, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private static void startShareChooserIntent(@NonNull Activity activity,
                                                @NonNull String shareMessage,
                                                @NonNull String shareTitle,
                                                @NonNull HashMap<String, String> analyticsProperties) {

        // Plain-text send intent carrying the message; the chooser wraps it below.
        final Intent sendIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(shareMessage)
                .getIntent();

        // Create a PendingIntent that we can use as a broadcast to get the user's
        // selection in the chooser intent below. We will handle the analytics in
        // the BroadcastReceiver.
        Intent broadcastIntent = new Intent(activity, AppReceiver.class);
        broadcastIntent.setAction(ACTION_SHARE);
        broadcastIntent.putExtra(KEY_ANALYTICS_PROPERTIES, analyticsProperties);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share and
        // overwrites its extras. The broadcast therefore carries the analytics map from the latest
        // call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Launch the chooser intent.
        final Intent chooserIntent = Intent.createChooser(sendIntent, shareTitle, pendingIntent.getIntentSender());
        // The chooser is launched only if at least one activity can handle the plain-text send
        // intent. Otherwise the method returns without showing anything.
        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooserIntent);
        }
    }
}
