/*
 * Holds a user-built quiz for both the user_quizzes table and the user_quizzes api path. Gson
 * sends only the exposed fields: quiz_id under the name "id" through
 * EmptyOrZeroValueAsJsonNullSerializer, category_id, quiz_name, review_after_finish and
 * flashcard_ids. The Cursor constructor accepts either PROJECTION or
 * PROJECTION_JOIN_CATEGORY_STATE and reads the category state columns only when they are present.
 * flashcardAssets exists only in memory, and callers fill it through the list that
 * getFlashcardAssets returns.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A custom quiz the user built from flashcards. Locally it is keyed by _id, counted down from
 * Integer.MAX_VALUE, and its category_id starts equal to it, acting as the quiz's own category for
 * flashcard and category states; the api's quiz id and category id replace them once uploaded.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseState {
    /**
     * Names are qualified with the table so that the same list still works in joined queries, and
     * the cursor exposes them under the bare names the constructor looks up.
     */
    public static final String[] PROJECTION = new String[]{
            "user_quizzes._id",
            "user_quizzes.quiz_id",
            "user_quizzes.category_id",
            "user_quizzes.quiz_name",
            "user_quizzes.review_after_finish",
            "user_quizzes.mobile_created_at",
            "user_quizzes.deleted",
    };

    /**
     * {@link #PROJECTION} with the state of the quiz's category.
     */
    public static final String[] PROJECTION_JOIN_CATEGORY_STATE = new String[]{
            "user_quizzes._id",
            "user_quizzes.quiz_id",
            "user_quizzes.category_id",
            "user_quizzes.quiz_name",
            "user_quizzes.review_after_finish",
            "user_quizzes.mobile_created_at",
            "user_quizzes.deleted",
            "category_states.category_status_id AS category_state_status_id",
            "category_states.number AS category_state_number",
    };

    /**
     * The api's id of the quiz, 0 until uploaded.
     */
    @Expose
    @SerializedName("id")
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int quiz_id;

    @Expose
    private int category_id;

    @Expose
    private String quiz_name;

    @Expose
    private boolean review_after_finish;

    /**
     * Starts as an empty array, so a new instance sends an empty list rather than null. The Cursor
     * constructor never fills it, so quizzes loaded from the database keep it empty.
     */
    @Expose
    private int[] flashcard_ids = new int[0];

    // extra data for ease
    private int categoryStateStatusId;
    /**
     * Read only under the category_state_number alias, so it stays 0 with the plain PROJECTION.
     */
    private int categoryStateNumber;
    /**
     * Never exposed to Gson and never written to content values.
     */
    private ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    public UserQuizAsset() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getCategoryStateNumber() {
        return categoryStateNumber;
    }

    public int getCategoryStateStatusId() {
        return categoryStateStatusId;
    }

    /**
     * The flashcard ids go to user_quizzes_flashcards, not to this row.
     */
    @Override
    public ContentValues getContentValues() {
        // The base columns come first, then this quiz's own columns.
        ContentValues values = super.getContentValues();
        values.put("quiz_id", quiz_id);
        values.put("category_id", category_id);
        values.put("quiz_name", quiz_name);
        // Stored through ContentValues as a boolean, and the Cursor constructor reads 1 back as
        // true.
        values.put("review_after_finish", review_after_finish);
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    @NonNull
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        // Returns the field itself, not a copy, so adding to the returned list changes this quiz;
        // the field is never reassigned, so the list is never null.
        return flashcardAssets;
    }

    public int[] getFlashcardIds() {
        // Returns the array itself, so writing into it changes what is sent to the api.
        return flashcard_ids;
    }

    public int getQuizId() {
        return quiz_id;
    }

    public String getQuizName() {
        return quiz_name;
    }

    public boolean isReviewAfterFinish() {
        return review_after_finish;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setFlashcardIds(int[] flashcard_ids) {
        this.flashcard_ids = flashcard_ids;
    }

    public void setQuizName(String quiz_name) {
        this.quiz_name = quiz_name;
    }

    public void setReviewAfterFinish(boolean review_after_finish) {
        this.review_after_finish = review_after_finish;
    }

    public UserQuizAsset(Cursor cursor) {
        super(cursor);

        // Each column is optional; a column that is not selected leaves its field at the Java
        // default.
        int quizIdIndex = cursor.getColumnIndex("quiz_id");
        if (quizIdIndex != -1) {
            quiz_id = cursor.getInt(quizIdIndex);
        }

        int categoryIdIndex = cursor.getColumnIndex("category_id");
        if (categoryIdIndex != -1) {
            category_id = cursor.getInt(categoryIdIndex);
        }

        int quizNameIndex = cursor.getColumnIndex("quiz_name");
        if (quizNameIndex != -1) {
            quiz_name = cursor.getString(quizNameIndex);
        }

        int reviewAfterFinishIndex = cursor.getColumnIndex("review_after_finish");
        if (reviewAfterFinishIndex != -1) {
            // Only 1 counts as true; any other stored value reads as false.
            review_after_finish = cursor.getInt(reviewAfterFinishIndex) == 1;
        }

        int deletedIndex = cursor.getColumnIndex("deleted");
        if (deletedIndex != -1) {
            setDeleted(cursor.getInt(deletedIndex) == 1);
        }

        // category state data
        int categoryStateStatusIdIndex = cursor.getColumnIndex("category_state_status_id");
        // This alias exists only in PROJECTION_JOIN_CATEGORY_STATE; with the plain projection the
        // status id stays 0.
        if (categoryStateStatusIdIndex != -1) {
            categoryStateStatusId = cursor.getInt(categoryStateStatusIdIndex);
        }

        int categoryStateNumberIndex = cursor.getColumnIndex("category_state_number");
        if (categoryStateNumberIndex != -1) {
            categoryStateNumber = cursor.getInt(categoryStateNumberIndex);
        }
    }
}
