package com.qualadex.android;

import java.util.ArrayList;

/**
 * Implemented by the questionnaire activity: the question pages hand it the answers.
 */
public interface QuestionnaireCallbacks {

    /**
     * Leaves the welcome page for the first question.
     */
    void onStartNextQuestion();

    /**
     * @param answer The chosen answer id, or the date as ISO 8601.
     */
    void onStartNextQuestion(String answer);

    /**
     * For questions with several answers: the chosen answer ids.
     */
    void onStartNextQuestion(ArrayList<String> answerIds);

    void onFinishQuestionnaire(boolean completed);

}
