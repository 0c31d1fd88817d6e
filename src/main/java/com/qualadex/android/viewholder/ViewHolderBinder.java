package com.qualadex.android.viewholder;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A view holder that shows the asset the adapter gives it (unlike the adapter package's binder,
 * which fills itself).
 */
public interface ViewHolderBinder {

    <T> void bindAsset(@NonNull Context context, @NonNull T asset);

}
