/*
 * Shows one attachment at a time from a list passed in the navigation item's extras, with a player
 * above the description when the attachment is audio or video. The current index is the shared
 * state: it survives recreation, and changing it reloads that attachment's vote and content source
 * from the database and restarts a loader for its views. Child fragments read everything through
 * the host methods and are told of each change (index, vote, views, finish) by a pass over the
 * attached fragments that implement the child interface. Saving a vote stores it, refreshes the
 * children and records an analytics event.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.AssetDescriptionFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.loader.AssetViewLoader;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays a list of attachments ({@code key_attachments}, from {@code key_index}) and describes the
 * current one: its vote, source and views.
 */
public class AssetDescriptionActivity extends BaseActivity implements AssetDescriptionHostNotifications,
        LoaderManager.LoaderCallbacks<AssetViewAsset> {

    /**
     * The asset type and rating kind used both when a vote is loaded and when it is saved; the
     * type also goes to the view loader and to analytics.
     */
    private static final String TYPE_ATTACHMENT = "Attachment";
    private static final String RATING_TYPE = "updown";

    private ArrayList<AttachmentAsset> mAttachments;
    private int mIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_asset_description;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        mAttachments = extraBundle.getParcelableArrayList("key_attachments");
        // A saved index wins over the extra, so recreation keeps the attachment the user moved to:
        // opened at 0, moved to 2, rotated, and 2 is shown again.
        mIndex = savedInstanceState != null ? savedInstanceState.getInt("key_index") : extraBundle.getInt("key_index");
        loadCurrentAssetDetails();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_index", mIndex);
    }

    @Override
    protected void showNavigationItem(@NonNull NavigationItemAsset navigationItemAsset) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The player container is filled only for audio or video; any other attachment gets just
        // the description fragment.
        if (MediaHelper.isAttachmentMediaTypeAudioVideo(getCurrentAsset())) {
            transaction.replace(R.id.player_container, PlayerFragment.newInstance(navigationItemAsset));
        }
        transaction.replace(R.id.container, AssetDescriptionFragment.newInstance(navigationItemAsset)).commit();
    }

    /**
     * The vote and source come from the database, the views from the api.
     */
    private void loadCurrentAssetDetails() {
        AttachmentAsset attachmentAsset = getCurrentAsset();
        attachmentAsset.setRatingState(AssetHelper.loadRatingStateForAssetId(getContentResolver(), attachmentAsset.getId(), TYPE_ATTACHMENT, RATING_TYPE));
        attachmentAsset.setContentSourceAsset(AssetHelper.loadContentSource(this, attachmentAsset.getContentSourceId()));
        // Restarting rather than initialising makes onCreateLoader build a new loader with the
        // current attachment's id, so each index change fetches that attachment's views; forceLoad
        // starts the fetch.
        LoaderManager.getInstance(this).restartLoader(0, null, this).forceLoad();
    }

    private void notifyChildren(@NonNull ChildNotification notification) {
        // Only fragments that implement the child interface are told; any other fragment attached
        // here is skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AssetDescriptionChildNotifications) {
                notification.notify((AssetDescriptionChildNotifications) fragment);
            }
        }
    }

    private interface ChildNotification {
        void notify(@NonNull AssetDescriptionChildNotifications child);
    }

    /* AssetDescriptionHostNotifications */

    @Override
    public ArrayList<AttachmentAsset> getAllAssets() {
        return mAttachments;
    }

    @Override
    public AttachmentAsset getCurrentAsset() {
        // mIndex must lie within mAttachments, or get throws.
        return mAttachments.get(mIndex);
    }

    @Override
    public int getCurrentIndex() {
        return mIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        mIndex = index;
        // Details are loaded before the children are told, so they read the new attachment's vote
        // and source; its views arrive later through onLoadFinished.
        loadCurrentAssetDetails();
        notifyChildren(AssetDescriptionChildNotifications::indexUpdated);
    }

    @Override
    public void onFinished() {
        notifyChildren(AssetDescriptionChildNotifications::notifyFinish);
    }

    @Override
    public void requestOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void saveRating(@Nullable Integer rating, @StringRes int ratingType) {
        AttachmentAsset attachmentAsset = getCurrentAsset();
        // The state that the save returns is put on the asset before the children are told to
        // refresh.
        attachmentAsset.setRatingState(AssetHelper.saveRatingState(this, attachmentAsset.getId(), TYPE_ATTACHMENT, RATING_TYPE, rating));
        notifyChildren(AssetDescriptionChildNotifications::ratingUpdated);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_asset_id), String.valueOf(attachmentAsset.getId()));
        properties.put(getString(R.string.property_asset_title), attachmentAsset.getDisplayTitle());
        properties.put(getString(R.string.property_asset_type), TYPE_ATTACHMENT);
        properties.put(getString(R.string.property_rated), getString(ratingType));
        // A null rating is tracked as a removed rating, any other value as a rating.
        Analytics.getInstance().trackEvent(rating == null ? R.string.event_removed_asset_rating : R.string.event_rated_asset, properties);
    }

    /* LoaderCallbacks */

    @NonNull
    @Override
    public Loader<AssetViewAsset> onCreateLoader(int id, @Nullable Bundle args) {
        return new AssetViewLoader(this, getCurrentAsset().getId(), TYPE_ATTACHMENT);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<AssetViewAsset> loader, AssetViewAsset data) {
        // The views go on whichever attachment is current when the load finishes.
        getCurrentAsset().setAssetViewAsset(data);
        notifyChildren(AssetDescriptionChildNotifications::assetViewsUpdated);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<AssetViewAsset> loader) {
    }
}
