/*
 * Runs a server-backed questionnaire for one user. It fetches questionnaires and the user's saved
 * progress from a web API, moves forward by posting the current question, and moves back by
 * walking the recorded state list. It finishes by updating the user's classification,
 * re-downloading user data, and creating purchase receipts, checklist states and a text summary.
 * Each step mutates the Question held inside the Questionnaire in place: next question id,
 * flashcard, current state list, classification, purchase orders and the successful flag. Answer
 * states are also kept locally in a content provider, replaced as a whole per user and
 * questionnaire. Network calls are synchronous, so the expected sequence runs off the main thread:
 * setupQuestionnaireWithUserData, then repeated getNextQuestion or getPreviousQuestion, then
 * finalizeQuestionnaire.
 */
package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.questionnaire.QuestionnaireUserState;
import com.qualadex.android.model.questionnaire.State;
import com.qualadex.android.model.user.UserClassification;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUserService;
import com.qualadex.android.sync.SyncUtils;
import com.localytics.android.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.model.AttributeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.time.DateFormatUtils;

@SuppressWarnings("WeakerAccess")
public class QuestionnaireHelper {

    /**
     * Appended to the base API URL both for the GET that lists questionnaires and for the POST
     * that submits the current question.
     */
    private static final String QUESTIONNAIRES_ENDPOINT = "/questionnaires";
    /**
     * Filled in getQuestionnaireUserState with String.format, which puts the same user id into
     * both user slots.
     */
    private static final String QUESTIONNAIRE_STATES_ENDPOINT = "/questionnaire/%1$s/questionnaire_user_states?user_id=%2$s&hlt_user_id=%3$s"; // 1: questionnaire id, 2 and 3: user id

    /**
     * A regex, not literal text: the braces are escaped so replaceAll matches the literal text
     * {answer}, and every occurrence in a rationale is replaced.
     */
    private static final String QUESTIONNAIRE_ANSWER_PLACEHOLDER = "\\{answer\\}";

