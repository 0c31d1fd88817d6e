/*
 * Binds a list of marquee slides into RecyclerView rows, one per asset in list order, each showing
 * an icon, title, large image and HTML description. The list reference is kept from construction,
 * and getItemCount reads its current size on each call.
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
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CatalogMarqueeAdapter extends RecyclerView.Adapter<CatalogMarqueeAdapter.SlideHolder> {
    /**
     * Used only to obtain an inflater in onCreateViewHolder.
     */
    Context mContext;
    /**
     * Must be non-null, since getItemCount reads its size directly.
     */
    ArrayList<CatalogPageMarqueeAsset> mMarqueeAssets;

    public CatalogMarqueeAdapter(@NonNull final Context context, @NonNull final ArrayList<CatalogPageMarqueeAsset> marqueeAssets) {
        super();

        mContext = context;
        mMarqueeAssets = marqueeAssets;
        Debug.v("mMarqueeAssets: %s", marqueeAssets);
    }

    @Override
    public int getItemCount() {
        return mMarqueeAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SlideHolder holder, int position) {
        final CatalogPageMarqueeAsset marqueeAsset = mMarqueeAssets.get(position);
        // Each image slot is canceled and cleared before any new load, so a recycled holder does
        // not keep the previous slide's picture, even when this slide has no URL.
        Picasso.get().cancelRequest(holder.icon);
        holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(marqueeAsset.getIconUrl())) {
            Picasso.get().load(marqueeAsset.getIconUrl()).into(holder.icon);
        }
        holder.title.setText(marqueeAsset.getTitle());
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        if (!TextUtils.isEmpty(marqueeAsset.getImageUrl())) {
            Picasso.get().load(marqueeAsset.getImageUrl()).into(holder.image);
        }
        // A null description becomes empty text before legacy-mode HTML parsing.
        holder.description.setText(Html.fromHtml((marqueeAsset.getDescription() == null) ? "" : marqueeAsset.getDescription(), Html.FROM_HTML_MODE_LEGACY));
    }

    @NonNull
    @Override
    public SlideHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView adds the view itself.
        return new SlideHolder(LayoutInflater.from(mContext).inflate(R.layout.marquee_slide_item, parent, false));
    }

    static class SlideHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        ImageView image;
        TextView description;

        public SlideHolder(@NonNull final View itemView) {
            super(itemView);

            // Views are found once per holder and reused across binds.
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            description = itemView.findViewById(R.id.description);
        }
    }
}
