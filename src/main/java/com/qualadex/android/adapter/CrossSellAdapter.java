/*
 * Supplies ViewPager pages, one per cross-sell asset, each showing that asset's promotional image.
 * updateCrossSells swaps the list and notifies, and getItemPosition's POSITION_NONE makes the
 * pager rebuild every page instead of reusing stale ones.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CrossSellAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrossSellAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ArrayList<CrossSellAsset> mCrossSellAssets = new ArrayList<>();

    public CrossSellAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page object is the inflated view itself, as returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCrossSellAssets.size();
    }

    public CrossSellAsset getCrossSellAssetAtPosition(int position) {
        Debug.v();

        // Positions outside the current list throw IndexOutOfBoundsException.
        return mCrossSellAssets.get(position);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Debug.v();

        final CrossSellAsset crossSellAsset = mCrossSellAssets.get(position);

        View crossSellView = mLayoutInflater.inflate(R.layout.cross_sell_view, container, false);

        ImageView image = crossSellView.findViewById(R.id.promo_image);
        String mediaUrl = crossSellAsset.getAppPromotionalImageUrl();
        // An empty or null URL leaves the image view without a picture.
        if (!TextUtils.isEmpty(mediaUrl)) {
            String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, mediaUrl);
            // Resizing to the screen width with height 0 lets Picasso scale the height to keep the
            // image's aspect ratio.
            Picasso.get()
                    .load(imagePath)
                    .resize(mContext.getResources().getDisplayMetrics().widthPixels, 0)
                    .into(image);
        }

        container.addView(crossSellView);
        // Returning the view as the page key is what lets isViewFromObject compare by identity.
        return crossSellView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Clears existing cross sells and replaces them with the specified new cross sells.
     *
     * @param crossSellAssets The new {@link ArrayList} of {@link CrossSellAsset}s.
     */
    public void updateCrossSells(@NonNull ArrayList<CrossSellAsset> crossSellAssets) {
        Debug.v();

        // The given list is kept by reference, so later changes the caller makes to it show up
        // here without a notify call.
        mCrossSellAssets = crossSellAssets;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Force all pages to be recreated when the data set changes.
        return POSITION_NONE;
    }
}
