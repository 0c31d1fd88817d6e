/*
 * Binds a quiz grouping to a list row. It tallies answered, correct and timed flashcards, maps the
 * grouping's numeric state to a category status, and fills in the title, status text and lock
 * icon. The public constructor inflates the row layout and hands it to the private one, which
 * looks up the views and hides the progress meter. Tapping the row opens the grouping when it is
 * purchased and the upgrade screen otherwise.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;

public class QuizListItem extends BaseViewHolder {

    private final TextView mCategoryTitle;
    private final TextView mCategoryStatus;
    private final ImageView mLock;
    private final ProgressMeter mProgressBar;
  
    public QuizListItem(@NonNull Context context,
                        @NonNull ViewGroup parent) {

        // attachToRoot is false because the list attaches the row itself.
        this(LayoutInflater.from(context).inflate(R.layout.category_row, parent, false));
    }

    @Override
    public <T> void bindAsset(@NonNull final Context context, @NonNull final T asset) {

        Debug.v();

        // The asset must be a QuizGroupingAsset; any other type throws ClassCastException here.
        final QuizGroupingAsset quizGroupingAsset = (QuizGroupingAsset) asset;
        ArrayList<FlashcardAsset> flashcards = quizGroupingAsset.getFlashcardAssets();

        int numCorrect = 0;
        int answeredFlashcardCount = 0;
        long timeSpentInSeconds = 0;

        // A null correct flag marks an unanswered card, which counts toward neither total, but its
        // time is still added. E.g. flags true, false and null with times 10, 5 and 3 give
        // numCorrect 1, answeredFlashcardCount 2 and 18 seconds, out of 3 cards.
        for (FlashcardAsset flashcardAsset : flashcards) {
            final Boolean correct = flashcardAsset.getCorrect();

            if (null != correct) {
                if (correct) {
                    numCorrect++;
                }

                answeredFlashcardCount++;
            }

            timeSpentInSeconds += flashcardAsset.getTimeInSeconds();
        }

        Debug.v("categoryNumber: %d", answeredFlashcardCount);

        final int state = quizGroupingAsset.getState();

        Debug.v("state: %d", state);

        // Map the grouping state to a category status; unknown states count as not started
        int status = CategoryStatus.getInstance(context).notStarted;

        // State 3 and any value other than 0, 1, 2 and 4 match no case and keep the notStarted
        // default.
        switch (state) {
            case 0:
            case 1: {
                status = CategoryStatus.getInstance(context).notStarted;
                break;
            }

            case 2: {
                status = CategoryStatus.getInstance(context).inProgress;
                break;
            }

            case 4: {
                status = CategoryStatus.getInstance(context).completed;
                break;
            }
        }

        final String quizGroupingName = quizGroupingAsset.getName();
        final String quizStatus = QuizUtils.getQuizStatusText(context,
                status,
                answeredFlashcardCount,
                flashcards.size(),
                numCorrect,
                timeSpentInSeconds);

        itemView.setContentDescription(quizGroupingName);
        mCategoryTitle.setText(quizGroupingName);
        mCategoryTitle.setContentDescription(quizGroupingName);
        mCategoryStatus.setText(quizStatus);
        mLock.setVisibility(quizGroupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

        // isPurchased is read again at click time, so the tap follows the purchase state at that
        // moment, while the lock shows it as of binding. The listener is replaced on every bind,
        // so a recycled row does not keep an earlier grouping's action.
        itemView.setOnClickListener(v -> {
            if (quizGroupingAsset.isPurchased()) {
                Utils.openGrouping(context, quizGroupingAsset);
            } else {
                FragmentFactory.showUpgradeScreen(context, null, null);
            }
        });
    }

    private QuizListItem(@NonNull View view) {
        super(view);

        Debug.v();

        mCategoryTitle = view.findViewById(R.id.category);
        mCategoryStatus = view.findViewById(R.id.status);
        mLock = view.findViewById(R.id.btn_lock);
        mProgressBar = view.findViewById(R.id.bar);
        // The progress meter is hidden here, and bindAsset never changes its visibility.
        mProgressBar.setVisibility(View.GONE);
    }
}
