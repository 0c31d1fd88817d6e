package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One answer of a flashcard. By question type it is a choice (correct or not), a place in an
 * ordered response (correct_order), a matrix grid row (matrix_grid_correct per column), or the
 * single answer of a numeric entry (content is an {@link AnswerNumericEntry} as JSON) or of a date
 * picker (content is the date format). The selected, hidden and expanded flags are the user's
 * working state on screen.
 */
@Api(path = "answers")
@AssetType(type = "Answer")
public class AnswerAsset extends BaseAsset {
    @Expose
    private int flashcard_id;
    @Expose
    private String text;
    @Expose
    private String content;
    @Expose
    private String rationale;
    @Expose
    private boolean correct;
    @Expose
    private int sort_order;
    @Expose
    private int correct_order;
    @Expose
    private ArrayList<Boolean> matrix_grid_correct;
    @Expose
    private int navigation_item_id;

    /**
     * Working state only. These fields are not part of getContentValues, so they reset whenever
     * the answer is read again from the database.
     */
    private boolean selected;
    private boolean hidden;
    private boolean expanded;
    /**
     * Created lazily by their getters, sized like matrix_grid_correct.
     */
    private ArrayList<Boolean> matrixGridSelected;
    private ArrayList<Boolean> matrixGridHidden;

    public AnswerAsset() {
    }

    public AnswerAsset(Cursor cursor) {
        super(cursor);

        // Each column is read only when the query selected it; missing columns keep their default
        // values.
        int index = cursor.getColumnIndex("text");
        if (index != -1) {
            text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            content = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rationale");
        if (index != -1) {
            rationale = cursor.getString(index);
        }

        // The boolean is stored as 1 or 0, as getContentValues writes it.
        index = cursor.getColumnIndex("correct");
        if (index != -1) {
            correct = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("correct_order");
        if (index != -1) {
            correct_order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("matrix_grid_correct");
        if (index != -1) {
            // Stored as JSON; the text "null" or SQL NULL gives a null list.
            matrix_grid_correct = new Gson().fromJson(cursor.getString(index), new TypeToken<ArrayList<Boolean>>(){}.getType());
        }

        index = cursor.getColumnIndex("navigation_item_id");
        if (index != -1) {
            navigation_item_id = cursor.getInt(index);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The content as a date format pattern, or null when it is empty or no valid pattern.
     */
    @Nullable
    public String getAnswerAsDateFormat() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            // Built only to check the pattern. An invalid pattern such as "yyyy-qq" throws
            // IllegalArgumentException.
            new SimpleDateFormat(content);
            return content;
        } catch (IllegalArgumentException e) {
            Debug.v("Invalid date format: %s", e);
            return null;
        }
    }

    /**
     * The content parsed as an {@link AnswerNumericEntry}, or an empty entry when it is not one.
     */
    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        AnswerNumericEntry numericEntry = null;

        try {
            // Gson gives null for null or empty content and throws on malformed JSON; both cases
            // end in an empty entry.
            numericEntry = new Gson().fromJson(content, AnswerNumericEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid numeric entry: %s", e);
        }

        return numericEntry != null ? numericEntry : new AnswerNumericEntry();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("text", text);
        values.put("content", content);
        values.put("rationale", rationale);
        values.put("correct", correct);
        values.put("sort_order", sort_order);
        values.put("correct_order", correct_order);
        // Stored as JSON. A null list is written as the text "null", which the cursor constructor
        // reads back as null.
        values.put("matrix_grid_correct", new Gson().toJson(matrix_grid_correct));
        values.put("navigation_item_id", navigation_item_id);
        return values;
    }

    public boolean getCorrect() {
        return correct;
    }

    /**
     * Position of this answer in a correct ordered response.
     */
    public int getCorrectOrder() {
        return correct_order;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    /**
     * Per column of a matrix grid row: whether checking it is correct.
     */
    public ArrayList<Boolean> getMatrixGridCorrect() {
        return matrix_grid_correct;
    }

    /**
     * Per column: whether the user hid it; created all false, null without a matrix grid.
     */
    public ArrayList<Boolean> getMatrixGridHidden() {
        if (matrixGridHidden == null && matrix_grid_correct != null) {
            // Sized once from matrix_grid_correct: 3 columns give [false, false, false]. A later
            // change to the column count does not resize it.
            matrixGridHidden = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), false));
        }
        return matrixGridHidden;
    }

    /**
     * Per column: whether the user checked it; created all false, null without a matrix grid.
     */
    public ArrayList<Boolean> getMatrixGridSelected() {
        if (matrixGridSelected == null && matrix_grid_correct != null) {
            // Same lazy sizing as the hidden list, one flag per column.
            matrixGridSelected = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), false));
        }
        return matrixGridSelected;
    }

    /**
     * The navigation item recommended to a user who gave this answer.
     */
    public int getNavigationItemId() {
        return navigation_item_id;
    }

    public String getRawContent() {
        return content;
    }

    public String getRawRationale() {
        return rationale;
    }

    public String getText() {
        return text;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Replaces the lazy list. If null is set, the next get recreates it all false when there is a
     * grid.
     */
    public void setMatrixGridSelected(ArrayList<Boolean> matrixGridSelected) {
        this.matrixGridSelected = matrixGridSelected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
