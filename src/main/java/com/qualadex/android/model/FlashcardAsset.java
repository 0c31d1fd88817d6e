package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Fetched in pages of up to 5000, and stored under the asset type name "Flashcard".
 */
@Api(path = "flashcards", limit = 5000)
@AssetType(type = "Flashcard")
public class FlashcardAsset extends BaseAsset implements AssetAssociable {

    /**
     * Creator used to create instance of the parcelable.
     */
    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel source) {
            return new FlashcardAsset(source);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    /**
     * Flashcard question types.
     */
    public static final class QuestionType {
        public static final String MULTIPLE_CHOICE = "Multiple Choice";
        public static final String SINGLE_CORRECT_SATA = "Single Correct SATA";
        public static final String BLANK_TEXT_COMPLETION = "Blank Text Completion";
        public static final String NUMERIC_ENTRY = "Numeric Entry";
        public static final String FRACTIONAL_NUMERIC_ENTRY = "Fractional Numeric Entry";
        public static final String DATE_PICKER = "Date Picker";
        public static final String ORDERED_RESPONSE = "Ordered Response";
        public static final String FLIPCARD = "Flipcard";
        public static final String HOTSPOT = "Hotspot";
        public static final String MATRIX_GRID = "Matrix Grid";
    }

    public static final String CATEGORY_ID = "category_id";

    public static final String GROUPING_ID = "grouping_id";

    /**
     * The column aliases must match the names the Cursor constructor looks up. For example,
     * CATEGORY_ID and the asset_association_* aliases feed those fields.
     */
    public static final String[] PROJECTION = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.v2_flashcard_id",
        "flashcards.question",
        "flashcards.rationale",
        "flashcards.question_type",
        "flashcards.blank_text_columns",
        "flashcards.seconds_per_question_delta",
        "flashcards.matrix_grid_column_headers",
        "product_associations.category_id"
    };

    public static final String[] PROJECTION_QUIZ_GROUPINGS = new String[]{
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.question",
        "asset_associations.id AS " + CATEGORY_ID,
        "flashcard_states.correct",
        "flashcard_states.time_in_seconds"
    };

    public static final String[] PROJECTION_FTS = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("categories.id AS " + CATEGORY_ID),
        "flashcards.id",
        "flashcards.question"
    };

    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.question_type",
        "asset_associations.button_text AS asset_association_button_text",
        "asset_associations.sort_order AS asset_association_order",
        "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    public static final String[] PROJECTION_FILTERS = new String[]{
        DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
        "flashcards.question",
        "categories.id AS " + CATEGORY_ID,
        "flashcard_states.correct"
    };

    /**
     * Database attributes.
     */
    @Expose
    private int v2_flashcard_id;
    @Expose
    private String question;
    @Expose
    private String rationale;
    @Expose
    private String question_type;
    @Expose
    private int blank_text_columns;
    @Expose
    private int seconds_per_question_delta;
    /**
     * Defaults to an empty array so that the insert loop runs zero times when the JSON omits the
     * ids.
     */
    @Expose
    private int[] attachment_ids = new int[]{};
    @Expose
    private ArrayList<String> matrix_grid_column_headers;

    /**
     * Database relationships.
     */
    private ArrayList<AnswerAsset> answers = new ArrayList<>();
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    /**
     * Name of the exhibit button.
     */
    private String exhibitButtonText = null;

    /**
     * This attribute stores a list of exhibit topics if the flashcard has any.
     */
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();

    /**
     * This attribute stores group specific information about the flashcard.
     */
    private FlashcardState flashcardState = new FlashcardState();

    /**
     * Joined attributes from the flashcard states.
     */
    private int flashcard_status_id;
    private Boolean correct;
    private int time_in_seconds;
    private int groupingId;

    /**
     * Joined category id.
     */
    private int categoryId;

    /**
     * Joined attributes from the asset associations.
     */
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;

    /**
     * Default constructor for creating object.
     */
    public FlashcardAsset() {

    }

    /**
     * Constructor for creating object from cursor.
     *
     * @param cursor provider used to initialize the object
     */
    public FlashcardAsset(Cursor cursor) {
        super(cursor);

        int columnId;

        // Every column is optional. A getColumnIndex of -1 leaves the field at its default, so one
        // constructor serves all the projections.
        columnId = cursor.getColumnIndex("v2_flashcard_id");
        if (columnId != -1) {
            v2_flashcard_id = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex("question");
        if (columnId != -1) {
            question = cursor.getString(columnId);
        }

        columnId = cursor.getColumnIndex("rationale");
        if (columnId != -1) {
            rationale = cursor.getString(columnId);
        }

        columnId = cursor.getColumnIndex("question_type");
        if (columnId != -1) {
            question_type = cursor.getString(columnId);
        }

        columnId = cursor.getColumnIndex("blank_text_columns");
        if (columnId != -1) {
            blank_text_columns = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex("seconds_per_question_delta");
        if (columnId != -1) {
            seconds_per_question_delta = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex("matrix_grid_column_headers");
        if (columnId != -1) {
            // The column holds the JSON that getContentValues writes. A stored "null" or an SQL
            // NULL gives a null list.
            matrix_grid_column_headers = new Gson().fromJson(cursor.getString(columnId), new TypeToken<ArrayList<String>>(){}.getType());
        }

        columnId = cursor.getColumnIndex("flashcard_status_id");
        if (columnId != -1) {
            flashcard_status_id = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex("correct");
        if (columnId != -1) {
            // A tri-state value: NULL means not answered, 1 means correct, and any other number
            // means incorrect.
            correct = cursor.isNull(columnId) ? null : cursor.getInt(columnId) == 1;
        }

        columnId = cursor.getColumnIndex("time_in_seconds");
        if (columnId != -1) {
            time_in_seconds = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex(CATEGORY_ID);
        if (columnId != -1) {
            categoryId = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex("asset_association_button_text");
        if (columnId != -1) {
            asset_association_button_text = cursor.getString(columnId);
        }

        columnId = cursor.getColumnIndex("asset_association_order");
        if (columnId != -1) {
            asset_association_order = cursor.getInt(columnId);
        }

        columnId = cursor.getColumnIndex("asset_association_asset_a_context");
        if (columnId != -1) {
            asset_association_asset_a_context = cursor.getString(columnId);
        }

        columnId = cursor.getColumnIndex(GROUPING_ID);
        if (columnId != -1) {
            groupingId = cursor.getInt(columnId);
        }
    }

    /**
     * Constructor for creating object from parcelable.
     *
     * @param parcel provided to initialize the object
     */
    public FlashcardAsset(Parcel parcel) {
        // The base class state is read first, then categoryId. This must mirror the order in
        // writeToParcel.
        super(parcel);
        categoryId = parcel.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The flashcard row and its flashcard_states rows are deleted together, both keyed by this
        // id.
        operations.add(ContentProviderOperation.newDelete(uri).withSelection("id=?", new String[]{String.valueOf(id)}).build());

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri).withSelection("flashcard_id=?", new String[]{String.valueOf(id)}).build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The flashcard row is inserted first, then one join row for each attachment id. Duplicate
        // ids produce duplicate insert operations.
        operations.add(ContentProviderOperation.newInsert(uri).withValues(getContentValues()).build());

        // Insert attachments associated with the flashcard.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(id)));
        for (int attachmentId : attachment_ids) {
            ContentValues values = new ContentValues();
            values.put("flashcard_id", id);
            values.put("attachment_id", attachmentId);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        return operations;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * Flashcard answer list.
     *
     * @return flashcard answer list
     */
    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    /**
     * Assets associated with the flashcard.
     *
     * @return assets associated with the flashcard
     */
    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    /**
     * @see AssetAssociable#getAssetAssociationButtonText()
     */
    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    /**
     * @see AssetAssociable#getAssetAssociationOrder()
     */
    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    /**
     * @see AssetAssociable#getAssetAssociationAssetAContext()
     */
    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    /**
     * @see AssetAssociable#getAssetId()
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    /**
     * @return displays the format in which the asset should be presented
     */
    @Override
    public String getAssetAssociationDisplayType() {
        return null;
    }

    /**
     * Specifies list of attachment ids associated with the flashcard.
     *
     * @return list of attachment ids associated with the flashcard
     */
    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    /**
     * List of attachment objects that belong to the flashcard.
     *
     * @return list of attachment objects that belong to the flashcard
     */
    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    /**
     * Number of columns needed to display fill in the blank questions.
     *
     * @return number of columns needed to display fill in the blank questions
     */
    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    /**
     * Get the category id for a flashcard.
     * <p>
     * Note that the field will only be set when the query provides a category id column.
     *
     * @return category ID
     */
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("v2_flashcard_id", v2_flashcard_id);
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("question_type", question_type);
        values.put("blank_text_columns", blank_text_columns);
        values.put("seconds_per_question_delta", seconds_per_question_delta);
        // A null list is stored as the JSON text "null", which the Cursor constructor reads back
        // as null.
        values.put("matrix_grid_column_headers", new Gson().toJson(matrix_grid_column_headers));
        return values;
    }

    /**
     * null or not answered, true or correct answer, false or incorrect answer
     *
     * @return whether or not the answer was correct
     */
    public Boolean getCorrect() {
        return correct;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    /**
     * Returns exhibit button's name.
     *
     * @return exhibit button's name
     */
    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    /**
     * Returns list of exhibit topics.
     *
     * @return list of exhibit topics
     */
    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    /**
     * Get information about the flashcard that is group specific.
     */
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    /**
     * Flashcard status id.
     * <p>
     * Note that the field will only be set when the query provides a flashcard status id column.
     *
     * @return database flashcard status id
     */
    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    /**
     * FlashcardGrouping FK ID
     *
     * @return flashcard grouping id
     */
    public int getGroupingId() {
        return groupingId;
    }

    /**
     * Column headers to display in the header row of the matrix grid (Matrix Grid).
     *
     * @return column headers to display in the header row of the matrix grid (Matrix Grid)
     */
    public ArrayList<String> getMatrixGridColumnHeaders() {
        return matrix_grid_column_headers;
    }

    /**
     * Flashcard question text.
     *
     * @return flashcard question text
     */
    public String getQuestion() {
        return question;
    }

    /**
     * One of:
     * Multiple Choice
     * Single Correct SATA
     * Blank Text Completion
     * Numeric Entry
     * Fractional Numeric Entry
     * Date Picker
     * Ordered Response
     * Flipcard
     * Hotspot
     * Matrix Grid
     * <p>
     * Defaults to Multiple Choice when no type is set.
     *
     * @return flashcard question type, {@link QuestionType}
     */
    public String getQuestionType() {
        // A null type is replaced with Multiple Choice and kept in the field, so later calls and
        // getters see the default.
        if (question_type == null) {
            question_type = QuestionType.MULTIPLE_CHOICE;
        }
        return question_type;
    }

    /**
     * Rationale text.
     *
     * @return rationale text
     */
    public String getRationale() {
        return rationale;
    }

    /**
     * Seconds added to or removed from the question time, as a positive or negative value.
     *
     * @return time counter adjustment in seconds
     */
    public int getSecondsPerQuestionDelta() {
        return seconds_per_question_delta;
    }

    /**
     * The amount of time spent on a flashcard.
     *
     * @return time spent on a flashcard
     */
    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    /**
     * Version 2 flashcard id.
     *
     * @return version 2 flashcard id
     */
    public int getV2FlashcardId() {
        return v2_flashcard_id;
    }

    /**
     * @see FlashcardAsset#getAnswers()
     */
    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    /**
     * @see FlashcardAsset#getAssetAssociables()
     */
    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    /**
     * @see FlashcardAsset#getAssetAssociationButtonText()
     */
    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    /**
     * @see FlashcardAsset#getAssetAssociationOrder()
     */
    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    /**
     * @see FlashcardAsset#getAttachmentIds()
     */
    public void setAttachmentIds(int[] attachmentIds) {
        this.attachment_ids = attachmentIds;
    }

    /**
     * @see FlashcardAsset#getAttachments()
     */
    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    /**
     * @see FlashcardAsset#getBlankTextColumns()
     */
    public void setBlankTextColumns(int blankTextColumns) {
        this.blank_text_columns = blankTextColumns;
    }

    /**
     * @see FlashcardAsset#getCategoryId()
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @see FlashcardAsset#getCorrect()
     */
    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    /**
     * @see FlashcardAsset#getExhibitButtonText()
     */
    public void setExhibitButtonText(String topicButtonText) {
        this.exhibitButtonText = topicButtonText;
    }

    /**
     * @see FlashcardAsset#getExhibitTopics()
     */
    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics) {
        this.exhibitTopics = exhibitTopics;
    }

    /**
     * @see FlashcardAsset#getFlashcardState()
     */
    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    /**
     * @see FlashcardAsset#getFlashcardStatusId()
     */
    public void setFlashcardStatusId(int flashcardStatusId) {
        this.flashcard_status_id = flashcardStatusId;
    }

    /**
     * @see FlashcardAsset#getGroupingId()
     */
    public void setGroupingId(int groupingId) {
        this.groupingId = groupingId;
    }

    /**
     * @see FlashcardAsset#getMatrixGridColumnHeaders()
     */
    public void setMatrixGridColumnHeaders(ArrayList<String> matrix_grid_column_headers) {
        this.matrix_grid_column_headers = matrix_grid_column_headers;
    }

    /**
     * @see FlashcardAsset#getQuestion()
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * @see FlashcardAsset#getQuestionType()
     */
    public void setQuestionType(String questionType) {
        this.question_type = questionType;
    }

    /**
     * @see FlashcardAsset#getRationale()
     */
    public void setRationale(String rationale) {
        this.rationale = rationale;
    }

    /**
     * @see FlashcardAsset#getSecondsPerQuestionDelta()
     */
    public void setSecondsPerQuestionDelta(int secondsPerQuestionDelta) {
        this.seconds_per_question_delta = secondsPerQuestionDelta;
    }

    /**
     * @see FlashcardAsset#getTimeInSeconds()
     */
    public void setTimeInSeconds(int timeInSeconds) {
        this.time_in_seconds = timeInSeconds;
    }

    /**
     * @see FlashcardAsset#getV2FlashcardId()
     */
    public void setV2FlashcardId(int v2FlashcardId) {
        this.v2_flashcard_id = v2FlashcardId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base class state and categoryId survive parcelling. The question, the answers
        // and the joined fields are lost.
        super.writeToParcel(dest, flags);
        dest.writeInt(categoryId);
    }
}
