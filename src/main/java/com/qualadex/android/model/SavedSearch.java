package com.qualadex.android.model;

import java.util.Objects;

/**
 * A recent search result the user opened, kept as JSON in the preferences. owned is worked out
 * again from the purchase data when the list is read.
 */
public class SavedSearch {
    public int id;
    public String name;
    public String assetDestination;
    public int categoryId;
    public String extraString;
    /**
     * Not part of equals or hashCode, so an entry read back with a different owned value still
     * matches.
     */
    public boolean owned;

    public SavedSearch(int id) {
        this.id = id;
    }

    public SavedSearch(int id, String name, String assetDestination) {
        this.id = id;
        this.name = name;
        this.assetDestination = assetDestination;
    }

    /**
     * The same asset at the same destination and category is the same search, whatever its name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SavedSearch that = (SavedSearch) o;
        return id == that.id &&
                categoryId == that.categoryId &&
                Objects.equals(assetDestination, that.assetDestination);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; change the two together, or equal searches can
        // hash apart.
        return Objects.hash(id, categoryId, assetDestination);
    }
}