    /**
     * Each call builds a new receipt with a random UUID as its platform receipt, so calling it
     * twice for the same order yields two receipts. The receipt is saved locally first and the
     * upload work is queued afterwards.
     */
    private static void createAndSavePurchaseReceipt(@NonNull Context context, int purchaseOrderId) {
        Debug.v();

        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(purchaseOrderId);
        receipt.setPlatformReceipt(UUID.randomUUID().toString());
        receipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        receipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_unknown));
        receipt.setPurchasedAt(System.currentTimeMillis());
        AssetHelper.saveState(context, receipt);

        SyncUserService.enqueueWork(context, SyncUserService.WorkType.UPLOAD_PURCHASE_RECEIPTS);
    }

    /**
     * Lines are appended with no separator, so consecutive rationales run together unless their
     * own text ends with a break. For example, rationale "You chose {answer}." with response "A,B"
     * appends "You chose A,B."
     */
    private static void createFormattedAnswerLine(@NonNull StringBuilder builder, @NonNull String rawRationale, @NonNull String response) {
        // The response is quoted before use as a regex replacement string, so a "$" or "\" inside
        // it is kept as literal text.
        builder.append(rawRationale.replaceAll(QUESTIONNAIRE_ANSWER_PLACEHOLDER, Matcher.quoteReplacement(response)));
    }

    /**
     * Creates a receipt only when a free purchase order is found for this user and that order
     * carries a non-empty classification; otherwise it does nothing.
     */
    private static void createFreeClassificationPurchaseReceipt(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v("Creating free purchase receipt");
        PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrderFree(context.getContentResolver(), userAsset);
        Debug.v("purchaseOrder: %s", purchaseOrder);
        if (purchaseOrder != null && !TextUtils.isEmpty(purchaseOrder.getUserClassification())) {
            createAndSavePurchaseReceipt(context, purchaseOrder.getId());
        }
    }

    // Builds a text summary of the questionnaire based on responses and rationales provided to questions.
    // Note that this should never be run on the main thread as we will be making local sqlite
    // calls to get responses and other data.

    @NonNull
    @WorkerThread
    private static String createQuestionnaireSummary(@NonNull Context context, @NonNull QuestionnaireUserState questionnaireUserState) {
        Debug.v("questionnaireUserState: %s", questionnaireUserState);
        StringBuilder builder = new StringBuilder();
        // A null state list leaves the builder empty, so the summary is an empty string.
        ArrayList<State> stateArrayList = questionnaireUserState.getState();
        if (stateArrayList != null) {
            for (State state : stateArrayList) {
                Debug.v("state: %s", state);
                // Each state's question id is loaded as a local flashcard; states whose flashcard
                // can't be loaded add nothing to the summary.
                FlashcardAsset flashcard = AssetHelper.loadFlashcard(context, state.getQuestionId(), 0, false, false, false);
                if (flashcard != null) {
                    ArrayList<String> responses = getResponses(state.getResponse());
                    Debug.v("responses: %s", responses);
                    String rawRationale = flashcard.getRationale();
                    if (!TextUtils.isEmpty(rawRationale)) {
                        // The question-level rationale receives all responses joined by commas.
                        // For a Date Picker question the whole joined string is parsed as one
                        // date, and formatDateResponse returns it unchanged when parsing fails.
                        createFormattedAnswerLine(builder, rawRationale, formatDateResponse(flashcard, TextUtils.join(",", responses)));
                    }
                    ArrayList<AnswerAsset> answers = flashcard.getAnswers();
                    for (String response : responses) {
                        Debug.v("response: %s", response);
                        // An answer-level rationale is added for each response whose text equals
                        // the answer text ignoring case, and the response text itself is
                        // substituted. Example: response "yes" and answer "Yes" with rationale
                        // "Glad: {answer}" appends "Glad: yes". Output follows response order,
                        // then answer order.
                        for (AnswerAsset answer : answers) {
                            String answerRawRationale = answer.getRawRationale();
                            String answerText = answer.getText();
                            if (!TextUtils.isEmpty(answerRawRationale) && !TextUtils.isEmpty(answerText) && answerText.equalsIgnoreCase(response)) {
                                createFormattedAnswerLine(builder, answerRawRationale, formatDateResponse(flashcard, response));
                            }
                        }
                    }
                }
            }
        }
        String summary = builder.toString();
        Debug.v("summary: %s", summary);
        return summary;
    }

    /**
     * Wraps the element under a single key equal to id: id "42" and element "A" give {"42":"A"}.
     * Gson's JsonObject stores a null element as JSON null.
     */
    @NonNull
    public static JsonElement createResponseJsonElement(@NonNull String id, @Nullable JsonElement responseJsonElement) {
        JsonObject object = new JsonObject();
        object.add(id, responseJsonElement);
        return object;
    }

    /**
     * Applies the end of a questionnaire. When the question carries a classification, the new
     * classification is sent to the server and analytics are updated. Then, if the user exists
     * locally, user data is re-downloaded and type-specific steps run. Returns the same
     * questionnaire instance, with a summary set only by the Transition and Onboarding paths when
     * server state can be fetched.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire finalizeQuestionnaire(@NonNull Context context, @NonNull Questionnaire questionnaire, @NonNull String questionnaireType, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v("type: %s", questionnaireType);
        Question question = questionnaire.getQuestion();
        // May be null. In that case only the classification PUT, sent without a user asset, and
        // the analytics updates happen; the downloads, receipts and summary are skipped.
        UserAsset userAsset = AssetHelper.loadUser(context, question.getHltUserId());
        Debug.v("userAsset: %s", userAsset);
        String currentClassification = question.getClassification();
        Debug.v("classification: %s", currentClassification);
        // If a classification is set, then we must update the users classification.
        // Result will come back from api with an updated users model. Save will happen
        // later in method when we call SyncUtils.downloadStates().
        if (!TextUtils.isEmpty(currentClassification)) {
            Debug.v("Updating users classification");
            UserClassification userClassification = new UserClassification(currentClassification);
            Debug.v("userClassification: %s", userClassification.toString());
            // The PUT result is only logged, so a failed update does not stop the analytics calls
            // or the downloads below. The URL path comes from the Api annotation on UserAsset.
            Response response = new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.PUT)
                    .setRequestBody(userClassification.toString())
                    .setUserAsset(userAsset)
                    .setUrl("https://web-service.example/api/v3/" + UserAsset.class.getAnnotation(Api.class).path())
                    .buildAndRunSynchronously();
            Debug.v("response: %s", response);
            // Analytics updates run only for SDKs the Analytics singleton reports as initialized,
            // and they run whether or not the PUT succeeded.
            if (Analytics.getInstance().isLocalyticsInitialized()) {
                Localytics.setCustomDimension(13, currentClassification);
            }
            if (Analytics.getInstance().isSailthruInitialized()) {
                AttributeMap attributes = new AttributeMap();
                attributes.putString(context.getString(R.string.property_user_classification), currentClassification);
                new SailthruMobile().setAttributes(attributes, null);
            }
        }
        if (userAsset != null) {
            String previousClassification = userAsset.getClassification();
            Debug.v("previousClassification: %s", previousClassification);
            // This flag is whatever the last getNextQuestion call stored: true only if the last
            // POST succeeded.
            boolean successful = questionnaire.getQuestion().getSuccessful();
            Debug.v("successful: %b", successful);
            //-----------------------------------------------------------
            // Re-download updated states for this user from the api.
            // These should include: UserAsset, UserProfileState, PurchaseReceiptAsset.
            //----------------------------------------------------------
            Debug.v("Re-downloading user data from the api");
            // These downloads run before the switch, so the local loads and checklist creation
            // below happen after the fresh user data has been fetched.
            SyncUtils.downloadStates(context, userAsset, UserAsset.class);
            SyncUtils.downloadStates(context, userAsset, UserProfileState.class);
            SyncUtils.downloadStates(context, userAsset, PurchaseReceiptAsset.class);
            // Matched case-sensitively against fixed strings; any other type gets only the
            // downloads above.
            switch (questionnaireType) {
                // On success, creates the free classification receipt and one receipt per returned
                // purchase order. It then passes the classification read before the downloads to
                // TransitionHelper and creates the checklist. The state save and summary run
                // whether or not the questionnaire succeeded.
                case "Transition":
                    Debug.v("User completed transition questionnaire");
                    if (successful) {
                        createFreeClassificationPurchaseReceipt(context, userAsset);
                        // Uses the purchase order ids kept from the last non-empty server reply in
                        // getNextQuestion.
                        processPurchaseOrders(context, question.getPurchaseOrders());
                        // Let TransitionHelper finish any miscellaneous work that needs doing
                        // after completing the questionnaire.
                        TransitionHelper.getInstance(context).finalizeQuestionnaire(previousClassification);
                        // Set up checklist after transition is finished
                        ChecklistHelper.createNewClassificationChecklistState(context, "Transition");
                    }
                    // Save local states and update summary page
                    updateStateAndSummaryPage(context, questionnaire, question);
                    break;
                // The same flow as Transition, without the TransitionHelper step; the checklist is
                // created with the Onboarding type.
                case "Onboarding":
                    Debug.v("User completed onboarding questionnaire");
                    if (successful) {
                        createFreeClassificationPurchaseReceipt(context, userAsset);
                        processPurchaseOrders(context, question.getPurchaseOrders());
                        ChecklistHelper.createNewClassificationChecklistState(context, "Onboarding");
                    }
                    // Save local states and update summary page
                    updateStateAndSummaryPage(context, questionnaire, question);
                    break;
                // Requires both success and a catalog page. No state save or summary update
                // happens here, so the summary is not set on this path.
                case "Catalog":
                    Debug.v("User completed catalog questionnaire");
                    if (successful && catalogPageAsset != null) {
                        Debug.v("Creating free purchase order");
                        // Load the free catalog purchase order and save a receipt for it.
                        BaseAsset purchaseOrder = AssetHelper.loadPurchaseOrderCatalogFree(context, catalogPageAsset.getPurchaseOrderId());
                        Debug.v("purchaseOrder: %s", purchaseOrder);
                        // The free catalog receipt is created only when that purchase order exists
                        // locally; receipts for the orders returned by the server are created
                        // either way.
                        if (purchaseOrder != null) {
                            createAndSavePurchaseReceipt(context, purchaseOrder.getId());
                        }
                        processPurchaseOrders(context, question.getPurchaseOrders());
                        // Set up checklist for the add-on classification
                        ChecklistHelper.createNewClassificationChecklistState(context, "AddOn");
                    }
                    break;
                // Unknown types fall through with no extra work beyond the downloads already done.
                default:
                    break;
            }
        }
        return questionnaire;
    }

    /**
     * Reformats only for questions of type "Date Picker". It takes the date pattern from the first
     * answer, parses the response as ISO 8601 and formats it with DateFormatUtils. In every other
     * case the response comes back unchanged: a different type, a null pattern, or a string that
     * fails to parse.
     */
    private static String formatDateResponse(@NonNull FlashcardAsset flashcard, String stringResponse) {
        String questionType = flashcard.getQuestionType();
        Debug.v(questionType);
        if ("Date Picker".equals(questionType)) {
            String dateFormat = flashcard.getAnswers().get(0).getAnswerAsDateFormat();
            if (dateFormat != null) {
                Calendar date = Utils.parseISO8601StringAsCalendar(stringResponse);
                if (date != null) {
                    return DateFormatUtils.format(date, dateFormat);
                }
            }
        }
        return stringResponse;
    }

    /**
     * Submits the current question and moves to the one the server names next. Any network call
     * happens on the calling thread.
     */
    @NonNull
    @WorkerThread
    public static Questionnaire getNextQuestion(@NonNull Context context, @NonNull Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);

        Question question = questionnaire.getQuestion();
        // These are cleared before serializing, so the request body carries none of the previous
        // step's next id, flashcard or success flag. If the POST fails, the question is left with
        // next id 0 and successful false, and isQuestionAvailable then reports false.
        question.setNextQuestion(0);
        question.setFlashcardAsset(null);
        question.setSuccessful(false);

        String requestBody = AssetFactory.createJsonFromAsset(question);
        Debug.v("jsonString: %s", requestBody);
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setRequestBody(requestBody)
                .setUrl("https://web-service.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);
        boolean successful = response.successful;
        Debug.v("successful: %b", successful);
        // Recorded even on failure; finalizeQuestionnaire later reads this flag to decide whether
        // receipts and checklists are created.
        question.setSuccessful(successful);

        if (successful) {
            Question responseQuestion = AssetFactory.createAssetFromResponse(Question.class, response.content);
            Debug.v("responseQuestion: %s", responseQuestion);
            // If the body parses to null, successful stays true but the next question id stays 0,
            // so the flow behaves as if no question is available.
            if (responseQuestion != null) {
                int nextQuestionId = responseQuestion.getNextQuestion();
                String classification = responseQuestion.getClassification();
                // Classification and purchase orders are overwritten only by non-empty values, so
                // values from earlier steps survive a reply that omits them. Current state is
                // always replaced, even by null.
                if (!TextUtils.isEmpty(classification)) {
                    question.setClassification(classification);
                }
                question.setCurrentState(responseQuestion.getCurrentState());
                ArrayList<Integer> purchaseOrders = responseQuestion.getPurchaseOrders();
                if (purchaseOrders != null && !purchaseOrders.isEmpty()) {
                    question.setPurchaseOrders(purchaseOrders);
                }
                // Stores the next id and loads its flashcard locally. A next id of 0 makes
                // isQuestionAvailable return false, which marks the end of the questions.
                setQuestionData(context, questionnaire, nextQuestionId);
            }
        }

        Debug.v("questionnaire: %s", questionnaire);
        return questionnaire;
    }

    @NonNull
    @WorkerThread
    public static Questionnaire getPreviousQuestion(@NonNull Context context, @NonNull Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);
        // When the previous id is 0, the state list is cleared. setQuestionData then sets next
        // question to 0, so isWelcomeScreen becomes true and the user is back at the start.
        int previousQuestionId = getPreviousQuestionId(questionnaire);
        Debug.v("previousQuestionId: %d", previousQuestionId);
        if (previousQuestionId == 0) {
            questionnaire.getQuestion().setCurrentState(null);
        }
        setQuestionData(context, questionnaire, previousQuestionId);

        Debug.v("questionnaire: %s", questionnaire);
        return questionnaire;
    }

    // Gets the questionID of the previous question based on state data stored in questionnaire/question.
    public static int getPreviousQuestionId(@NonNull Questionnaire questionnaire) {
        Debug.v();
        Question question = questionnaire.getQuestion();
        // The current question is the stored next question id; its position in the state list
        // gives the previous entry. Example with states for ids [5, 8, 12]: next 12 gives index 1,
        // so 8. Next 5 gives index -1, so 0. Next 0, or an id not in the list such as 20, keeps
        // the last index 2, so 12.
        int nextQuestionId = question.getNextQuestion();
        Debug.v("nextQuestionId: %d", nextQuestionId);
        ArrayList<State> stateList = question.getCurrentState();

        int questionIndex = 0;
        if (stateList != null) {
            questionIndex = stateList.size() - 1;
            if (nextQuestionId > 0) {
                for (int i = 0; i < stateList.size(); i++) {
                    if (nextQuestionId == stateList.get(i).getQuestionId()) {
                        questionIndex = i - 1; // return the previous question id by subtracting one
                        break;
                    }
                }
            }
        }
        Debug.v("questionIndex: %d", questionIndex);

        int previousQuestionId = 0;
        // A null list, an empty list (index -1) or a match at the first entry all yield 0, meaning
        // no previous question.
        if (stateList != null && questionIndex >= 0 && stateList.size() > questionIndex) {
            previousQuestionId = stateList.get(questionIndex).getQuestionId();
        }

        Debug.v("previousQuestionId: %d", previousQuestionId);
        return previousQuestionId;
    }

    /**
     * Fetches the questionnaires from the api and returns a navigation item for the
     * onboarding questionnaire, or null when it shouldn't be displayed.
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset) {
        // Passes no catalog page, so the user's saved progress is always fetched during setup.
        Debug.v();
        return getQuestionnaireNavigationItem(context, userAsset, null);
    }

    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int hltUserId, int questionId) {
        // Passes a null questionnaire id, which the overload replaces with "%" in the state URI,
        // so the lookup is not limited to one questionnaire.
        return getQuestionnaireStateLocalResponses(context, hltUserId, null, questionId);
    }

    @NonNull
    public static ArrayList<State> getQuestionnaireStatesLocal(@NonNull Context context, int hltUserId, @NonNull String questionnaireId) {
        ArrayList<State> stateArrayList = new ArrayList<>();
        // Rows are read in cursor order, one State per row, and the cursor is closed afterwards. A
        // null cursor yields an empty list.
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        Cursor questionnaireStates = context.getContentResolver().query(uri, null, null, null, null);
        if (questionnaireStates != null) {
            while (questionnaireStates.moveToNext()) {
                State state = new State(questionnaireStates);
                stateArrayList.add(state);
            }
            questionnaireStates.close();
        }
        return stateArrayList;
    }

    @Nullable
    private static QuestionnaireUserState getQuestionnaireUserState(@NonNull Context context, @NonNull String questionnaireId, @NonNull String userId) {
        Debug.v("questionnaireId: %s, userId: %s", questionnaireId, userId);
        // A single GET whose body is parsed as one Questionnaire; only its user state is kept.
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUrl("https://web-service.example/api/v3" + String.format(Locale.getDefault(), QUESTIONNAIRE_STATES_ENDPOINT, questionnaireId, userId, userId))
                .buildAndRunSynchronously();
        Debug.v("response: %s", response);
        QuestionnaireUserState questionnaireUserState = null; // stays null when the request fails or returns no questionnaire
        if (response.successful) {
            Questionnaire responseQuestionnaire = AssetFactory.createAssetFromResponse(Questionnaire.class, response.content);
            Debug.v("responseQuestionnaire: %s", responseQuestionnaire);
            if (responseQuestionnaire != null) {
                questionnaireUserState = responseQuestionnaire.getQuestionnaireUserState();
            }
        }
        Debug.v("questionnaireUserState: %s", questionnaireUserState);
        return questionnaireUserState;
    }

    @NonNull
    public static ArrayList<String> getResponses(@Nullable String response) {
        Debug.v("response: %s", response);
        ArrayList<String> responseList = new ArrayList<>();
        // A null input gives an empty list; an empty string gives a list holding one empty string.
        if (response != null) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    // The text is read as a JSON array of strings: "[\"A\",\"B\"]" gives [A, B].
                    // Plain text such as Yes is not an array, so Gson throws and the catch keeps
                    // the raw string as the only response.
                    ArrayList<String> responseListInner = new Gson().fromJson(response, new TypeToken<List<String>>() {}.getType());
                    responseList = responseListInner;
                } catch (Exception e) {
                    responseList.add(response);
                }
            } else {
                responseList.add(response);
            }
        }
        Debug.v("responses: %s", responseList);
        return responseList;
    }

    public static boolean isQuestionAvailable(@Nullable Questionnaire questionnaire) {
        boolean isQuestionAvailable = false;
        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            if (question != null) {
                // True only when a next question id above 0 is stored; a null questionnaire or
                // question gives false.
                isQuestionAvailable = question.getNextQuestion() > 0;
            }
        }
        Debug.v("isQuestionAvailable: %b", isQuestionAvailable);
        return isQuestionAvailable;
    }

    public static boolean isWelcomeScreen(@Nullable Questionnaire questionnaire) {
        Debug.v();
        boolean isWelcomeScreen = false;
        if (questionnaire != null) {
            Question question = questionnaire.getQuestion();
            ArrayList<State> currentStates = question.getCurrentState();
            // A welcome screen means nothing has been answered: no next question and no recorded
            // states, null or empty.
            if (question.getNextQuestion() == 0 && CollectionUtils.isEmpty(currentStates)) {
                isWelcomeScreen = true;
            }
        }
        Debug.v("isWelcomeScreen: %b", isWelcomeScreen);
        return isWelcomeScreen;
    }

    private static void processPurchaseOrders(@NonNull Context context, @Nullable ArrayList<Integer> purchaseOrderIds) {
        Debug.v("purchaseOrders: %s", purchaseOrderIds);
        if (purchaseOrderIds != null && !purchaseOrderIds.isEmpty()) {
            // One receipt per non-null id. Duplicate ids produce duplicate receipts, and null
            // entries are skipped.
            for (Integer purchaseOrderId : purchaseOrderIds) {
                if (purchaseOrderId != null) {
                    createAndSavePurchaseReceipt(context, purchaseOrderId);
                }
            }
        }
    }

    public static void saveQuestionnaireStatesLocal(@NonNull Context context, int hltUserId, @NonNull String questionnaireId, @Nullable ArrayList<State> questionnaireStates) {
        Debug.v("hlt_user_id: %d, questionnaire_id: %s, states: %s", hltUserId, questionnaireId, questionnaireStates);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId);
        // The delete for this user and questionnaire runs first in the batch, so the inserts
        // replace the stored rows rather than adding to them. A null state list just clears them.
        operations.add(ContentProviderOperation.newDelete(uri).build());
        if (questionnaireStates != null) {
            for (final State state : questionnaireStates) {
                ContentValues values = new ContentValues();
                values.put("question_id", state.getQuestionId());
                values.put("timestamp", state.getTimestamp());
                values.put("response", state.getResponse());
                // Each row also records the owning user and questionnaire, the same values used in
                // the URI.
                values.put("hlt_user_id", hltUserId);
                values.put("questionnaire_id", questionnaireId);
                operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            }
        }
        try {
            // Any exception from the batch is only logged, so callers can't tell whether the save
            // happened.
            context.getContentResolver().applyBatch("com.qualadex.nursing.provider.DatabaseProvider", operations);
        } catch (Exception e) {
                Debug.v(e);
        }
    }

    private static void setQuestionData(Context context, Questionnaire questionnaire, int flashcardId) {
        Debug.v("questionId: %d", flashcardId);
        Question question = questionnaire.getQuestion();
        // Sets the id and its local flashcard together, so the displayed flashcard always matches
        // the stored next question id.
        question.setNextQuestion(flashcardId);
        question.setFlashcardAsset(AssetHelper.loadFlashcard(context, flashcardId, 0, false, false, false));
    }

    @WorkerThread
    public static void setupQuestionnaireWithUserData(@NonNull Context context, @Nullable Questionnaire questionnaire, @Nullable UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();
        // Does nothing unless both questionnaire and user are present. Otherwise it replaces any
        // existing question with a fresh one for this user.
        if (questionnaire != null && userAsset != null) {
            // Create a skeleton question
            Question question = new Question();
            question.setId(String.valueOf(questionnaire.getId()));
            String firstName = userAsset.getFirstName();
            int userId = userAsset.getId();
            //--------------------------------------
            // Get score card data for this user
            //--------------------------------------
            QuestionnaireUserState questionnaireUserState = null;
            // Saved progress is fetched only without a catalog page. Catalog questionnaires
            // therefore always start with no user state, and shouldDisplayQuestionnaire returns
            // true for them.
            if (catalogPageAsset == null)
                questionnaireUserState = QuestionnaireHelper.getQuestionnaireUserState(context, String.valueOf(questionnaire.getId()), String.valueOf(userId));
            Debug.v("questionnaireUserState: %s", questionnaireUserState);

            question.setUserId(String.valueOf(userId));
            question.setHltUserId(userId);
            questionnaire.setUserFirstName(firstName);
            questionnaire.setQuestionnaireUserState(questionnaireUserState);
            questionnaire.setQuestion(question);

            // Resumes an in-progress questionnaire at the last delivered question, with the
            // server's recorded states as the current state.
            if (questionnaireUserState != null) {
                // For an in-progress questionnaire, get the question data for the last delivered question.
                setQuestionData(context, questionnaire, questionnaireUserState.getLastDeliveredQuestionId());
                question.setCurrentState(questionnaireUserState.getState());
            }
        }
    }

    /**
     * Shouldn't display the questionnaire only if we have already completed it previously:
     * - When a questionnaire has already been completed then we have a welcome screen and 'getState', the scorecard, will not be empty.
     */
    public static boolean shouldDisplayQuestionnaire(@Nullable Questionnaire questionnaire) {
        Debug.v("questionnaire: %s", questionnaire);
        boolean displayQuestionnaire = false;
        if (questionnaire != null) {
            QuestionnaireUserState questionnaireUserState = questionnaire.getQuestionnaireUserState();
            // Hidden only when the server reports last delivered id 0 together with a non-empty
            // state list, a completed questionnaire. No user state, an id above 0 (in progress),
            // or id 0 with no states (never started) all display it. A null questionnaire gives
            // false.
            if (questionnaireUserState == null ||
                questionnaireUserState.getLastDeliveredQuestionId() > 0 ||
               (questionnaireUserState.getLastDeliveredQuestionId() == 0 && CollectionUtils.isEmpty(questionnaireUserState.getState()))) {
                displayQuestionnaire = true;
            }
        }
        Debug.v("displayQuestionnaire: %b", displayQuestionnaire);
        return displayQuestionnaire;
    }

    private static void updateStateAndSummaryPage(@NonNull Context context, @NonNull Questionnaire questionnaire, @NonNull Question question) {
        Debug.v();
        // Fetches the server's current states again. If this fetch fails, neither the local rows
        // nor the summary change.
        QuestionnaireUserState questionnaireUserState = getQuestionnaireUserState(context, question.getId(), question.getUserId());
        Debug.v("questionnaireUserState: %s", questionnaireUserState);
        // Save local states and update summary page
        if (questionnaireUserState != null) {
            Debug.v("Saving questionnaire local states");
            // Local rows for this user and questionnaire are fully replaced by the server's list
            // before the summary is built.
            QuestionnaireHelper.saveQuestionnaireStatesLocal(context, question.getHltUserId(), question.getId(), questionnaireUserState.getState());
            Debug.v("Creating questionnaire summary text");
            questionnaire.setSummary(QuestionnaireHelper.createQuestionnaireSummary(context, questionnaireUserState));
        }
    }

    @NonNull
    public static ArrayList<String> getQuestionnaireStateLocalResponses(@NonNull Context context, int hltUserId, @Nullable String questionnaireId, int questionId) {
        ArrayList<String> responses = new ArrayList<>();
        Uri uri;
        // An empty or null questionnaire id puts "%" in the URI in place of the id.
        if (TextUtils.isEmpty(questionnaireId)) {
            uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), "%", String.valueOf(questionId));
        } else {
            uri = DatabaseContract.QuestionnaireState.buildStateUri(String.valueOf(hltUserId), questionnaireId, String.valueOf(questionId));
        }
        Cursor questionnaireStates = context.getContentResolver().query(uri, null, null, null, null);
        State state = null;
        if (questionnaireStates != null) {
            // Only the first matching row is used. When no row matches, the result is an empty
            // list.
            if (questionnaireStates.moveToFirst()) {
                state = new State(questionnaireStates);
            }
            questionnaireStates.close();
        }
        if (state != null) {
            responses = getResponses(state.getResponse());
        }
        return responses;
    }

    /**
     * Fetches the questionnaires from the api and returns a navigation item for the
     * onboarding questionnaire, or null when it shouldn't be displayed. For a previously
     * completed questionnaire its states are saved locally if they are missing.
     */
    @Nullable
    @WorkerThread
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset userAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v();
        // Stays null when the request fails, the list is empty, or the chosen questionnaire should
        // not be displayed.
        NavigationItemAsset navigationItem = null;
        // Make network call to get latest questionnaire
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl("https://web-service.example/api/v3" + QUESTIONNAIRES_ENDPOINT)
                .buildAndRunSynchronously();

        Debug.v("questionnaire response: %s", response);
        if (response.successful) {
            // Create questionnaire asset object from response
            ResponseData responseData = AssetFactory.createAssetsFromResponse(Questionnaire.class, response.content);
            if (responseData.assets.size() > 0) {
                // Pick the questionnaire matching the onboarding questionnaire product var,
                // falling back to the first one.
                int onboardingVarId = AssetHelper.loadProductVar(context, context.getString(R.string.onboarding_questionnaire), 0);
                Questionnaire responseQuestionnaire = (Questionnaire) responseData.assets.get(0);
                for (Object asset : responseData.assets) {
                    Questionnaire questionnaire = (Questionnaire) asset;
                    if (questionnaire.getId() == onboardingVarId) {
                        responseQuestionnaire = questionnaire;
                        break;
                    }
                }
                // Mutates the chosen questionnaire with the user's question and saved progress,
                // which the display check below reads.
                QuestionnaireHelper.setupQuestionnaireWithUserData(context, responseQuestionnaire, userAsset, catalogPageAsset);
                // Check if questionnaire is completed
                if (QuestionnaireHelper.shouldDisplayQuestionnaire(responseQuestionnaire)) {
                    navigationItem = new NavigationItemAsset();
                    navigationItem.setName(responseQuestionnaire.getName());
                    navigationItem.setNavigationDestination("questionnaire");
                    navigationItem.setResourceId(responseQuestionnaire.getId());
                    // The extra key_type marks the navigation item as the Onboarding
                    // questionnaire.
                    navigationItem.getExtraBundle().putString("key_type", "Onboarding");
                } else {
                    // If this is a previously completed onboarding questionnaire then let's make sure that we have its states in our local db
                    String questionnaireId = String.valueOf(responseQuestionnaire.getId());
                    int userId = userAsset.getId();
                    // Reached only for a completed questionnaire. When no local rows exist, the
                    // server state is fetched a second time and saved, so later local lookups such
                    // as getQuestionnaireStateLocalResponses can find the answers.
                    ArrayList<State> states = getQuestionnaireStatesLocal(context, userId, questionnaireId);
                    if (states.isEmpty()) {
                        QuestionnaireUserState completedQuestionnaireState = getQuestionnaireUserState(context, questionnaireId, String.valueOf(userId));
                        if (completedQuestionnaireState != null && !completedQuestionnaireState.getState().isEmpty()) {
                            saveQuestionnaireStatesLocal(context, userId, questionnaireId, completedQuestionnaireState.getState());
                        }
                    }
                }
            }
        }
        return navigationItem;
    }

    @NonNull
    public static ArrayList<String> getResponses(@Nullable JsonElement jsonElement) {
        Debug.v("jsonElement: %s", jsonElement);
        ArrayList<String> responses = new ArrayList<>();
        if (jsonElement != null) {
            // Flattens any JSON into strings: primitives give their string value, arrays are
            // expanded recursively, and objects or JSON null give their JSON text. Example:
            // ["a",["b",1],{"k":2}] gives [a, b, 1, {"k":2}].
            if (jsonElement.isJsonPrimitive()) {
                responses.add(jsonElement.getAsString());
            } else if (jsonElement.isJsonArray()) {
                for (JsonElement member : jsonElement.getAsJsonArray()) {
                    Debug.v("element: %s", member);
                    responses.addAll(getResponses(member));
                }
            } else {
                responses.add(jsonElement.toString());
            }
        }
        Debug.v("responses: %s", responses);
        return responses;
    }

}
