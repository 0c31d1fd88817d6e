/*
 * Carries a user's progress through a questionnaire: identifiers for the user, the list of
 * answered-question State records and the id of the last question delivered. It is a Gson model
 * through its @Expose fields and a Parcelable. Its writer and its Parcel constructor handle the
 * four fields in the same order.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

public class QuestionnaireUserState extends Asset implements Parcelable {

    @Expose private String                 user_id;
    @Expose private int                    hlt_user_id;
    /**
     * Has no initializer, so getState returns null on a default-built instance until setState or
     * deserialization fills it.
     */
    @Expose private ArrayList<State>       state;
    @Expose private int                    last_delivered_question_id;

    public static final Creator<QuestionnaireUserState> CREATOR = new Creator<QuestionnaireUserState>() {
        public QuestionnaireUserState createFromParcel(Parcel in) {
            return new QuestionnaireUserState(in);
        }

        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };

    /**
     * Returns 0; this parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeInt(hlt_user_id);
        // This typed-list write pairs with createTypedArrayList(State.CREATOR) in the Parcel
        // constructor. A null list is written as a -1 count and read back as null. Element class
        // names are not stored, so every entry must be a State.
        dest.writeTypedList(state);
        dest.writeInt(last_delivered_question_id);
    }

    public QuestionnaireUserState() {
        super();
        Debug.v();
    }

    /**
     * Reads user_id, hlt_user_id, the State list, then last_delivered_question_id, mirroring
     * writeToParcel; it skips the Debug.v() call the public constructor makes.
     */
    protected QuestionnaireUserState(Parcel in) {
        user_id = in.readString();
        hlt_user_id = in.readInt();
        state = in.createTypedArrayList(State.CREATOR);
        last_delivered_question_id = in.readInt();
    }

    public int getHltUserId()
    {
        return hlt_user_id;
    }

    public int getLastDeliveredQuestionId()
    {
        return last_delivered_question_id;
    }

    public ArrayList<State> getState()
    {
        return state;
    }

    public String getUserId()
    {
        return user_id;
    }

    public void setHltUserId(int hlt_user_id)
    {
        this.hlt_user_id = hlt_user_id;
    }

    public void setLastDeliveredQuestionId(int last_delivered_question_id)
    {
        this.last_delivered_question_id = last_delivered_question_id;
    }

    public void setState(ArrayList<State> state)
    {
        this.state = state;
    }

    public void setUserId(String user_id)
    {
        this.user_id = user_id;
    }
}
