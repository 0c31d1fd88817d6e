package com.qualadex.android.model;

/**
 * A parent category listed ahead of its subcategories as "All ..."; it collects their stats and
 * opens the content of the whole tree.
 */
public class ParentCategoryInfo extends CategoryInfo {
    /**
     * Adds no fields; every value comes from the given category.
     */
    public ParentCategoryInfo(CategoryInfo categoryInfo) {
        super(categoryInfo);
    }
}
