/*
 * Groups the string codes that identify kinds of widget as constants on an annotation type. Its
 * SOURCE retention means the annotation itself is dropped at compile time. Each constant is a
 * compile-time String, so it is inlined wherever it is used.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WidgetType {

    String SEARCH = "search";
    String REFERENCE = "reference";
    String TEST_PREP = "test_prep";
    String DIRECTORY = "directory";
    String CUSTOM_QUIZ = "custom_quiz";
    String RESUME = "resume";
    String COUNTDOWN = "countdown";
    String RECOMMENDED_QUEUE = "recommended_queue";
    String SHOWCASE = "showcase";
    String CAROUSEL = "carousel";
    String TODAY = "today";
    String CATALOG = "catalog";
    String POSSIBILITY_OF_PASSING = "possibility_of_passing";
    String BLOCK = "block";
    String TILES = "tiles";
    String MESSAGES_MARQUEE = "messages_marquee";
    String MEDIA_LIBRARY = "media_library";
    String SOCIAL_PROOF = "social_proof";
    String CHECKLIST = "checklist";
}
