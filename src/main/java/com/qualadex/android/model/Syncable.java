package com.qualadex.android.model;

import androidx.annotation.Nullable;

/**
 * A server asset that the content sync downloads and that can be bookmarked, noted or
 * highlighted by its id and backend type.
 */
public interface Syncable {
    /**
     * Identifies the asset only together with getType, because bookmarks match on both id and
     * type.
     */
    int getId();

    /**
     * The backend type name, or null when the class has no type.
     */
    @Nullable
    String getType();

    boolean isDeleted();

    boolean isHighlightable();
}
