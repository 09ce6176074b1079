/*
 * Runs a post-purchase survey for one product and order. It fetches rated questions from the
 * survey service and loads extra dropdown questions from the bundled NPSQuestion.json asset. The
 * fields questions and moreQuestions hold the parsed data. Their indices match the child rows of
 * question_layout and more_question_layout, and the radio and spinner listeners write the answers
 * back by index. On submit, every question must be answered before one POST body is built from
 * those lists. A reply of "Survey Added" with no question array opens the result screen.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPSActivity extends BaseActivity {

    /**
     * Token, product and order ids and nps_rating come from intent extras; feedback is the trimmed
     * free text taken on submit.
     */
    private String token, feedback = "",
            orderId, productId, npsRating;
    private ArrayList<Question> questions = new ArrayList<>();
    private ArrayList<MoreQuestion> moreQuestions = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Set by the submit response parser when "response" is a plain string, then checked in
     * onSuccess.
     */
    private String responseMessage = "";

    private void onSubmitClicked(final View view) {
        feedback = ((EditText) findViewById(R.id.et_user_feedback)).getText().toString().trim();
        submitFeedback();
    }

    private void onRatingChanged(final int questionPosition,
                                 final RadioGroup group, final int checkedId) {
        // Any answer hides the error text and clears the red highlight from every question row,
        // not just this one.
        findViewById(R.id.tv_error_nps).setVisibility(View.GONE);
        View checkedRadioButton = group.findViewById(group.getCheckedRadioButtonId());
        int checkedIndex = group.indexOfChild(checkedRadioButton);
        // Stores the 1-based position of the checked button, not the view id. Example: picking the
        // third radio button stores "3".
        questions.get(questionPosition).answer = (checkedIndex + 1) + "";
        for (int i = 0; i < questions.size(); i++) {
            ((LinearLayout) findViewById(R.id.question_layout)).getChildAt(i).
                    findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_btn_grey_border);
        }
    }

    private void scrollToQuestion(int questionPosition) {
        // Scrolls so that the row's bottom edge sits at the top of the scroll view, then marks
        // that row with a red border.
        findViewById(R.id.sv_nsp).scrollTo(0,
                ((LinearLayout) findViewById(R.id.question_layout)).getChildAt(questionPosition).getBottom());
        ((LinearLayout) findViewById(R.id.question_layout)).getChildAt(questionPosition).
                findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_btn_red_border);
    }

    /**
     * Extra questions sit below the rated ones, so this scrolls to the end instead of to a
     * computed offset.
     */
    private void scrollToMoreQuestion(int questionPosition) {
        ((ScrollView) findViewById(R.id.sv_nsp)).fullScroll(ScrollView.FOCUS_DOWN);
        ((LinearLayout) findViewById(R.id.more_question_layout)).getChildAt(questionPosition).
                findViewById(R.id.rl_parent).setBackgroundResource(R.drawable.bg_btn_red_border);
    }

    /**
     * Reads the whole asset into one buffer sized by available(). If reading fails, jsonString
     * stays null and the list is left empty. Each array entry gives a "key_for_api" and an "arr"
     * of key/value options. A parse error stops the loop but keeps the entries parsed so far.
     */
    private void loadMoreQuestions() {
        String jsonString = null;
        try {
            InputStream is = getAssets().open("NPSQuestion.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, Charset.forName("UTF-8"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        moreQuestions = new ArrayList<>();
        if (AppUtils2.isNotEmpty(jsonString)) {
            try {
                JSONArray mArray = new JSONArray(jsonString);
                for (int a = 0; a < mArray.length(); a++) {
                    JSONArray optionArray = mArray.getJSONObject(a).getJSONArray("arr");
                    MoreQuestion moreQuestion = new MoreQuestion();
                    moreQuestion.questionKey = JsonUtils.optString("key_for_api", mArray.getJSONObject(a));
                    for (int i = 0; i < optionArray.length(); i++) {
                        Option option = new Option();
                        option.optionKey = JsonUtils.optString("key", optionArray.getJSONObject(i));
                        option.optionValue = JsonUtils.optString("value", optionArray.getJSONObject(i));
                        moreQuestion.options.add(option);
                    }
                    moreQuestions.add(moreQuestion);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Each array element is turned into one Question using the id, label1 to label5 and
     * questionnaire fields. If reading an element throws, the question is still added with
     * whatever fields were set before the error.
     */
    private ArrayList<Question> parseQuestions(final JSONArray jsonQuestionsArray) {
        ArrayList<Question> tempQuestions = new ArrayList<>();
        for (int i = 0; i < jsonQuestionsArray.length(); i++) {
            final Question question = new Question();
            try {
                question.questionId = JsonUtils.optString("id", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
                question.label1 = JsonUtils.optString("label1", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
                question.label2 = JsonUtils.optString("label2", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
                question.label3 = JsonUtils.optString("label3", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
                question.label4 = JsonUtils.optString("label4", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
                question.label5 = JsonUtils.optString("label5", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
                question.questionText = JsonUtils.optString("questionnaire", JsonUtils.optJsonObjectAt(i,
                        jsonQuestionsArray));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempQuestions.add(question);
        }
        return tempQuestions;
    }

    /**
     * Adds one spinner row per extra question. Each spinner's listener is bound to the loop index
     * so it writes to the matching MoreQuestion.
     */
    private void addMoreQuestionViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int a = 0; a < moreQuestions.size(); a++) {
            final View questionView = inflater.inflate(R.layout.nps_more_questions_layout,
                    (ViewGroup) findViewById(R.id.more_question_layout), false);
            OptionAdapter optionAdapter = new OptionAdapter(NPSActivity.this,
                    android.R.layout.simple_spinner_item, moreQuestions.get(a).options);
            optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) questionView.findViewById(R.id.more_questions_spinner)).setAdapter(optionAdapter);
            ((Spinner) questionView.findViewById(R.id.more_questions_spinner)).
                    setOnItemSelectedListener(createSpinnerListener(a));
            ((LinearLayout) findViewById(R.id.more_question_layout)).addView(questionView);
        }
    }

    private void fetchQuestions() {
        TokenRequester.Listener<ArrayList<Question>> listener = new TokenRequester.Listener<ArrayList<Question>>() {
            @Override
            public ArrayList<Question> parseResponse(final String result) throws JSONException {
                JSONObject jsonObject = new JSONObject(result);
                questions = new ArrayList<>();
                moreQuestions = new ArrayList<>();
                if (jsonObject.has("response")) {
                    if ((jsonObject.get("response") instanceof String) && JsonUtils.optString("response",
                            jsonObject).equalsIgnoreCase("you already submitted")) {
                        return questions;
                    }
                    final JSONArray jsonQuestionsArray = JsonUtils.getJsonArray("response", jsonObject);
                    if (AppUtils2.isNotEmpty(jsonQuestionsArray)) {
                        questions = parseQuestions(jsonQuestionsArray);
                    }
                    // The asset questions load only when the response has a "response" key.
                    loadMoreQuestions();
                }
                return questions;
            }

            @Override
            public void onSuccess(final ArrayList<Question> result) {
                progressBar.setVisibility(View.GONE);
                // An empty result, whether from a repeat submission or from no questions, goes to
                // the result screen and closes this one, and no rows are built.
                if (AppUtils2.isNotEmpty(result)) {
                    addQuestionViews(result);
                    NPSActivity.this.addMoreQuestionViews();
                    findViewById(R.id.sv_nsp).setVisibility(View.VISIBLE);
                } else {
                    Intent i = new Intent(NPSActivity.this, SurveyResultActivity.class);
                    i.putExtra("message", "You have already submitted feedback");
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onError(final VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        };

        TokenRequester<ArrayList<Question>> tokenRequester =
                new TokenRequester<>(this, listener);
        tokenRequester.setMethod(Request.Method.GET);
        tokenRequester.fetch(ServiceUrls.npsSurveyUrl +
                "&product_id=" + productId +
                "&order_id=" + orderId +
                "&token=" + token);
    }

    /**
     * Numbers each question from 1 (e.g. "1 : " and the text) and puts label1 to label5 on the
     * five radio buttons in order, so a button's position matches the 1-to-5 value stored in
     * onRatingChanged.
     */
    private void addQuestionViews(final ArrayList<Question> questions) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int a = 0; a < questions.size(); a++) {
            final View questionView = inflater.inflate(R.layout.nps_question_layout,
                    (ViewGroup) findViewById(R.id.question_layout), false);
            ((TextView) questionView.findViewById(R.id.tv_question)).
                    setText((a + 1) + " : " + questions.get(a).questionText);
            ((RadioButton) questionView.findViewById(R.id.mode_1)).setText(questions.get(a).label1);
            ((RadioButton) questionView.findViewById(R.id.mode_2)).setText(questions.get(a).label2);
            ((RadioButton) questionView.findViewById(R.id.mode_3)).setText(questions.get(a).label3);
            ((RadioButton) questionView.findViewById(R.id.mode_4)).setText(questions.get(a).label4);
            ((RadioButton) questionView.findViewById(R.id.mode_5)).setText(questions.get(a).label5);
            ((RadioGroup) questionView.findViewById(R.id.radio_group)).
                    setOnCheckedChangeListener(createRatingListener(a));
            ((LinearLayout) findViewById(R.id.question_layout)).addView(questionView);
        }
    }

    private RadioGroup.OnCheckedChangeListener createRatingListener(final int questionPosition) {
        return (group, checkedId) -> onRatingChanged(questionPosition, group, checkedId);
    }

    private AdapterView.OnItemSelectedListener createSpinnerListener(final int a) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                                       final View view, final int position, final long id) {
                findViewById(R.id.tv_error_nps).setVisibility(View.GONE);
                // Stores the option value, not the shown key, for the picked position. It also
                // clears the red highlight from every extra-question row.
                moreQuestions.get(a).selectedValue = moreQuestions.get(a).options.get(position).optionValue;
                for (int i = 0; i < moreQuestions.size(); i++) {
                    ((LinearLayout) findViewById(R.id.more_question_layout)).getChildAt(i).
                            findViewById(R.id.rl_parent).
                            setBackgroundResource(R.drawable.bg_btn_grey_border);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        };
    }

    /**
     * The checks run inside the try before the request is sent. The first rated question with no
     * answer, and then the first extra question still on "-1", shows the error, scrolls to that
     * row once layout allows (post), closes the dialog and returns without sending. Rated answers
     * go into a nested "question" object keyed by question id, for example {"12":"4"}. Extra
     * answers go at the top level under their own key.
     */
    private void submitFeedback() {
        responseMessage = "";
        final LoadingDialog dialog = LoadingDialog.show(this, "", "");

        TokenRequester.Listener<ArrayList<Question>> listener = new TokenRequester.Listener<ArrayList<Question>>() {
            @Override
            public ArrayList<Question> parseResponse(final String result) throws JSONException {
                ArrayList<Question> tempQuestionArray = new ArrayList<>();
                if (AppUtils2.isNotEmpty(result)) {
                    final JSONObject jsonObject = new JSONObject(result);
                    // get() throws a JSONException when "response" is missing; parseResponse
                    // declares that exception.
                    if (jsonObject.get("response") instanceof String) {
                        responseMessage = JsonUtils.optString("response", jsonObject);
                    } else {
                        JSONArray jsonQuestions = JsonUtils.getJsonArray("response", jsonObject);
                        if (AppUtils2.isNotEmpty(jsonQuestions)) {
                            tempQuestionArray = parseQuestions(jsonQuestions);
                        }
                    }
                }
                return tempQuestionArray;
            }

            @Override
            public void onSuccess(final ArrayList<Question> result) {
                LoadingDialog.dismiss(dialog);
                // Only a case-insensitive "Survey Added" message with no question array opens the
                // thanks screen. Any other result leaves the user on the form.
                if (!AppUtils2.isNotEmpty(result)) {
                    if ("Survey Added".equalsIgnoreCase(responseMessage)) {
                        Intent i = new Intent(NPSActivity.this, SurveyResultActivity.class);
                        i.putExtra("message", "Thanks for your feedback");
                        startActivity(i);
                        finish();
                    }
                }
            }

            @Override
            public void onError(final VolleyError error) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(NPSActivity.this,
                        NPSActivity.this.getString(R.string.error_server),
                        Toast.LENGTH_SHORT).show();
            }
        };
        TokenRequester<ArrayList<Question>> tokenRequester =
                new TokenRequester<>(this, listener);
        tokenRequester.setMethod(Request.Method.POST);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("product_id", productId);
            jsonBody.put("order_id", orderId);
            String userId = PrefsHelper.getString(this, "user_id", "");
            if (AppUtils2.isNotEmpty(userId)) {
                jsonBody.put("user_id", userId);
            }
            jsonBody.put("s_feedback", feedback);
            jsonBody.put("key", "YOUR_API_KEY");
            jsonBody.put("token", token);
            jsonBody.put("nps_rating", npsRating);
            JSONObject questionJson = new JSONObject();
            for (int i = 0; i < questions.size(); i++) {
                if (!AppUtils2.isNotEmpty(questions.get(i).answer)) {
                    findViewById(R.id.tv_error_nps).setVisibility(View.VISIBLE);
                    final int questionPosition = i;
                    findViewById(R.id.sv_nsp).post(() -> scrollToQuestion(questionPosition));
                    LoadingDialog.dismiss(dialog);
                    return;
                }
                questionJson.put(questions.get(i).questionId, questions.get(i).answer);
            }
            for (int i = 0; i < moreQuestions.size(); i++) {
                if (("-1".equalsIgnoreCase(moreQuestions.get(i).selectedValue))) {
                    findViewById(R.id.tv_error_nps).setVisibility(View.VISIBLE);
                    final int questionPosition = i;
                    findViewById(R.id.sv_nsp).post(() -> scrollToMoreQuestion(questionPosition));
                    LoadingDialog.dismiss(dialog);
                    return;
                }
                jsonBody.put(moreQuestions.get(i).questionKey, moreQuestions.get(i).selectedValue);
            }
            jsonBody.put("question", questionJson);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
        tokenRequester.setRequestBody(jsonBody.toString());
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.fetch(ServiceUrls.npsSurveyUrl +
                "&product_id=" + productId +
                "&order_id=" + orderId +
                "&token=" + token);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_nps);
        setupDrawerToolbar("Feedback");

        // Missing extras leave the ids and token null, while missing single keys give empty
        // strings. Either way they are sent as they are in the request URL and body.
        if (getIntent().getExtras() != null) {
            productId = getIntent().getExtras().getString("product_id", "");
            orderId = getIntent().getExtras().getString("order_id", "");
            token = getIntent().getExtras().getString("token", "");
            npsRating = getIntent().getExtras().getString("nps_rating", "");
        }

        findViewById(R.id.tv_submit).setOnClickListener(this::onSubmitClicked);
        // Defaults to "User", so the greeting is shown even when no name is stored.
        String userName = PrefsHelper.getString(this, "user_name", "User");
        if (AppUtils2.isNotEmpty(userName)) {
            ((TextView) findViewById(R.id.tv_key_features)).setText("Hi " + userName + "!");
        }
        fetchQuestions();
        progressBar = findViewById(R.id.progressBar2);
    }

    /**
     * answer stays null until a radio button is picked, and submit treats null or empty as
     * unanswered.
     */
    static class Question {
        String questionId;
        String questionText;
        String label1;
        String label2;
        String label3;
        String label4;
        String label5;
        String answer;
    }

    /**
     * selectedValue is set only by the spinner listener, and submit blocks while it equals "-1".
     */
    static class MoreQuestion {
        String questionKey;
        ArrayList<Option> options = new ArrayList<>();
        String selectedValue;
    }

    /**
     * optionKey is the text shown in the spinner; optionValue is the value submitted.
     */
    static class Option {
        String optionKey;
        String optionValue;
    }

    /**
     * Both the closed spinner view and the dropdown rows show optionKey instead of the item's
     * toString. Each call inflates a new view and ignores convertView.
     */
    class OptionAdapter extends ArrayAdapter {
        ArrayList<Option> options;

        OptionAdapter(final Context context, final int textViewResourceId,
                      ArrayList<Option> objects) {
            super(context, textViewResourceId, objects);
            options = objects;
        }

        View createItemView(final int position, final ViewGroup parent) {
            final View view = getLayoutInflater().
                    inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).
                    setText(options.get(position).optionKey);
            return view;
        }

        @Override
        public View getDropDownView(final int position, final View convertView,
                                    final ViewGroup parent) {
            return createItemView(position, parent);
        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            return createItemView(position, parent);
        }
    }
}
