package com.qualadex.android;

/**
 * Told by an answer list that the selection changed, so the submit button can be enabled or not.
 */
public interface SubmitButtonStateCallback {

    /**
     * Called after each change to the selection.
     */
    void updateSubmitButtonState();

}
