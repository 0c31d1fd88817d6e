/*
 * Fetches the social proof entries for one catalog page from the backend and returns them sorted
 * by their order field. The constructor takes the navigation item from the args bundle.
 * loadInBackground builds a GET URL from that item's resource id and runs the request
 * synchronously as the active user. It then parses the response body into SocialProofItem objects.
 * A failed response or a parse error leaves the result as an empty list. SocialProofItem is
 * Parcelable and writes its three fields in a fixed order.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.annotations.Expose;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CatalogPageSocialProofLoader extends AsyncTaskLoader<List<CatalogPageSocialProofLoader.SocialProofItem>> {

    /**
     * The resource id fills %1$d, so id 42 gives "/catalog_page_social_proofs/42"; Locale.US keeps
     * the digits ASCII whatever the device locale.
     */
    private static final String SOCIAL_PROOF_ENDPOINT = "/catalog_page_social_proofs/%1$d";

    /**
     * Set only from the constructor bundle, and loadInBackground reads its resource id, so the
     * bundle must carry it under "key_navigation_item_asset" before a load starts.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public CatalogPageSocialProofLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);

        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    public List<SocialProofItem> loadInBackground() {
        Debug.v();

        List<SocialProofItem> socialProofItems = new ArrayList<>();

        Context context = getContext();

        // The active user's asset is handed to the request builder, which carries it with the
        // request.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl("https://backend.example/api/v3" + String.format(Locale.US, SOCIAL_PROOF_ENDPOINT, mNavigationItemAsset.getResourceId()))
                .buildAndRunSynchronously();

        Debug.v("response: %s", response);

        // An unsuccessful response skips parsing, so the empty list created above is returned.
        if (response.successful) {
            try {
                // This replaces the empty list; if the factory throws, the catch only logs and the
                // empty list is returned, while a failure in the sort leaves this parsed list
                // unsorted.
                socialProofItems = AssetFactory.createAssetsFromResponse(SocialProofItem.class, response.content).assets;
                // Ascending by order, so orders 3, 1, 2 come back as 1, 2, 3; List.sort is stable,
                // so equal orders keep response order.
                socialProofItems.sort((o1, o2) -> Integer.compare(o1.order, o2.order));
            } catch (Exception e) {
                Debug.v(e);
            }
        }

        Debug.v("socialProofItems: %s", socialProofItems);

        return socialProofItems;
    }

    /**
     * The three exposed fields are filled from the response JSON by AssetFactory and are the only
     * state carried through a Parcel.
     */
    public static class SocialProofItem extends Asset {

        @Expose
        public String display_name;

        @Expose
        public String value;

        @Expose
        public int order;

        public static final Parcelable.Creator<CatalogPageSocialProofLoader.SocialProofItem> CREATOR = new Parcelable.Creator<SocialProofItem>() {
            @Override
            public SocialProofItem createFromParcel(Parcel in) {
                return new SocialProofItem(in);
            }

            @Override
            public SocialProofItem[] newArray(int size) {
                return new SocialProofItem[size];
            }
        };

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so a change to one
         * method needs the same change to the other.
         */
        protected SocialProofItem(Parcel in) {
            this.display_name = in.readString();
            this.value = in.readString();
            this.order = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.display_name);
            dest.writeString(this.value);
            dest.writeInt(this.order);
        }

        @Override
        public int describeContents() {
            // The parcel holds no file descriptors, so no content flags are reported.
            return 0;
        }
    }
}
