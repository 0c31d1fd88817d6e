/*
 * String constants for the grouping_type values of a GroupingAsset; SOURCE retention keeps the
 * annotation to compile time, while the constants stay usable as ordinary strings.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * These map to groupings:grouping_type in the database
 *
 */
@Retention( RetentionPolicy.SOURCE )
public @interface GroupingType {

    String STANDARD = "Standard";
    String QUIZ = "Quiz";
    String ITEM_CLUSTER = "Item Cluster";
    String CASE_STUDY = "Case Study";
    String EXHIBIT = "Exhibit";
}
