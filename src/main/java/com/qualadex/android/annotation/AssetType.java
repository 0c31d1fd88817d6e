package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The backend type name of an asset (one of {@code Associable.AssetType}), read at runtime by
 * {@code BaseAsset.getType()} and by bookmark, note and highlight saving.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssetType {
    /**
     * Must match the backend's name exactly, for example "Answer" for AnswerAsset. It is read at
     * runtime, hence the RUNTIME retention.
     */
    String type();
}
