/*
 * Tracks a run of questions, holding a status value and a correctness mark for each one. It keeps
 * running counts of correct and incorrect answers and of the three colour statuses, so the getters
 * answer without scanning the arrays. setCorrect and setStatus keep those counts in step by taking
 * the old value out of its bucket before adding the new one. The completed figures and the
 * completed-all flag are set once at construction and only passed through, and mIndex is a
 * position the caller sets and reads. The whole state round-trips through an Android Parcel, with
 * the correctness counts rebuilt on read.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ProgressMeterData implements Parcelable {
    /**
     * Status value per question; a value matching none of the green, yellow or red statuses is
     * counted in no colour and shows up in getUnanswered.
     */
    private int[] mQuestions;
    // Per question: -1 unanswered, 1 correct, 0 incorrect
    private int[] mQuestionsCorrect;
    private int mIncorrect = 0;
    private int mCorrect = 0;
    /**
     * The mCompleted fields are assigned only in the constructors; no method here changes them
     * afterwards.
     */
    private int mCompletedIncorrect;
    private int mCompletedCorrect;
    private int mGreen = 0;
    private int mYellow = 0;
    private int mRed = 0;
    private int mCompletedGreen;
    private int mCompletedYellow;
    private int mCompletedRed;
    private boolean mCompletedAll;
    private int mIndex;

    /**
     * After the arrays are filled every question has the same status, so the one colour count
     * matching it is set to size, and with a status matching no colour all three stay 0; for
     * example, size 8 with the red status gives mRed 8 and getUnanswered 0.
     */
    public ProgressMeterData(Context context, int size, int completedIncorrect, int completedCorrect, int completedGreen, int completedYellow, int completedRed, boolean completedAll, int status, Boolean correct) {
        this(size, completedIncorrect, completedCorrect, completedGreen, completedYellow, completedRed, completedAll, status, correct);

        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);

        if (status == flashcardStatus.green) {
            mGreen = size;
        } else if (status == flashcardStatus.red) {
            mRed = size;
        } else if (status == flashcardStatus.yellow) {
            mYellow = size;
        }
    }

    /**
     * When correct is non-null, mCorrect or mIncorrect is seeded with size, matching every
     * mQuestionsCorrect entry set to 1 or 0.
     */
    private ProgressMeterData(int size, int completedIncorrect, int completedCorrect, int completedGreen, int completedYellow, int completedRed, boolean completedAll, int status, Boolean correct) {
        mQuestions = new int[size];
        mQuestionsCorrect = new int[size];
        mCompletedIncorrect = completedIncorrect;
        mCompletedCorrect = completedCorrect;
        mCompletedGreen = completedGreen;
        mCompletedYellow = completedYellow;
        mCompletedRed = completedRed;
        mCompletedAll = completedAll;

        // Every question starts with the same status and the same mark; a null correct marks each
        // entry -1, which counts toward neither total.
        for (int i = 0; i < size; i++) {
            mQuestions[i] = status;
            if (correct == null) {
                mQuestionsCorrect[i] = -1;
            } else if (correct) {
                mQuestionsCorrect[i] = 1;
                mCorrect += 1;
            } else {
                mQuestionsCorrect[i] = 0;
                mIncorrect += 1;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCompletedCorrect() {
        return mCompletedCorrect;
    }

    public int getCompletedGreen() {
        return mCompletedGreen;
    }

    public int getCompletedIncorrect() {
        return mCompletedIncorrect;
    }

    public int getCompletedRed() {
        return mCompletedRed;
    }

    public int getCompletedYellow() {
        return mCompletedYellow;
    }

    public int getCorrect() {
        return mCorrect;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getIncorrect() {
        return mIncorrect;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getRed() {
        return mRed;
    }

    /**
     * Counts questions whose status is none of the three colours; with 10 questions, 3 green, 2
     * yellow and 1 red this returns 4.
     */
    public int getUnanswered() {
        return mQuestions.length - (mRed + mYellow + mGreen);
    }

    public int getYellow() {
        return mYellow;
    }

    public boolean isCompletedAll() {
        return mCompletedAll;
    }

    /**
     * The array is read first, so an index outside 0..size-1 throws ArrayIndexOutOfBoundsException
     * before any count changes. Turning an entry from 0 to true lowers mIncorrect by one and
     * raises mCorrect by one, turning an entry from -1 to true only raises mCorrect, and setting
     * the value an entry already holds changes no count.
     */
    public void setCorrect(int index, boolean correct) {
        int last = mQuestionsCorrect[index];

        if (last != (correct ? 1 : 0)) {
            if (last == 1) {
                mCorrect -= 1;
            } else if (last == 0) {
                mIncorrect -= 1;
            }

            if (correct) {
                mCorrect += 1;
            } else if (!correct) {
                mIncorrect += 1;
            }
        }

        mQuestionsCorrect[index] = correct ? 1 : 0;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Same bookkeeping as setCorrect for the colour counts: the old status leaves its colour
     * bucket and the new one enters its own, and a status matching no colour touches neither. For
     * example, green to yellow gives mGreen -1 and mYellow +1.
     */
    public void setStatus(Context context, int index, int status) {
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);

        int last = mQuestions[index];

        if (last != status) {
            if (last == flashcardStatus.green) {
                mGreen -= 1;
            } else if (last == flashcardStatus.red) {
                mRed -= 1;
            } else if (last == flashcardStatus.yellow) {
                mYellow -= 1;
            }

            if (status == flashcardStatus.green) {
                mGreen += 1;
            } else if (status == flashcardStatus.red) {
                mRed += 1;
            } else if (status == flashcardStatus.yellow) {
                mYellow += 1;
            }
        }

        mQuestions[index] = status;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(mQuestions);
        dest.writeIntArray(mQuestionsCorrect);
        dest.writeInt(mCompletedIncorrect);
        dest.writeInt(mCompletedCorrect);
        // mCorrect and mIncorrect are not parcelled; they are recomputed from mQuestionsCorrect.
        dest.writeInt(mGreen);
        dest.writeInt(mYellow);
        dest.writeInt(mRed);
        dest.writeInt(mIndex);
        dest.writeInt(mCompletedGreen);
        dest.writeInt(mCompletedYellow);
        dest.writeInt(mCompletedRed);
        dest.writeInt(mCompletedAll ? 1 : 0);
    }

    public ProgressMeterData(Parcel in) {
        mQuestions = in.createIntArray();
        mQuestionsCorrect = in.createIntArray();
        mCompletedIncorrect = in.readInt();
        mCompletedCorrect = in.readInt();
        mGreen = in.readInt();
        mYellow = in.readInt();
        mRed = in.readInt();
        mIndex = in.readInt();
        mCompletedGreen = in.readInt();
        mCompletedYellow = in.readInt();
        mCompletedRed = in.readInt();
        mCompletedAll = (in.readInt() == 1);

        // Rebuilds mCorrect and mIncorrect from the marks, starting from their field initialisers'
        // 0; entries of -1 count toward neither.
        for (int answer : mQuestionsCorrect) {
            if (answer == 1) {
                mCorrect += 1;
            } else if (answer == 0) {
                mIncorrect += 1;
            }
        }
    }

    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel source) {
            return new ProgressMeterData(source);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };
}
