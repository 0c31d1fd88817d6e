/*
 * Renders the contents of a filter dialog: a title row followed by one row per choice string, all
 * read once from the argument Bundle in the constructor. The layout style, "list" or
 * "radio_button", picks the row layout and how the current selection is drawn, and a null or
 * unknown style produces empty placeholder rows. Every choice row sends clicks to the single
 * listener the caller passes in, and the row view's tag tells that listener which choice was
 * tapped.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

import java.util.ArrayList;

public class LibraryFilterDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_TITLE = 0;
    private static final int ITEM_TYPE_ITEM = 1;

    class TitleHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView title;

        public TitleHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind() {
            title.setText(mTitle);
        }

    }

    class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView item;
        private final View icon;

        public ItemHolder(View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.item);
            icon = itemView.findViewById(R.id.icon);

            // All rows share one listener, which tells rows apart by the view tag set in bind.
            itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public void bind() {
            // Subtracting 1 skips the title row, so adapter position 2 shows choice index 1.
            int position = getAdapterPosition() - 1;
            String choice = mChoices.get(position);

            item.setText(choice);
            // The tag is the boxed choice index, or null on the current selection, so the listener
            // can tell a new pick such as 2 from a tap on the current one.
            itemView.setTag(position != mCurrentSelectionIndex ? position : null);
            if (mLayoutStyle != null) {
                switch (mLayoutStyle) {
                    case "list":
                        // List style dims unselected rows' text to 0.6 and shows their icon, while
                        // the selected row is fully opaque with its icon hidden.
                        item.setAlpha(position != mCurrentSelectionIndex ? 0.6F : 1.0F);
                        icon.setVisibility(position != mCurrentSelectionIndex ? View.VISIBLE : View.GONE);
                        break;
                    case "radio_button":
                        // Radio style dims the whole row instead of only the text and drives the
                        // icon through its selected state.
                        itemView.setAlpha(position != mCurrentSelectionIndex ? 0.6F : 1.0F);
                        icon.setSelected(position == mCurrentSelectionIndex);
                        break;
                }
            }
        }

    }

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final View.OnClickListener mOnClickListener;
    private String mLayoutStyle;
    private String mTitle;
    private ArrayList<String> mChoices;
    private int mCurrentSelectionIndex;

    public LibraryFilterDialogAdapter(@NonNull Context context, Bundle arguments, @NonNull View.OnClickListener onClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = onClickListener;

        // With null arguments every field keeps its default, so mChoices is null and the dialog
        // shows no rows.
        if (arguments != null) {
            mLayoutStyle = arguments.getString("args_layout_style");
            mTitle = arguments.getString("args_title");
            mChoices = arguments.getStringArrayList("args_choices");
            // getInt yields 0 when the key is absent, which makes the first choice count as
            // selected.
            mCurrentSelectionIndex = arguments.getInt("args_current_selection_index");
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the title; 3 choices give 4 rows.
        return mChoices != null ? mChoices.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_TITLE : ITEM_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_TITLE:
                return new TitleHolder(mLayoutInflater.inflate(R.layout.library_filter_title_holder, parent, false));
            case ITEM_TYPE_ITEM:
                // There is no break here: a null or unrecognised style falls through into default
                // and returns the placeholder.
                if (mLayoutStyle != null) {
                    switch (mLayoutStyle) {
                        case "list":
                            return new ItemHolder(mLayoutInflater.inflate(R.layout.library_filter_list_item_holder, parent, false));
                        case "radio_button":
                            return new ItemHolder(mLayoutInflater.inflate(R.layout.library_filter_radio_item_holder, parent, false));
                    }
                }
            default:
                // Empty placeholder holder for unknown view types or layout styles.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The check skips placeholder holders, which have nothing to bind.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

}
