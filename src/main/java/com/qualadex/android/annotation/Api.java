package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Backend endpoint of a model: the path under the API base, fixed query params ("k=v&k2=v2"),
 * the page size (0 lets the server choose) and whether the sync may ask only for changes since
 * the last update (deltas) or must replace the whole table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {
    /**
     * Relative to the API base, for example "annotations" for AnnotationAsset.
     */
    String path();

    String params() default "";

    int limit() default 0;

    /**
     * True by default, so a model must opt out to have its table replaced on every sync.
     */
    boolean deltas() default true;
}
