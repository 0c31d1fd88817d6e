/*
 * Lists Sailthru message-stream messages and supports swipe-to-dismiss through
 * ItemTouchHelperAdapter. A dismissed message leaves the list at once. When a CoordinatorLayout is
 * given, a snackbar offers undo. Undo puts the message back at its old position. Otherwise the
 * message is deleted through SailthruHelper once the snackbar goes away. With no CoordinatorLayout
 * the delete happens right away. Move, select and clear-view callbacks do nothing. Each row shows
 * an optional image, the title, HTML detail text, the time relative to now and an unread marker,
 * and tapping it opens the message.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SailthruHelper;
import com.qualadex.android.Utils;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SailthruMessageStreamAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter
{
	private Context mContext;
	/**
	 * Empty until updateMessages is called, so hasMessages returns false before then.
	 */
	private ArrayList<Message> mMessages = new ArrayList<>();

	public SailthruMessageStreamAdapter(@NonNull Context context)
	{
		Debug.v();

		this.mContext = context;
	}

	@Override
	public int getItemCount()
	{
		return this.mMessages.size();
	}

	public boolean hasMessages()
	{
		return this.mMessages.size() != 0;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
		messageViewHolder.bind();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		final LayoutInflater inflater = LayoutInflater.from(this.mContext);
		final View view = inflater.inflate(R.layout.sailthru_message_stream_item, parent, false);
		return new MessageViewHolder(view);
	}

	@Override
	public void onItemDismiss(final int position, @NonNull final RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout)
	{
		Debug.v(position);

		// The removed message is kept so the undo action can reinsert it and the snackbar callback
		// can delete it later.
		final Message message = this.mMessages.remove(position);
		// Captured now because the delete runs later, when the snackbar is dismissed.
		final Context context = recyclerView.getContext();

		notifyItemRemoved(position); // this causes the card to swipe off screen
		// Also rebinds whichever row is now at position 0.
		notifyItemChanged(0);

		if (coordinatorLayout != null)
		{
			final Snackbar snackbar = Snackbar.make(coordinatorLayout, this.mContext.getResources().getString(R.string.sailthru_message_deleted), Snackbar.LENGTH_LONG);
			snackbar.setAction(this.mContext.getResources().getString(R.string.action_undo), (view) -> {
				Debug.v();

				// Reinserts at the same index it was removed from, then scrolls there so the
				// restored row is in view.
				this.mMessages.add(position, message);
				notifyItemInserted(position);
				notifyItemChanged(0);

				final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

				if (layoutManager != null)
				{
					layoutManager.scrollToPosition(position);
				}
			});
			snackbar.addCallback(new Snackbar.Callback()
			{
				@Override
				public void onDismissed(Snackbar snackbar, int event)
				{
					Debug.v("event: %s", event);

					// DISMISS_EVENT_ACTION means undo was tapped; every other way the snackbar
					// closes, such as a timeout or a swipe, commits the delete.
					if (Snackbar.Callback.DISMISS_EVENT_ACTION != event)
					{
						SailthruHelper.deleteMessage(context, message);
					}
				}
			});
			snackbar.show();
		}
		else
		{
			// No snackbar, just delete the message immediately.
			SailthruHelper.deleteMessage(context, message);
		}
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition)
	{

	}

	@Override
	public void onItemSelected(RecyclerView.ViewHolder viewHolder)
	{

	}

	@Override
	public void onClearView(RecyclerView.ViewHolder viewHolder)
	{

	}

	public void updateMessages(@NonNull ArrayList<Message> messages)
	{
		Debug.v();

		// Keeps the caller's list by reference and redraws every row.
		this.mMessages = messages;
		notifyDataSetChanged();
	}

	private class MessageViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder
	{
		private ImageView messageGraphic;
		private TextView timeTextView;
		private TextView titleTextView;
		private TextView detailTextView;
		private TextView unreadIndicatorView;

		private MessageViewHolder(View itemView)
		{
			super(itemView);

			this.messageGraphic = itemView.findViewById(R.id.message_graphic);
			this.titleTextView = itemView.findViewById(R.id.title_text_view);
			this.detailTextView = itemView.findViewById(R.id.detail_text_view);
			this.timeTextView = itemView.findViewById(R.id.time_text_view);
			this.unreadIndicatorView = itemView.findViewById(R.id.unread_indicator_view);
		}

		@Override
		public void bind()
		{
			// Looks the row up by getAdapterPosition; onBindViewHolder never passes its position
			// parameter in.
			final int position = getAdapterPosition();
			final Message message = mMessages.get(position);

			if (TextUtils.isEmpty(message.getImageURL()))
			{
				// Clearing the drawable keeps a recycled row from still showing the previous
				// message's image.
				this.messageGraphic.setImageDrawable(null);
				this.messageGraphic.setVisibility(View.GONE);
			}
			else
			{
				Picasso.get().load(message.getImageURL()).into(this.messageGraphic);
				this.messageGraphic.setVisibility(View.VISIBLE);
			}

			this.titleTextView.setText(message.getTitle());

			// The detail view is hidden when the HTML text is empty; FROM_HTML_MODE_LEGACY needs
			// API level 24 or later.
			this.detailTextView.setText(Html.fromHtml(message.getHtmlText(), Html.FROM_HTML_MODE_LEGACY));
			this.detailTextView.setVisibility(TextUtils.isEmpty(message.getHtmlText()) ? View.GONE : View.VISIBLE);

			final long timestamp = message.getCreatedAt().getTime();
			this.timeTextView.setText(Utils.getTimeRelativeToNow(mContext, timestamp));

			// The marker shows only for messages not yet read.
			this.unreadIndicatorView.setVisibility(!message.isRead() ? View.VISIBLE : View.GONE);

			this.itemView.setOnClickListener((view) -> {
				// Opens the message bound to this row and logs the given event string resource.
				SailthruHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message_stream_message);
			});
		}
	}
}
