package com.qualadex.android.model;

/**
 * A section header placed in a list of categories; only its title is shown.
 */
public class CategoriesSection extends CategoryInfo {
    /**
     * Only the title is set; nothing else from CategoryInfo is filled in.
     */
    public String title;

    public CategoriesSection(String title) {
        this.title = title;
    }
}
