package com.qualadex.android.model;

import android.os.Parcelable;

import com.qualadex.android.AssetFactory;

/**
 * Root of every model the sync downloads or the pagers and loaders hand around; the package of
 * this class is where the sync looks up model classes by name.
 */
public abstract class Asset implements Parcelable {

    /**
     * @return The JSON of the exposed fields, as the api takes the model in a request body.
     */
    @Override
    public String toString() {
        // Subclasses that override toString, such as AssetAssociation, no longer return this JSON.
        return AssetFactory.createJsonFromAsset(this);
    }
}
