package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The order a user put the answers of an ordered response in, as answer ids. Its JSON form is the
 * flashcard state's raw answer.
 */
public class OrderedResponseEntry {
    @Expose
    private int[] ordered_answer_ids = new int[0];

    public OrderedResponseEntry() {
    }

    public OrderedResponseEntry(@NonNull ArrayList<AnswerAsset> answers) {
        ordered_answer_ids = new int[answers.size()];
        for (int i = 0; i < ordered_answer_ids.length; i++) {
            // Position i in the array is the answer's position in the given list.
            ordered_answer_ids[i] = answers.get(i).getId();
        }
    }

    public int[] getOrderedAnswerIds() {
        return ordered_answer_ids;
    }

    @NonNull
    @Override
    public String toString() {
        // A plain new Gson ignores @Expose and writes every non-transient field.
        return new Gson().toJson(this);
    }
}
