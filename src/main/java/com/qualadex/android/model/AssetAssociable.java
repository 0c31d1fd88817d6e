package com.qualadex.android.model;

/**
 * An asset that can be the target (asset B) of an {@link AssetAssociation}; the association's
 * button text, order, asset A context and display type are read into it from the joined row.
 */
public interface AssetAssociable {
    String getAssetAssociationAssetAContext();

    String getAssetAssociationButtonText();

    String getAssetAssociationDisplayType();

    /**
     * The association's sort order, copied from the joined row and used to order the B assets.
     */
    int getAssetAssociationOrder();

    int getAssetId();

    void setAssetAssociationButtonText(String assetAssociationButtonText);

    void setAssetAssociationOrder(int assetAssociationOrder);
}
