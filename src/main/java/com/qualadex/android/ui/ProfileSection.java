package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * The item row section for the Profile Setting Screen.
 */
public class ProfileSection extends FrameLayout {
    /**
     * Creates a new instance.
     *
     * @param context the context to use
     */
    public ProfileSection(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     * @param attrs the attributes to use
     */
    public ProfileSection(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     * @param attrs the attributes to use
     * @param defStyleAttr the style attribute
     */
    public ProfileSection(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adds a child ProfileSectionItem to the profile section.
     *
     * @param sectionItem the section item
     */
    public void addItem(@NonNull ProfileSectionItem sectionItem) {
        Debug.v();

        // Get the container we're adding to.
        ViewGroup container = findViewById(R.id.section_items);

        // Add a divider in between each item.
        int totalChildren = container.getChildCount();
        if (totalChildren > 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.user_profile_section_item_divider, container, true);
        }

        // Ensure all section item items get a content description set.
        String contentDescription = "item_row_" + totalChildren;
        sectionItem.setContentDescription(contentDescription);

        // Add the item.
        container.addView(sectionItem);
    }

    /**
     * Returns whether or not the section has items.
     *
     * @return true if the section has items
     */
    public boolean hasItems() {
        ViewGroup itemsContainer = findViewById(R.id.section_items);

        // Dividers count as children, but any divider comes after an item, so a count above zero
        // still means there is at least one item.
        boolean hasItems = itemsContainer.getChildCount() > 0;
        Debug.v("hasItems: %b", hasItems);
        return hasItems;
    }

    /**
     * Initializes the view.
     */
    void init() {
        Debug.v();
        LayoutInflater.from(getContext()).inflate(R.layout.user_profile_section, this, true);
        CharSequence pending = getContentDescription();
        if (pending != null) {
            super.setContentDescription(null);
            setContentDescription(pending);
        }
    }

    /**
     * Sets the view's content description.
     *
     * @param contentDescription the content description
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // The description goes on the items container; it is held on this view until the container exists.
        ViewGroup viewGroup = findViewById(R.id.section_items);
        if (viewGroup == null) {
            super.setContentDescription(contentDescription);
            return;
        }
        viewGroup.setContentDescription(contentDescription);
    }

    /**
     * Sets the user section's title.
     *
     * @param title the title for the section
     */
    public void setTitle(@NonNull String title) {
        Debug.v("title: %s", title);
        TextView textTitle = findViewById(R.id.section_title);
        textTitle.setText(title);
        // The title is hidden until it is set, since this is the only place that makes it visible.
        textTitle.setVisibility(VISIBLE);
    }
}
