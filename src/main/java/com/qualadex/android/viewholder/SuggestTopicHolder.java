/*
 * Row holder for a suggest-topic search entry: a click opens the bound asset, used as a URL
 * string, in Custom Tabs together with the value_search string.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.qualadex.android.Utils;

public class SuggestTopicHolder extends BaseViewHolder {

    private final TextView mSuggestTopicView;

    public SuggestTopicHolder(@NonNull final Context context,
                              @NonNull final ViewGroup parent) {

        this(LayoutInflater.from(context).inflate(R.layout.search_suggest_topic, parent, false));
    }

    public SuggestTopicHolder(@NonNull final View view) {
        super(view);

        mSuggestTopicView = view.findViewById(R.id.suggest_topic);
    }

    @Override
    public <T> void bindAsset(@NonNull final Context context,
                              @NonNull final T asset) {

        // The cast to String runs only on click, so a non-String asset fails when tapped rather
        // than when bound; each bind replaces the listener.
        mSuggestTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openUrlInCustomTabs(context, (String) asset, context.getString(R.string.value_search));
            }
        });
    }
}
