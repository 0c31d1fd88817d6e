/*
 * Lets list and detail screens read and fill the descriptive fields of different asset kinds
 * through one contract. It covers the display title and description, a preview attachment id and
 * URL, the difficulty bounds with a label for the lower one, the content source and the creation
 * time. The view count travels separately as an AssetViewAsset set on the description.
 */
package com.qualadex.android.model;

/**
 * An asset listed with a display title and description, a preview attachment, a difficulty range,
 * its content source and its view count.
 */
public interface AssetDescription {
    AssetViewAsset getAssetViewAsset();

    int getContentSourceId();

    String getContentSourceName();

    String getContentSourcePreviewUrl();

    long getCreatedAt();

    int getDifficultyLowerBound();

    String getDifficultyLowerBoundLabel();

    int getDifficultyUpperBound();

    int getDisplayAttachmentId();

    String getDisplayAttachmentUrl();

    String getDisplayDescription();

    String getDisplayTitle();

    /**
     * Attaches the separately fetched view count to this description.
     */
    void setAssetViewAsset(AssetViewAsset assetViewAsset);

    void setContentSourceId(int contentSourceId);

    void setContentSourceName(String contentSourceName);

    void setContentSourcePreviewUrl(String contentSourcePreviewUrl);

    void setCreatedAt(long createdAt);

    void setDifficultyLowerBound(int difficultyLowerBound);

    void setDifficultyLowerBoundLabel(String difficultyLowerBoundLabel);

    void setDifficultyUpperBound(int difficultyUpperBound);

    void setDisplayAttachmentId(int displayAttachmentId);

    void setDisplayAttachmentUrl(String displayAttachmentUrl);

    void setDisplayDescription(String displayDescription);

    void setDisplayTitle(String displayTitle);
}
