package com.qualadex.android.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An abstract base ViewHolder for our {@link androidx.recyclerview.widget.RecyclerView.Adapter} instances.
 * It's purpose is to allow {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} subclasses
 * to cleanly communicate changes to the {@link androidx.recyclerview.widget.RecyclerView.Adapter}
 * through a {@link ViewHolderAdapterNotifier} instance.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
    /**
     * Null when built through the single-argument constructor; subclasses that call notifier
     * methods must use the two-argument constructor or they throw on first click.
     */
    ViewHolderAdapterNotifier mViewHolderAdapterNotifier;

    public BaseViewHolder(@NonNull View itemView) {
        this(itemView, null);
    }

    public BaseViewHolder(@NonNull View itemView, @Nullable ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView);

        mViewHolderAdapterNotifier = viewHolderAdapterNotifier;
    }
}
