/*
 * Shows a list of messages as image tiles. refreshMessages swaps in a new list and rebinds every
 * holder, and each MessageHolder binds the message at its current adapter position. A tap opens
 * that message through SailthruHelper.openMessage.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.SailthruHelper;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Marquee adapter for messages.
 * See {@code R.layout.dashboard_widget_message}
 */
public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the item count is 0 until refreshMessages supplies a list.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();
    private Context mContext;

    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only builds MessageHolder, so the cast
        // matches. Binding reads the list itself rather than using the position argument.
        MessageHolder messageHolder = (MessageHolder) holder;
        messageHolder.bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dashboard_widget_message, parent, false);
        return new MessageHolder(view);
    }

    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        // The given list is kept by reference, not copied, so later changes to it reach the screen
        // only after the next notify.
        mMessages = messages;
        notifyDataSetChanged();
    }

    /**
     * Message Holder for this adapter.
     */
    private class MessageHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView mMessageGraphic;

        /**
         * Constructor for the holder.
         * @param itemView the message item view
         */
        private MessageHolder(View itemView) {
            super(itemView);
            mMessageGraphic = (ImageView) itemView.findViewById(R.id.message_graphic);
        }

        @Override
        public void bind() {
            final Message message = mMessages.get(getAdapterPosition());

            // Download and load the image using Picasso.
            String imageURL = message.getImageURL();
            // An empty URL shows the layout's default graphic, so a recycled view does not show an
            // older message's image.
            if (!TextUtils.isEmpty(imageURL)) {
                Picasso.get()
                        .load(imageURL)
                        .into(mMessageGraphic);
            } else {
                // Cancelling first stops a pending load for an earlier message from replacing the
                // default graphic.
                Picasso.get().cancelRequest(mMessageGraphic);
                mMessageGraphic.setImageResource(R.drawable.graphic_message_1);
            }
            // The click listener is replaced on every bind and captures the bound message, so a
            // recycled view opens the message it now shows.
            itemView.setOnClickListener(v -> {
                // Open the message.
                SailthruHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message);
            });
        }
    }
}
