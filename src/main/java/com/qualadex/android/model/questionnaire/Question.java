/*
 * Holds one questionnaire question as a Gson model and as an Android Parcelable. The fields marked
 * @Expose carry the JSON payload. flashcardAsset and successful are extra client-side state that
 * is not marked, yet they still travel through the parcel and count in equals and hashCode.
 * Parceling writes and reads every field in one fixed sequence, so writeToParcel and the Parcel
 * constructor must change together. The current_state list holds State entries, and State's own
 * equals decides list equality here.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.EmptyOrZeroValueAsJsonNullSerializer;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;
import java.util.Objects;

public class Question extends Asset implements Parcelable {

    @Expose private String                     id;
    @Expose private String                     user_id;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int                                hlt_user_id;
    /**
     * Kept as a raw JsonElement so the response can be any JSON shape; it is parceled as JSON text
     * rather than as a typed value.
     */
    @Expose private JsonElement                response;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int                                next_question;
    @Expose @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String                             classification;
    /**
     * Both lists start empty rather than null because the Parcel constructor appends into them
     * with readList; a null list there would throw.
     */
    @Expose private ArrayList<State>           current_state = new ArrayList<>();
    @Expose private ArrayList<Integer>         purchase_orders = new ArrayList<>();

    private FlashcardAsset                     flashcardAsset;
    private boolean                            successful;

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * Returns 0, as this parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(user_id);
        dest.writeInt(hlt_user_id);
        // A Parcel cannot hold a JsonElement directly, so the tree is written as its JSON text and
        // parsed back in the Parcel constructor.
        dest.writeString(new Gson().toJson(response));
        dest.writeInt(next_question);
        dest.writeString(classification);
        dest.writeList(current_state);
        dest.writeList(purchase_orders);
        dest.writeParcelable(flashcardAsset, flags);
        // Booleans go in as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(successful ? 1 : 0);
    }

    public Question() {
        super();
        Debug.v();
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, user_id, hlt_user_id, response text,
     * next_question, classification, both lists, flashcardAsset, successful. Unlike the public
     * constructor, it does not call Debug.v().
     */
    private Question(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        hlt_user_id = in.readInt();
        response = new Gson().fromJson(in.readString(), JsonElement.class);
        next_question = in.readInt();
        classification = in.readString();
        // readList adds to the list the field initializer created, so it relies on a fresh
        // instance; each element comes back through State's class loader.
        in.readList(current_state, State.class.getClassLoader());
        in.readList(purchase_orders, Integer.class.getClassLoader());
        // writeParcelable stores the concrete class name, so FlashcardAsset's loader is supplied
        // to find that class again.
        flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
        successful = in.readInt() == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Question question = (Question) o;
        // Compares all ten fields, including the unexposed ones, and does not consult Asset's
        // equals. hashCode below uses the same set, so equal questions hash alike.
        return hlt_user_id == question.hlt_user_id &&
                next_question == question.next_question &&
                successful == question.successful &&
                Objects.equals(id, question.id) &&
                Objects.equals(user_id, question.user_id) &&
                Objects.equals(response, question.response) &&
                Objects.equals(classification, question.classification) &&
                Objects.equals(current_state, question.current_state) &&
                Objects.equals(purchase_orders, question.purchase_orders) &&
                Objects.equals(flashcardAsset, question.flashcardAsset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, user_id, hlt_user_id, response, next_question, classification, current_state, purchase_orders, flashcardAsset, successful);
    }

    public String getClassification()
    {
        return classification;
    }

    /**
     * Returns the field itself, not a copy, so a caller that edits this list changes the question.
     */
    public ArrayList<State> getCurrentState()
    {
        return current_state;
    }

    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }

    public int getHltUserId()
    {
        return hlt_user_id;
    }

    public String getId()
    {
        return id;
    }

    public int getNextQuestion()
    {
        return next_question;
    }

    public ArrayList<Integer> getPurchaseOrders() {
        return purchase_orders;
    }

    public JsonElement getResponse()
    {
        return response;
    }

    public boolean getSuccessful() {
        return successful;
    }

    public String getUserId()
    {
        return user_id;
    }

    public void setClassification(String classification)
    {
        this.classification = classification;
    }

    public void setCurrentState(ArrayList<State> current_state)
    {
        this.current_state = current_state;
    }

    public void setFlashcardAsset(FlashcardAsset flashcardAsset) {
        this.flashcardAsset = flashcardAsset;
    }

    public void setHltUserId(int hlt_user_id)
    {
        this.hlt_user_id = hlt_user_id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setNextQuestion(int next_question)
    {
        this.next_question = next_question;
    }

    public void setPurchaseOrders(ArrayList<Integer> purchase_orders) {
        this.purchase_orders = purchase_orders;
    }

    public void setResponse(JsonElement response)
    {
        this.response = response;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setUserId(String user_id)
    {
        this.user_id = user_id;
    }
}
