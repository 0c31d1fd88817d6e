package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Body of a state upload: each upload sets the one field it sends, and unset fields are left out
 * of the JSON.
 */
public class StatesHolder {
    /**
     * A field left null is omitted from the body, since Gson drops nulls unless serializeNulls is
     * set. An upload therefore sends only the list or object it filled.
     */
    @Expose
    public ArrayList<FlashcardState> flashcard_states;
    @Expose
    public ArrayList<CategoryState> category_states;
    @Expose
    public ArrayList<AttachmentState> attachment_states;
    @Expose
    public ArrayList<TopicState> topic_states;
    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;
    @Expose
    public ArrayList<RatingState> ratings;
    @Expose
    public ArrayList<UserState> user_states;
    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;
    @Expose
    public BookmarkState bookmark;
    @Expose
    public HighlightState highlight;
    @Expose
    public NoteState note;
    @Expose
    public ChecklistState checklist_state;
    @Expose
    public UserQuizAsset user_quiz_asset;
    @Expose
    public UserAsset user;
    /**
     * Plain string pairs, sent as a JSON object of strings.
     */
    @Expose
    public HashMap<String, String> user_profile;
}
