/*
 * Holds feature names as string constants; with SOURCE retention, the annotation itself is not
 * kept in compiled classes.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines names of the supported features.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Feature {
    String ADVANCED_FLASHCARD_STATS = "Advanced Flashcard Stats";
    String PAID_RATIONALES = "Paid Rationales";
}
