/*
 * Fills a FlexboxLayout with buttons for the asset associations that match a given context.
 * setAssociations clears the layout, keeps associables whose context matches case-insensitively
 * and whose display type is null or "button_after", and sorts them by their order value. HumanKit
 * attachments get a thumbnail button, and only when HKHelper reports HumanKit available; it
 * carries a lock overlay when the attachment id is not among the purchased ids. Every other
 * associable gets a plain button that opens the association. Clicks run the default action first
 * and then notify the optional listener, and the layout hides itself when it ends up with no
 * children.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    public AssetAssociationFlexboxLayout(Context context) {
        super(context);
        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Debug.v();
    }

    /**
     * Clear & set the {@link AssetAssociationFlexboxLayout} with new data.
     *
     * @param assetAssociables list of {@link AssetAssociable}.
     * @param assetAContext context to view asset associations for (ie. content, answer, etc.)
     */
    public void setAssociations(@NonNull ArrayList<AssetAssociable> assetAssociables, @NonNull String assetAContext, int assetAId, @Nullable AssetAssociableClickedListener assetAssociableClickedListener) {
        Debug.v();

        // Clears earlier views so that a repeated call replaces the buttons instead of adding to
        // them.
        removeAllViews();

        // Filter down to the supported display types & order
        ArrayList<AssetAssociable> filteredAssetAssociations = new ArrayList<>();
        for (AssetAssociable assetAssociable : assetAssociables) {
            // The context is compared ignoring case, so "Answer" matches "answer"; an associable
            // whose context is null fails equalsIgnoreCase and is skipped.
            if (! assetAContext.equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext())) {
                continue;
            }

            final String assetAssociationDisplayType = assetAssociable.getAssetAssociationDisplayType();
            // Listing null among the accepted values makes an association with no display type
            // count as a button, like "button_after"; any other display type is dropped here.
            if (StringUtils.equalsAnyIgnoreCase(assetAssociationDisplayType, null, "button_after")) {
                filteredAssetAssociations.add(assetAssociable);
            }
        }
        // Collections.sort is stable, so associables with equal order keep their input sequence.
        // For orders 2, 0, 2 the result is 0 followed by the two 2s in their original order.
        Collections.sort(filteredAssetAssociations, (assetAssociable1, assetAssociable2) -> {
            int assetAssociation1Order = assetAssociable1.getAssetAssociationOrder();
            int assetAssociation2Order = assetAssociable2.getAssetAssociationOrder();
            return Integer.compare(assetAssociation1Order, assetAssociation2Order);
        });

        // Add each AssetAssociable view to layout
        for (AssetAssociable assetAssociable : filteredAssetAssociations) {
            Debug.v("assetAssociable: %s", assetAssociable);

            // HumanKit assets handled differently
            if (assetAssociable instanceof AttachmentAsset && MediaHelper.isMediaTypeHumankit(((AttachmentAsset) assetAssociable).getContentContentType())) {
                // Save reference to attachment
                final AttachmentAsset humankitAttachment = ((AttachmentAsset) assetAssociable);
                Debug.v("humankitAttachment: %s", assetAssociable);

                // When HumanKit is unavailable this associable adds no view at all, and it does
                // not fall back to the plain-button branch.
                if (HKHelper.getInstance().isHKAvailable()) {
                    // Inflate our HumanKit attachment button view
                    View customView = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_humankit, this, false);

                    // Setup button
                    View holderImage = customView.findViewById(R.id.image_preview_holder);
                    // The preview holder is made visible here in code rather than relying on the
                    // inflated layout.
                    holderImage.setVisibility(VISIBLE);
                    // Opens the attachment's media first and then notifies the listener, if one
                    // was given, with the same associable.
                    holderImage.setOnClickListener(view -> {
                        MediaHelper.startMediaAttachments(getContext(), humankitAttachment, null);

                        if (assetAssociableClickedListener != null) {
                            assetAssociableClickedListener.onAssetAssociableClicked(assetAssociable);
                        }
                    });

                    // Setup button text
                    TextView buttonText = holderImage.findViewById(R.id.button_interact);
                    buttonText.setText(assetAssociable.getAssetAssociationButtonText());

                    // Use model thumbnail image for preview
                    String modelAssetUrl = humankitAttachment.getContentMetaAsHumankit().getContentThumbnailUrl();
                    ImageView holderImageThumb = holderImage.findViewById(R.id.image);
                    // The local placeholder is set first, so the thumbnail shows something even
                    // when the URL is empty and Picasso is never called.
                    holderImageThumb.setImageResource(R.drawable.media_humankit_thumb);
                    // TextUtils.isEmpty is true for both null and "", so only a non-empty
                    // thumbnail URL is loaded.
                    if (!TextUtils.isEmpty(modelAssetUrl)) {
                        Picasso.get().load(modelAssetUrl).placeholder(R.drawable.media_humankit_thumb).into(holderImageThumb);
                    }

                    // The model counts as locked whenever the attachment id is not in the
                    // purchased attachment ids; a purchased id leaves the overlay hidden.
                    final boolean modelLocked = !PurchaseOrderHelper.getInstance(getContext()).getPurchaseData().purchasedAttachmentsIds.contains(humankitAttachment.getId());
                    Debug.v("locked: %b", modelLocked);
                    if (modelLocked) {
                        View lockOverlay = customView.findViewById(R.id.humankit_overlay_lock);
                        lockOverlay.setVisibility(VISIBLE);
                        // Title
                        TextView titleTextView = lockOverlay.findViewById(R.id.card_overlay_lock_title);
                        titleTextView.setText(R.string.model_locked);
                        // Message
                        TextView messageTextView = lockOverlay.findViewById(R.id.card_overlay_lock_message);
                        messageTextView.setText(R.string.access_models_when_you_purchase_subscription_access);
                        // Button Text
                        Button upgradeButton = lockOverlay.findViewById(R.id.card_overlay_lock_button);
                        long trialPeriod = App.getInstance(getContext()).getSubscriptionTrialPeriod();
                        // Any positive trial period selects the "start trial" text; a period of 0
                        // or less selects "subscribe now".
                        upgradeButton.setText(trialPeriod > 0 ? R.string.start_trial_now : R.string.subscribe_now);
                        upgradeButton.setOnClickListener(view -> {
                            // Opens the upgrade screen, tagged with the locked-HumanKit source
                            // string and the asset id as a string.
                            FragmentFactory.showUpgradeScreen(getContext(), getContext().getString(R.string.property_upgrade_screen_source_locked_humankit), String.valueOf(assetAssociable.getAssetId()));
                        });
                        upgradeButton.setContentDescription(getContext().getString(R.string.property_upgrade_screen_source_locked_humankit));
                    }

                    // Add to layout
                    addView(customView);
                }
            } else {
                // Handle audio/video attachment cases
                if (assetAssociable instanceof AttachmentAsset && MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset) assetAssociable)) {
                    // Before the button is built, the associating asset's id (assetAId) and the
                    // asset-association resource type are written into the map returned by
                    // getSourceProperties.
                    AttachmentAsset mediaAttachment = (AttachmentAsset) assetAssociable;
                    HashMap<String, String> sourceProperties = mediaAttachment.getSourceProperties();
                    sourceProperties.put(getContext().getString(R.string.property_av_resource_id), String.valueOf(assetAId));
                    sourceProperties.put(getContext().getString(R.string.property_av_resource_type), getContext().getString(R.string.value_asset_association));
                }

                // Inflate our asset association button view
                View view = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_button, this, false);

                // Button
                Button button = view.findViewById(R.id.button);
                button.setText(assetAssociable.getAssetAssociationButtonText());
                button.setOnClickListener((v) -> {
                    // Opens the association through Utils first, then notifies the listener if one
                    // was given.
                    Utils.openAssetAssociation(getContext(), assetAssociable);

                    if (assetAssociableClickedListener != null) {
                        assetAssociableClickedListener.onAssetAssociableClicked(assetAssociable);
                    }
                });

                // Add to layout
                addView(view);
            }
        }

        // Hide layout if no buttons displayed
        setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Callback that runs after the default click action of any button this layout creates.
     */
    public interface AssetAssociableClickedListener {
        void onAssetAssociableClicked(AssetAssociable assetAssociable);
    }
}
