/*
 * Shared base for library lists that show a header row followed by tagged topics and attachments,
 * sortable A to Z or Z to A. The sort choice lives in mSelectedSortType and is applied by reading
 * the list in reverse, not by reordering it, so subclasses fetch items through
 * getTaggableAtPosition. onSortButtonClicked shows a radio-button dialog, stores the choice,
 * redraws the asset rows and logs an analytics event. startAsset opens the tapped topic or
 * attachment and logs a viewed event. The context must be a BaseActivity, because the constructor
 * takes its fragment manager.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.LibraryFilterDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids for subclasses: one for the header row and one for asset rows.
     */
    static final int ITEM_TYPE_HEADER = 0;
    static final int ITEM_TYPE_ASSET = 1;

    final Context         mContext;
    final FragmentManager mFragmentManager;
    final LayoutInflater  mLayoutInflater;

    int    mPlaceHolderImagePadding;
    /**
     * Starts as A - Z, which is the first option in the sort dialog.
     */
    String mSelectedSortType = SortType.A_Z;

    /**
     * Option order for the dialog. The index picked there is looked up in this list, so 0 means A
     * - Z and 1 means Z - A.
     */
    private static final ArrayList<String> sSortOptions = new ArrayList<String>() {{
        add(SortType.A_Z);
        add(SortType.Z_A);
    }};

    BaseLibraryAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Any context that is not a BaseActivity throws ClassCastException here.
        mFragmentManager = ((BaseActivity) context).getSupportFragmentManager();
    }

    Taggable getTaggableAtPosition(@NonNull ArrayList<Taggable> taggables, int position) {
        // Z - A mirrors the index instead of sorting. With 5 items, position 0 reads index 4 and
        // position 4 reads index 0, so the list's own order is what appears as A - Z.
        return taggables.get(SortType.Z_A.equals(mSelectedSortType)
                ? taggables.size() - position - 1
                : position);
    }

    void onSortButtonClicked() {

        String title = mContext.getString(R.string.sort_by);

        // Get dialog items, pre-select item.
        LibraryFilterDialogFragment dialogFragment = LibraryFilterDialogFragment
                .newInstance("radio_button", title,
                        sSortOptions, sSortOptions.indexOf(mSelectedSortType));

        // A null option leaves the sort, the rows and analytics untouched.
        dialogFragment.setOnDismissListener((option) -> {

            // Get selected option.
            if (option != null) {
                try {
                    // Text that is not a number, or an index outside sSortOptions, throws and is
                    // caught, which falls back to A - Z.
                    int which = Integer.parseInt(option);
                    mSelectedSortType = sSortOptions.get(which);
                } catch (Exception e) {
                    mSelectedSortType = SortType.A_Z;
                }

                // Position 0 is the header and is left alone; for example, 11 items redraw
                // positions 1 to 10.
                notifyItemRangeChanged(1, getItemCount() - 1);

                // Send sort selected event to Analytics.
                HashMap<String, String> eventProperties = new HashMap<>();
                // Each sort type maps to an ascending or a descending value for the event's
                // type-of-sort property.
                switch (mSelectedSortType) {
                    case SortType.A_Z:
                        eventProperties.put(mContext.getString(R.string.property_type_of_sort), mContext.getString(R.string.value_asc));
                        break;
                    case SortType.Z_A:
                        eventProperties.put(mContext.getString(R.string.property_type_of_sort), mContext.getString(R.string.value_desc));
                        break;
                }

                Analytics.getInstance().trackEvent(R.string.event_used_library_sort_function, eventProperties);
            }
        });

        dialogFragment.show(mFragmentManager, LibraryFilterDialogFragment.class.getSimpleName());
    }

    void startAsset(@NonNull ArrayList<Taggable> taggables, int position, @NonNull TagAsset currentParentTag, @NonNull TagAsset currentChildTag, @NonNull String location) {

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(mContext.getString(R.string.property_parent_tag), currentParentTag.getName());
        eventProperties.put(mContext.getString(R.string.property_child_tag), currentChildTag.getName());
        eventProperties.put(mContext.getString(R.string.property_asset_location), location);

        // Uses the same sort-aware lookup as the displayed rows, so the tapped position opens the
        // item shown there.
        Taggable taggable = getTaggableAtPosition(taggables, position);

        // A type other than Topic or Attachment opens nothing, but the viewed event is still sent
        // with the tag and location properties.
        switch (taggable.getType()) {
            case "Topic":

                TopicAsset topic = (TopicAsset) taggable;

                eventProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(topic.getId()));
                eventProperties.put(mContext.getString(R.string.property_asset_title), topic.getTitle());
                eventProperties.put(mContext.getString(R.string.property_asset_type), topic.getType());

                // Builds a navigation item that points at this topic, so the fragment factory can
                // open it like any other destination.
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("topic");
                navigationItemAsset.setResourceId(topic.getId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                break;

            case "Attachment":

                AttachmentAsset attachment = (AttachmentAsset) taggable;

                eventProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(attachment.getId()));
                eventProperties.put(mContext.getString(R.string.property_asset_title), attachment.getName());

                // The asset type property stays unset for an attachment that matches none of the
                // four media types.
                if (MediaHelper.isMediaTypeAudio(attachment.getContentContentType())) {
                    eventProperties.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_audio));
                } else if (MediaHelper.isMediaTypeVideo(attachment.getContentContentType())) {
                    eventProperties.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_video));
                } else if (MediaHelper.isMediaTypeImage(attachment.getContentContentType())) {
                    eventProperties.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_image));
                } else if (MediaHelper.isMediaTypeHumankit(attachment.getContentContentType())) {
                    eventProperties.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_3D_anatomy));
                }

                // Passes null for the other attachments, where AttachmentsAdapter passes the owned
                // audio and video list.
                MediaHelper.startMediaAttachments(mContext, attachment, null);
                break;
        }

        Analytics.getInstance().trackEvent(R.string.event_viewed_library_asset, eventProperties);
    }

    /**
     * The two values are also the labels listed in the sort dialog, because sSortOptions holds
     * these strings.
     */
    @StringDef({SortType.A_Z, SortType.Z_A})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {

        String A_Z = "A - Z";
        String Z_A = "Z - A";
    }
}
