/*
 * Gathers purchase data for a catalog page in the background. It fills the page's marquee assets
 * in place, then looks up the page's purchase order and, if found, that order's receipt and its
 * "Add On" and "Extension" catalogs. Everything is packed into a CatalogPageData Parcelable holder
 * that is kept in a field, so onStartLoading loads only once. A null page or a missing order
 * yields a holder with a null receipt and empty lists.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;

public class CatalogPageDataLoader extends AsyncTaskLoader<CatalogPageDataLoader.CatalogPageData> {

    /**
     * The parcel writes and reads fields in the same order: receipt, add-ons, then extensions.
     * Changing one side requires changing the other.
     */
    public static class CatalogPageData implements Parcelable {
        public PurchaseReceiptAsset purchaseReceiptAsset;
        /**
         * Starts empty, so a holder built without an owner has empty lists rather than nulls.
         */
        public ArrayList<PurchaseOrderAsset> addOns = new ArrayList<>();
        public ArrayList<PurchaseOrderAsset> extensions = new ArrayList<>();

        public CatalogPageData() {
            // Do nothing.
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.purchaseReceiptAsset, flags);
            dest.writeTypedList(this.addOns);
            dest.writeTypedList(this.extensions);
        }

        /**
         * Must mirror writeToParcel field by field. A list written as null comes back as null, not
         * empty.
         */
        protected CatalogPageData(Parcel in) {
            this.purchaseReceiptAsset = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
            this.addOns = in.createTypedArrayList(PurchaseOrderAsset.CREATOR);
            this.extensions = in.createTypedArrayList(PurchaseOrderAsset.CREATOR);
        }

        public static final Parcelable.Creator<CatalogPageData> CREATOR =
                new Parcelable.Creator<CatalogPageData>() {
                    @Override
                    public CatalogPageData createFromParcel(Parcel source) {
                        return new CatalogPageData(source);
                    }

                    @Override
                    public CatalogPageData[] newArray(int size) {
                        return new CatalogPageData[size];
                    }
                };
    }

    /**
     * Set at the end of each load. Once non-null, later starts deliver no new load.
     */
    private CatalogPageData mCatalogPageData;
    private CatalogPageAsset mCatalogPageAsset;

    public CatalogPageDataLoader(@NonNull Context context, @Nullable CatalogPageAsset catalogPageAsset) {
        super(context);
        Debug.v();
        mCatalogPageAsset = catalogPageAsset;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        if (mCatalogPageData == null) {
            forceLoad();
        }
    }

    @Override
    public CatalogPageData loadInBackground() {
        Debug.v();

        CatalogPageData catalogPageData = new CatalogPageData();

        Context context = getContext();

        Debug.v("mCatalogPageAsset: %s", mCatalogPageAsset);
        if (mCatalogPageAsset != null) {
            // Changes the page asset passed to the constructor, so callers holding that object see
            // the marquee assets.
            mCatalogPageAsset.setMarqueeAssets(
                    AssetHelper.loadCatalogPageMarqueeAssets(context, mCatalogPageAsset.getId()));

            // Held as BaseAsset because only its id is used below.
            BaseAsset owner =
                    AssetHelper.loadPurchaseOrder(context.getContentResolver(), mCatalogPageAsset.getPurchaseOrderId());
            Debug.v("purchaseOrderAsset: %s", owner);
            if (owner != null) {
                PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(context,
                        owner.getId(), false);
                catalogPageData.purchaseReceiptAsset = purchaseReceiptAsset;
                Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

                ArrayList<PurchaseOrderAsset> addOns = AssetHelper.loadPurchaseOrderCatalogs(context,
                        "Add On", owner.getId());
                ArrayList<PurchaseOrderAsset> extensions = AssetHelper.loadPurchaseOrderCatalogs(context,
                        "Extension", owner.getId());
                Debug.v("addOns: %s", addOns);
                Debug.v("extensions: %s", extensions);

                // Replaces the default empty lists with whatever the helper returned.
                catalogPageData.addOns = addOns;
                catalogPageData.extensions = extensions;
            }
        }

        // Kept even when nothing was found, so an empty result is not retried on later starts.
        mCatalogPageData = catalogPageData;

        return catalogPageData;
    }

}
