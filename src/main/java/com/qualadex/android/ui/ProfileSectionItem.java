/*
 * A compound row view that inflates its layout into itself and lets callers fill in its text, text
 * color and description. It can also show a progress bar, an arrow and an info icon, and it routes
 * taps on the row and on the info icon to a UserProfileFragment.ItemNotification. Every
 * constructor runs init before any setter can be called, and each setter finds its child view by
 * id on every call.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.UserProfileFragment;

public class ProfileSectionItem extends FrameLayout {

    public ProfileSectionItem(@NonNull Context context) {
        super(context);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with attachToRoot set to true makes the layout's views children of this
     * FrameLayout, which is why findViewById in the setters can find them.
     */
    void init() {
        Debug.v();

        LayoutInflater
            .from(getContext())
            .inflate(R.layout.user_profile_section_item, this, true);
    }

    /**
     * Takes a color resource id, not a color value, and turns it into a color int through
     * ContextCompat before applying it. Only the main text view is recolored, not the description.
     */
    public void setCustomColor(@ColorRes int colorResourceId) {
        Debug.v();

        TextView itemTextView = (TextView) findViewById(R.id.section_item_text);

        int customColor = ContextCompat.getColor(getContext(), colorResourceId);
        itemTextView.setTextColor(customColor);
    }

    public void setDescription(@Nullable String description) {
        Debug.v("description: %s", description);

        TextView descriptionTextView = (TextView) findViewById(R.id.section_item_description);
        descriptionTextView.setText(description);
    }

    /**
     * Each flag only turns a feature on. Passing false leaves any listener or visibility from an
     * earlier call in place, so a later call cannot undo an earlier true. A tap on the row passes
     * this view back to the callback, while a tap on the info icon passes nothing.
     */
    public void setNotification(@NonNull UserProfileFragment.ItemNotification itemNotification,
                                boolean itemClickable, boolean arrowVisible, boolean infoVisible) {
        Debug.v("itemClickable: %b, arrowVisible: %b, infoVisible: %b",
            itemClickable, arrowVisible, infoVisible);

        if (itemClickable) {
            setOnClickListener(clickedView -> {
                Debug.v();

                // The cast holds because this listener is only ever set on this view itself.
                itemNotification.onItemSelected((ProfileSectionItem) clickedView);
            });
        }

        if (arrowVisible) {
            View arrowView = findViewById(R.id.section_item_arrow);
            arrowView.setVisibility(VISIBLE);
        }

        if (infoVisible) {
            View infoView = findViewById(R.id.section_item_info);
            infoView.setVisibility(VISIBLE);

            infoView.setOnClickListener(clickedView -> {
                Debug.v();

                itemNotification.onInfoSelected();
            });
        }
    }

    public void setProgressbar(boolean visible) {
        Debug.v();

        // GONE rather than INVISIBLE, so the hidden progress bar takes up no layout space.
        int visibility = visible ? VISIBLE : GONE;

        View itemProgressbar = findViewById(R.id.section_item_progressbar);
        itemProgressbar.setVisibility(visibility);
    }

    public void setText(@Nullable String text) {
        Debug.v("text: %s", text);

        // This is the same text view that setCustomColor recolors.
        TextView textView = (TextView) findViewById(R.id.section_item_text);
        textView.setText(text);
    }

}
