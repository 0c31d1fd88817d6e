package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The columns a user checked in each row of a matrix grid. Its JSON form is the flashcard state's
 * raw answer.
 */
public class MatrixGridEntry {
    @Expose
    public ArrayList<Selection> matrix_grid_selections;

    public MatrixGridEntry(@NonNull ArrayList<AnswerAsset> answers) {
        matrix_grid_selections = new ArrayList<>(answers.size());
        for (AnswerAsset answer : answers) {
            // One row per answer, in list order; an empty answer list gives an empty selection
            // array.
            matrix_grid_selections.add(new Selection(answer.getId(), answer.getMatrixGridSelected()));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // A plain new Gson ignores @Expose, so every non-transient field is written.
        return new Gson().toJson(this);
    }

    /**
     * One row: the answer id and the checked flag of each column.
     */
    public static class Selection {
        @Expose
        public int answer_id;
        @Expose
        public ArrayList<Boolean> selections;

        Selection(int answerId, ArrayList<Boolean> selections) {
            answer_id = answerId;
            this.selections = selections;
        }
    }
}
