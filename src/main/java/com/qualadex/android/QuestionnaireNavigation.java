package com.qualadex.android;

import androidx.annotation.Nullable;

/**
 * Implemented by the questionnaire pages, which the activity tells about a request in progress.
 */
public interface QuestionnaireNavigation {

    /**
     * @param error The message to show, or null.
     */
    void updateLoadingUi(boolean loading, @Nullable String error);

}
