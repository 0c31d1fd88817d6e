/*
 * A placeholder holder whose bindAsset ignores the asset, so the inflated row shows exactly as its
 * layout defines it.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A ViewHolder that binds nothing.
 */
public class DefaultViewHolder extends BaseViewHolder {
    public DefaultViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        // Do nothing.
    }
}
