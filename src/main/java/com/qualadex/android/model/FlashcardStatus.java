/*
 * Lazily built, process-wide holder that queries the flashcard status rows once and keeps the
 * database id of each of the four named statuses in public fields. getStatusString maps an id back
 * to its name. An id stays 0, which equals INVALID_STATUS, until a row with that name is found,
 * and destroy drops the instance so the next getInstance queries again.
 */
package com.qualadex.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The {@link FlashcardStatus} class is a singleton used as a helper to retrieve the
 * flashcard status ids from the database. A Flashcard status identifies the state
 * (color) of a flashcard.
 *
 */
public class FlashcardStatus {

    public static final int INVALID_STATUS = 0;

    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String YELLOW = "yellow";
    public static final String UNANSWERED = "unanswered";

    /**
     * Volatile so a reset by the unsynchronized destroy is seen by later getInstance calls on
     * other threads.
     */
    private static volatile FlashcardStatus instance;

    private Context context;

    /**
     * Each id defaults to 0 and keeps it if the query returns no row with the matching name.
     */
    public int unanswered = 0;
    public int green = 0;
    public int yellow = 0;
    public int red = 0;

    private FlashcardStatus(Context context) {
        Debug.v(context);

        this.context = context;

        setup();
    }

    public static void destroy() {
        instance = null;
    }

    public static synchronized FlashcardStatus getInstance(Context context) {
        if (instance == null) {
            // Only the context given on the first call, or the first after destroy, is stored and
            // queried; later arguments are ignored.
            instance = new FlashcardStatus(context);
        }

        return instance;
    }

    private void setup() {
        Debug.v();

        // A null context skips the query and leaves all four ids at 0.
        if (context != null) {
            // Fetch flashcard status assets.
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DatabaseContract.FlashcardStatuses.CONTENT_URI, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FlashcardStatusAsset flashcardStatusAsset = new FlashcardStatusAsset(cursor);
                        int id = flashcardStatusAsset.getId();

                        switch (flashcardStatusAsset.getName()) {
                            case RED:
                                red = id;
                                break;
                            case YELLOW:
                                yellow = id;
                                break;
                            case GREEN:
                                green = id;
                                break;
                            case UNANSWERED:
                                unanswered = id;
                                break;
                            default:
                                // Any name other than the four constants throws, which fails the
                                // constructor and so getInstance.
                                throw new UnsupportedOperationException("Unknown flashcard status: " +
                                        flashcardStatusAsset.getName());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Checks green, then yellow, then red; any other id, including 0, gives "unanswered". If no
     * rows were loaded all four fields are 0, so an id of 0 matches green first and returns
     * "green".
     */
    public String getStatusString(int flashcardStatusId) {
        String status;

        if (flashcardStatusId == green) {
            status = GREEN;
        } else if (flashcardStatusId == yellow) {
            status = YELLOW;
        } else if (flashcardStatusId == red) {
            status = RED;
        } else {
            status = UNANSWERED;
        }

        return status;
    }
}
