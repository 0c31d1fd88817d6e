package com.qualadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;

/**
 * A view which allows for syncable assets to be highlighted.
 */
public class HighlightableTextView extends AppCompatTextView {
    /**
     * A unique identifier for the text view's attribute, when it has attributes on a Syncable.
     */
    private String mHighlightableAttributeId;

    /**
     * Holds the Syncable asset reference, if set via {@link #setText(CharSequence, Syncable, String)}.
     */
    private Syncable mSyncableAsset;

    /**
     * The X and Y touch event coordinates, used to display popups in a relative location.
     */
    private float mTouchX;
    private float mTouchY;

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     */
    public HighlightableTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates a new instance.
     *
     * @param context the context to use
     * @param attrs the attributes to use
     */
    public HighlightableTextView(Context context, @Nullable AttributeSet attrs) {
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
    public HighlightableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adds the create highlight item to the given ActionMode.
     *
     * @param mode the ActionMode
     */
    private void addCreateHighlightActionItem(@NonNull final android.view.ActionMode mode) {
        Debug.v();
        if (syncableSupportsHighlights()) {
            Menu menu = mode.getMenu();
            if (menu != null) {
                menu.clear();
                menu.add(R.string.highlight).setOnMenuItemClickListener(item -> {
                    // Get the text copied into a spannable to we can update the text view.
                    // The actual getText() call returns a CharSequence which cannot be changed, thus this work-around.
                    // Next apply the actual highlighting to the text view.
                    Spannable spannable = getTextAsSpannable();
                    // The selection bounds are read here, before highlightSelection calls setText,
                    // because setting the text can clear the selection. The returned indices may
                    // be wider than the selection, since they absorb any overlapping highlights.
                    int[] indices = highlightSelection(spannable, getSelectionStart(), getSelectionEnd());

                    // Save the highlighted text for this asset.
                    updateHighlight(indices[0], indices[1], false);

                    // Done!  Finish the action mode.
                    mode.finish();
                    return true;
                });

                menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                    mode.finish();
                    return true;
                });
            }
        }
    }

    /**
     * Adds the remove highlight item to the given ActionMode.
     *
     * @param mode the ActionMode
     * @param clickableSpan the ClickableSpan containing the text to remove highlight from
     */
    private void addRemoveHighlightActionItem(@NonNull final android.view.ActionMode mode, @NonNull final ClickableSpan clickableSpan) {
        Debug.v();
        Menu menu = mode.getMenu();
        if (menu != null) {
            menu.clear();
            menu.add(R.string.remove_highlight).setOnMenuItemClickListener(item -> {
                // Get the text as a spannable so we can remove the spans covering the highlighted range.
                Spannable spannable = getTextAsSpannable();
                int start = spannable.getSpanStart(clickableSpan);
                int end = spannable.getSpanEnd(clickableSpan);
                // Only BackgroundColorSpan and ClickableSpan instances in the range are removed.
                // Other spans stay, but any highlight that merely overlaps this range is also
                // removed.
                Object[] spansToRemove = spannable.getSpans(start, end, Object.class);
                for (Object span : spansToRemove) {
                    // Remove the background color and the ClickableSpan of the highlight.
                    if (span instanceof BackgroundColorSpan || span instanceof ClickableSpan) {
                        spannable.removeSpan(span);
                    }
                }

                // Using the SpannableString, re-apply the spannable to the text view.
                setText(spannable);

                // Delete the saved highlight for this asset.
                updateHighlight(start, end, true);

                // Done!  Finish the action mode.
                mode.finish();
                return true;
            });

            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
                mode.finish();
                return true;
            });
        }
    }

    /**
     * Adds a background color span and clickable span for highlighting text.
     *
     * @param spannable the spannable with text to highlight
     * @param start the start index
     * @param end the end index
     * @return the start and end indices of the selected highlight
     */
    private int[] highlightSelection(Spannable spannable, int start, int end) {
        Debug.v("start: %s, end: %s", start, end);

        // The user has started a text selection.  Before moving forward with the new
        // highlight, we need to check if any of this exact text has already been highlighted.
        // If overlapping text is already highlighted, we need to remove the previous highlight
        // and the one we're about to add should be the new encompassing indices.
        for (Object span : spannable.getSpans(start, end, Object.class)) {
            if (span instanceof BackgroundColorSpan || span instanceof ClickableSpan) {
                int existingStart = spannable.getSpanStart(span);
                int existingEnd = spannable.getSpanEnd(span);

                if (existingStart < start) {
                    start = existingStart;
                }

                if (existingEnd > end) {
                    end = existingEnd;
                }

                spannable.removeSpan(span);
                // The old highlight is deleted from storage before the merged one is saved by the
                // caller, so the stored set matches the spans shown on screen.
                updateHighlight(existingStart, existingEnd, true);
            }
        }

        Debug.v("finalStart: %s, finalEnd: %s", start, end);

        // Now we can add the new representation of the custom highlight to the text, starting at
        // 'start' and ending at 'end'. In this case, we'll add both the
        // 'BackgroundColorSpan' which changes the background color of the selected text, and the
        // 'ClickableSpan', which declares what function will be executed upon clicking the text
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#fdf978"));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startRemoveHighlightActionMode(this);
            }

            // This override stops ClickableSpan from underlining and recoloring the text, so only
            // the background color marks a highlight.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // NO-OP
            }
        };
        // SPAN_INCLUSIVE_EXCLUSIVE makes the span grow when text is inserted at its start, but not
        // when text is inserted at its end.
        spannable.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Set the movement method so that the ClickableSpan receives clicks.
        setMovementMethod(LinkMovementMethod.getInstance());

        // Apply the spannable to the text view.
        setText(spannable);

        return new int[]{start, end};
    }

    /**
     * Initializes the view.
     */
    private void init() {
        // Selectable text is what makes the framework start the selection action mode that
        // startActionMode intercepts.
        setTextIsSelectable(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Starts the remove highlight action mode.
     *
     * @param clickableSpan the ClickableSpan to remove
     */
    private void startRemoveHighlightActionMode(@NonNull final ClickableSpan clickableSpan) {
        Debug.v();

        // Use a ActionMode.Callback2 subclass to allow us to simply specify a position for where the menu should render.
        Activity activity = Utils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        android.view.ActionMode.Callback2 callback = new android.view.ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                addRemoveHighlightActionItem(mode, clickableSpan);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false; // Return false if nothing is done.
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false; // Return false if you didn't handle any action items.
            }

            @Override
            public void onGetContentRect(android.view.ActionMode mode, View view, Rect outRect) {
                super.onGetContentRect(mode, view, outRect);
                outRect.set((int) mTouchX, (int) mTouchY, (int) mTouchX, (int) mTouchY);
            }
        };

        int type = android.view.ActionMode.TYPE_FLOATING;
        activity.startActionMode(callback, type);
    }

    /**
     * Determines if the set syncable asset supports highlighting.
     *
     * @return true if the syncable asset supports highlighting
     */
    private boolean syncableSupportsHighlights() {
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    /**
     * Tracks analytics for an event.
     *
     * @param eventResId the string resource event id (ie. event_highlighted_text)
     */
    private void trackAnalyticsEvent(@StringRes int eventResId) {
        HashMap<String, String> props = new HashMap<>();
        // Without an asset the event is still tracked, but with no properties.
        if (mSyncableAsset != null) {
            props.put(getContext().getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
            props.put(getContext().getString(R.string.property_asset_type), mSyncableAsset.getType());
        }

        Analytics.getInstance().trackEvent(eventResId, props);
    }

    /**
     * Updates a highlighted phrase.
     *
     * @param start the starting index of the highlighted phrase
     * @param end the ending index of the highlighted phrase
     * @param delete true to delete the highlighted phrase; false to insert/update it
     */
    private void updateHighlight(int start, int end, boolean delete) {
        final String textString = getText().toString();

        // Indices can come from spans on text that has since changed, so they are checked against
        // the current text length before substring is called.
        if (start < 0 || end > textString.length()) {
            Debug.e("Invalid indices: %s; %s", start, end);
            return;
        }

        String highlightText = textString.substring(start, end);

        // Count which occurrence of the phrase in the text starts at the given index.
        int occurrence = -1;
        int i = -1;
        // Each pass moves to the next match at or after i + 1 and stops once a match starts at or
        // beyond start. The phrase is taken from start, so the loop ends on the match at start.
        while (i < start) {
            occurrence++;
            i = textString.indexOf(highlightText, i + 1);
            if (i == -1) {
                Debug.e("Error finding highlight occurrence: %s; %s", occurrence, highlightText);
                return;
            }
        }

        HighlightState highlightState = new HighlightState();
        highlightState.setHighlightText(highlightText);
        highlightState.setOccurrence(occurrence);
        highlightState.setSectionId(mHighlightableAttributeId);

        // Persist the highlight change, or tell the user that it can't be saved.
        if (mSyncableAsset == null || mHighlightableAttributeId == null || TextUtils.isEmpty(highlightText)) {
            Toast.makeText(getContext(), delete ? R.string.cannot_delete_highlight : R.string.cannot_save_highlight, Toast.LENGTH_SHORT).show();
        } else {
            AssetHelper.updateHighlight(getContext(), highlightState, mSyncableAsset, delete);
            trackAnalyticsEvent(delete ? R.string.event_remove_highlighted_text : R.string.event_highlighted_text);
        }
    }

    /**
     * Returns the text view's text as a spannable.
     *
     * @return the text view's text as a spannable
     */
    public Spannable getTextAsSpannable() {
        CharSequence charSequence = getText();
        Spannable spannable;

        // When the text is already Spannable, the live text object is returned, so changes to it
        // show up without a copy. Otherwise a detached copy is made and the caller must pass it to
        // setText.
        if (charSequence instanceof Spannable) {
            spannable = (Spannable) charSequence;
        } else {
            spannable = new SpannableString(charSequence);
        }

        return spannable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN updates the stored point, so the menu appears where the touch
            // began.
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Sets the text view's text.
     *
     * @param text the text view's text
     * @param syncableAsset the Syncable asset reference, if the text can be highlighted
     * @param highlightableAttributeId the unique highlight id for the attribute of the syncable asset, if the text can be highlighted
     */
    public void setText(@Nullable CharSequence text, @Nullable Syncable syncableAsset, @Nullable String highlightableAttributeId) {
        setText(text);

        // Afterwards we need to highlight any text that has been previously highlighted and saved.
        mSyncableAsset = syncableAsset;
        mHighlightableAttributeId = highlightableAttributeId;
        // The saved highlights are re-applied after a post so that the layout and the span setup
        // run after setText has finished.
        post(() -> {
            if (getText() != null && syncableSupportsHighlights() && mHighlightableAttributeId != null) {
                // Each saved state rereads the text, because highlightSelection replaces the text
                // on every call.
                for (HighlightState highlightState : AssetHelper.loadHighlightStatesForHighlightableId(
                        getContext().getContentResolver(), null, mSyncableAsset, mHighlightableAttributeId)) {
                    Spannable spannable = getTextAsSpannable();
                    String phrase = highlightState.getHighlightText();
                    int i = -1;
                    // This loop runs occurrence + 1 times to find the Nth match, counting from 0.
                    // If any search returns -1, the next search starts again from 0, so the final
                    // i may not be the intended match.
                    for (int iteration = 0; iteration <= highlightState.getOccurrence(); iteration++) {
                        i = spannable.toString().indexOf(phrase, i + 1);
                    }

                    // A phrase that no longer appears in the text is skipped silently.
                    if (i != -1) {
                        int[] indices = highlightSelection(spannable, i, i + phrase.length());
                        // A highlight merged with others on load replaces them in storage as well.
                        if (indices[0] != i || indices[1] != i + phrase.length()) {
                            updateHighlight(indices[0], indices[1], false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public android.view.ActionMode startActionMode(android.view.ActionMode.Callback callback, int type) {
        Debug.v();
        android.view.ActionMode mode = super.startActionMode(callback, type);
        // Every action mode, including selection modes started by the framework, gets its menu
        // replaced when the asset supports highlights. The mode returned by the super call may be
        // null.
        if (mode != null) {
            addCreateHighlightActionItem(mode);
        }
        return mode;
    }
}
