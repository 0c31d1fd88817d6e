/*
 * Holds a questionnaire's id, name and the user's state on it as the fields Gson exposes. It also
 * holds a question, the user's first name and a summary, which are set through setters and ignored
 * by Gson. All six fields travel in a Parcel, written and read in the same order. The two nested
 * objects are themselves Parcelables, each read with its own class's loader.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.model.Asset;

/**
 * A questionnaire from the api with the user's progress on it. The question being answered, the
 * user's first name and the summary text are filled in on the device and are not sent.
 */
public class Questionnaire extends Asset implements Parcelable {

    @Expose private int                        id;
    @Expose private String                     name;
    @Expose private QuestionnaireUserState     questionnaire_user_state;

    /**
     * These are filled only through the setters or from a Parcel.
     */
    private Question                           question;
    private String                             userFirstName;
    private String                             summary;

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // writeParcelable accepts null, and readParcelable then returns null, so a questionnaire
        // without a user state or question still round-trips.
        dest.writeParcelable(questionnaire_user_state, flags);
        dest.writeParcelable(question, flags);
        dest.writeString(userFirstName);
        dest.writeString(summary);
    }

    public Questionnaire() {
        super();
    }

    /**
     * Private, so parcels are rebuilt only through CREATOR; the reads follow writeToParcel's
     * order.
     */
    private Questionnaire(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Passing the nested class's loader lets the Parcel find that class's CREATOR when
        // unmarshalling.
        questionnaire_user_state = in.readParcelable(QuestionnaireUserState.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        userFirstName = in.readString();
        summary = in.readString();
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public Question getQuestion()
    {
        return question;
    }

    public QuestionnaireUserState getQuestionnaireUserState()
    {
        return questionnaire_user_state;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getUserFirstName()
    {
        return userFirstName;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setQuestion(Question question)
    {
        this.question = question;
    }

    public void setQuestionnaireUserState(QuestionnaireUserState questionnaireUserState)
    {
        this.questionnaire_user_state = questionnaireUserState;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setUserFirstName(String userFirstName)
    {
        this.userFirstName = userFirstName;
    }
}
