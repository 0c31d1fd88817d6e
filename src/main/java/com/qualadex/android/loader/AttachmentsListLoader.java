/*
 * Builds the flat row list for an attachments adapter in one of two modes. When the navigation
 * item carries extra category ids, each supported attachment for those categories becomes an owned
 * row, and purchases are never consulted. Otherwise it loads the item's category attachments and
 * the current purchase data. Purchased attachments come first. The rest are grouped under the
 * first available purchase order that lists them, and each group is preceded by a header row that
 * holds only that order.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentsAdapter.AttachmentHolder>> {

    /**
     * Set once in the constructor. Its extra ints choose the mode, and its resource id names the
     * category type for the purchase-based path.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public AttachmentsListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();

        // Starts a new background load on every start, even when a result was delivered before, so
        // the list is rebuilt each time.
        forceLoad();
    }

    @Override
    public ArrayList<AttachmentsAdapter.AttachmentHolder> loadInBackground() {
        Debug.v();

        Context context = getContext();

        ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentHolders = new ArrayList<>();

        // Timestamps are used only for the debug timing logs.
        long start = System.currentTimeMillis();
        // A null or empty array falls through to the purchase-based path below.
        if (mNavigationItemAsset.getExtraInts() != null && mNavigationItemAsset.getExtraInts().length != 0) {
            ArrayList<AttachmentAsset> attachmentAssets = AssetHelper.loadSupportedAttachmentsForCategories(context,
                    mNavigationItemAsset.getExtraInts());
            for (AttachmentAsset asset:attachmentAssets) {
                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.attachmentAsset = asset;
                // In this mode every row is marked owned, whatever has been bought.
                attachmentHolder.owned = true;
                attachmentHolders.add(attachmentHolder);
            }
            Debug.v("Loading attachments time: %dms", System.currentTimeMillis() - start);
            return attachmentHolders;
        }

        // Purchase data is read once and serves both the owned check and the grouping by order.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
        Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        //load all attachment assets from NavigationItem
        ArrayList<AttachmentAsset> attachmentAssetList = AssetHelper
                .loadAttachmentsForCategoryTypeId(context, mNavigationItemAsset.getResourceId());
        Debug.v("Attachments: %s", attachmentAssetList);
        Debug.v("Loading attachment time: %dms", System.currentTimeMillis() - start);

        ArrayList<AttachmentsAdapter.AttachmentHolder> owned = new ArrayList<>();
        // One bucket per available purchase order, at the same index as availableOrderAssets. The
        // logged count adds one for the owned section.
        int sections = purchaseData.availableOrderAssets.size();
        Debug.v("sections: %d", sections + 1);
        ArrayList<ArrayList<AttachmentsAdapter.AttachmentHolder>> notOwned = new ArrayList<>();
        for (int i = 0; i < sections; i++) {
            notOwned.add(new ArrayList<>());
        }

        for (AttachmentAsset attachment : attachmentAssetList) {
            Debug.v("attachment: %s", attachment.getName());
            // Attachments with an unsupported content type are dropped entirely and appear neither
            // as owned nor in any group.
            if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                if (purchaseData.purchasedAttachmentsIds.contains(attachment.getId())) {
                    AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                    attachmentHolder.attachmentAsset = attachment;
                    attachmentHolder.owned = true;
                    owned.add(attachmentHolder);
                    Debug.v("Attachment is purchased.");
                } else {
                    // Only the lowest-index order that lists the attachment gets it, because break
                    // stops the scan. If orders 0 and 2 both list id 7, the row goes only to
                    // bucket 0. An unpurchased attachment listed by no order is dropped.
                    for (int i = 0; i < sections; i++) {
                        PurchaseOrderAsset purchaseOrderAsset = purchaseData.availableOrderAssets.get(i);
                        if (ArrayUtils.contains(purchaseOrderAsset.getAttachmentIds(), attachment.getId())) {
                            AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                            attachmentHolder.attachmentAsset = attachment;
                            attachmentHolder.purchaseOrderAsset = purchaseOrderAsset;
                            attachmentHolder.owned = false;
                            notOwned.get(i).add(attachmentHolder);
                            Debug.v("Attachment belongs to %s", purchaseOrderAsset.getName());
                            break;
                        }
                    }
                }
            }
        }

        // Output order is the owned rows, then each non-empty bucket in index order. Owned [A]
        // with buckets [[], [B, C]] gives A, header(order 1), B, C.
        attachmentHolders.addAll(owned);
        for (int i = 0; i < notOwned.size(); i++) {
            // Empty buckets add no header row.
            if (notOwned.get(i).size() > 0) {
                PurchaseOrderAsset purchaseOrderAsset = purchaseData.availableOrderAssets.get(i);
                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.purchaseOrderAsset = purchaseOrderAsset;
                attachmentHolders.add(attachmentHolder);
                attachmentHolders.addAll(notOwned.get(i));
            }
        }

        return attachmentHolders;
    }
}
