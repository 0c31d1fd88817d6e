/*
 * Shows upgrade modal slides, each with an optional image and two text lines. The constructor
 * builds the slide list once. It looks up the active user's classification, reads a product
 * variable holding a JSON object keyed by classification id, and parses that key's array into
 * slides sorted by their order field. When any step yields nothing, one built-in slide with the
 * default image and stock text replaces the list, so the list is never empty after construction.
 * Each holder then binds itself from the shared list by its adapter position.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.UserAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.ModalSlideHolder> {

    class ModalSlideHolder extends RecyclerView.ViewHolder implements ViewHolderBinder{

        ImageView attachmentImage;
        TextView line1;
        TextView line2;

        ModalSlideHolder(View view){
            super(view);
            attachmentImage = (ImageView) view.findViewById(R.id.attachment_image);
            line1 = (TextView) view.findViewById(R.id.line1);
            line2 = (TextView) view.findViewById(R.id.line2);
        }

        @Override
        public void bind(){
            // Reads the slide through the holder's current adapter position, not a position passed
            // in by the adapter.
            PreferredPoModalSlide slide = mPreferredPoModalSlides.get(getAdapterPosition());

            //Show image
            Picasso.get().cancelRequest(attachmentImage);
            // Holders are recycled, so a pending Picasso load for an earlier slide is cancelled
            // and the old image cleared before this slide's image is chosen. If neither a URL nor
            // the default image applies, the view stays empty.
            attachmentImage.setImageDrawable(null);
            AttachmentAsset attachment = AssetHelper.loadAttachment(mContext, slide.attachment_id);

            String url = null;
            if(attachment != null){
                url = Utils.getImagePreviewUrl(mContext, attachment, 1);
            }

            // A non-empty URL is only computed from a non-null attachment, so the getId call below
            // never meets a null attachment.
            if(!TextUtils.isEmpty(url)){
                // Load attachment from server
                Picasso.get()
                    .load(url)
                    .into(attachmentImage);
                attachmentImage.setContentDescription("Attachment Id: " + attachment.getId());
            }
            else if(slide.showDefaultImage) {
                // Show default image.
                attachmentImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mastery_preferred_upgrade));
                attachmentImage.setContentDescription("Default Image");
            }

            line1.setText(slide.line1);
            line2.setText(slide.line2);
        }
    }

    private Context mContext;
    /**
     * Starts as an empty list. A skipped or failed parse leaves it empty, and the fallback below
     * turns that into the single default slide.
     */
    private ArrayList<PreferredPoModalSlide> mPreferredPoModalSlides = new ArrayList<>();

    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        mContext = context;

        setPreferredPoModalSlides();
    }

    private void setPreferredPoModalSlides() {
        // Get slides for product.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if(user != null) {
            BaseAsset classification = AssetHelper.loadClassification(mContext, user);
            if (classification != null) {
                // The variable defaults to an empty JSON object. It has no classification key, so
                // it also leads to the default slide.
                String value = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_po_modal_slides), "{}");
                try {
                    JsonElement jsonElement = JsonParser.parseString(value);

                    if (jsonElement.isJsonObject()) {
                        JsonObject json = jsonElement.getAsJsonObject();
                        // Slides are keyed by the classification id as a string; for id 7 the
                        // array under "7" is used. A missing key gives null, and Gson turns a null
                        // element into a null list.
                        JsonElement slidesElement = json.get(String.valueOf(classification.getId()));

                        Gson gson = new Gson();
                        mPreferredPoModalSlides = gson.fromJson(slidesElement, new TypeToken<ArrayList<PreferredPoModalSlide>>() {
                        }.getType());
                    }
                } catch (JsonSyntaxException e) {
                    // The assignment never happened, so the list keeps its earlier empty value and
                    // falls back to the default slide.
                    e.printStackTrace();
                }
            }
        }

        //Default value if product not set.
        if(mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0){
            // The fallback sets showDefaultImage, so bind shows the bundled drawable when it finds
            // no attachment URL.
            final PreferredPoModalSlide preferredPoModalSlide = new PreferredPoModalSlide();
            preferredPoModalSlide.showDefaultImage = true;
            preferredPoModalSlide.line1 = mContext.getString(R.string.experience_the_benefits_of_membership);
            preferredPoModalSlide.line2 = mContext.getString(R.string.your_membership_includes_support);
            mPreferredPoModalSlides = new ArrayList<PreferredPoModalSlide>() {{add(preferredPoModalSlide);}};
        }
        else {
            // Sort the slide.
            Collections.sort(mPreferredPoModalSlides, (preferredPoModalSlide1, preferredPoModalSlide2) ->
                    Integer.compare(preferredPoModalSlide1.order, preferredPoModalSlide2.order));
        }

        // This runs inside the constructor, before any RecyclerView is attached to the adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPreferredPoModalSlides.size();
    }

    public @Nullable
    PreferredPoModalSlide getModalAtPosition(int position) {
        // Returns null only for an empty list; a position outside a non-empty list still throws
        // from get.
        if (mPreferredPoModalSlides != null && mPreferredPoModalSlides.size() != 0) {
            return mPreferredPoModalSlides.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ModalSlideHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public ModalSlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.preferred_po_modal_slide, parent, false);
        return new ModalSlideHolder(view);
    }
}
