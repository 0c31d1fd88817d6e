package com.qualadex.android.ui;

/**
 * The look of a multiple choice answer button: radio for one answer, checkbox for select all that
 * apply, each plain or lettered (A, B, C, D).
 */
public enum AnswerButtonType {
    TYPE_RADIO,
    TYPE_CHECKBOX,
    /**
     * The lettered types keep the selection rule of their plain counterparts above and only add
     * the letters.
     */
    TYPE_ABCD_RADIO,
    TYPE_ABCD_CHECKBOX
}
