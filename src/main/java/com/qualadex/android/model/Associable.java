/*
 * Groups the asset type names as string constants inside an annotation nested in an otherwise
 * empty interface.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Associable {
    /**
     * SOURCE retention drops the annotation from compiled classes; the constants are compile-time
     * strings, which lets BookmarkState use them as switch case labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AssetType {
        String ANNOTATION = "Annotation";
        String ANSWER = "Answer";
        String ATTACHMENT = "Attachment";
        String CARD = "Card";
        String CATEGORY = "Category";
        String DECK = "Deck";
        String FLASHCARD = "Flashcard";
        String GROUPING = "Grouping";
        String LEARNING_MODULE = "LearningModule";
        String LIBRARY = "Library";
        String MODULE_SECTION = "ModuleSection";
        String MONOGRAPH = "Monograph";
        String PURCHASE_ORDER = "PurchaseOrder";
        String TOPIC = "Topic";
        String V3FLASHCARD = "V3Flashcard";
        String WIDGET = "Widget";
    }
}
