/*
 * Fetches and shows the FAQ list for CustomerSupportActivity and writes directly into that
 * activity's views and fields. parseResponse turns the JSON into a FaqResponse, and onSuccess adds
 * one row per question to faqLayout. Tapping a row calls showFaqAnswer, which switches to the
 * answer layout, copies the ticket ids onto the activity and wires the action button to a
 * FaqClickListener. Tapping the question text goes back to the list through showFaqList.
 */
package com.veldania.activities.myaccount;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.FaqData;
import com.veldania.bean.FaqResponse;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FaqResponseHandler implements TokenRequester.Listener<FaqResponse> {
    final CustomerSupportActivity activity;

    FaqResponseHandler(CustomerSupportActivity activity) {
        this.activity = activity;
    }

    private void showFaqAnswer(FaqData data, View view) {
        // The int ids become strings by concatenation; for example issue 3 becomes "3", and a
        // missing value parsed as 0 becomes "0".
        this.activity.subject = "" + data.issue;
        this.activity.subIssues = "" + data.subIssue;
        this.activity.subSubIssue = "" + data.subSubIssue;
        this.activity.faqId = data.id;
        this.activity.issueText = data.faq;
        
        // Hide the "Closed tickets" link when showing an FAQ answer
        this.activity.closedTicketsLink.setVisibility(View.GONE);
        
        this.activity.faqLayout.setVisibility(View.GONE);
        this.activity.faqAnswerLayout.setVisibility(View.VISIBLE);
        this.activity.faqQuestion.setText(Html.fromHtml(data.faq));
        this.activity.faqAnswer.setText(Html.fromHtml(data.answer));
        // The button is shown only for a non-zero id with a non-empty name; otherwise it is
        // hidden, so a button from an earlier answer does not stay visible.
        if (data.btnId != 0 && AppUtils2.isNotEmpty(data.btnName)) {
            this.activity.faqActionView.setText(data.btnName);
            this.activity.faqActionView.setVisibility(View.VISIBLE);
            this.activity.faqActionView.setOnClickListener(new FaqClickListener(this, data));
            return;
        }
        this.activity.faqActionView.setVisibility(View.GONE);
    }

    private void showFaqList(View view) {
        this.activity.faqLayout.setVisibility(View.VISIBLE);
        this.activity.faqAnswerLayout.setVisibility(View.GONE);

        // Show the "Closed tickets" link when showing FAQ list if tickets exist
        if(AppUtils2.isNotEmpty(this.activity.closedTickets)) {
            this.activity.closedTicketsLink.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(FaqResponse response) {
        // The button is re-enabled and the loader hidden even when the list is empty, so the
        // screen does not stay blocked.
        this.activity.submitButton.setEnabled(true);
        if (this.activity.loadingBar != null) {
            this.activity.loadingBar.setVisibility(View.GONE);
        }
        // A null response, which is what a parse failure gives, or an empty list leaves the screen
        // unchanged.
        if (response != null && response.faqList != null && response.faqList.size() > 0) {
            this.activity.showFaqSheet();
            this.activity.faqLayout.setVisibility(View.VISIBLE);
            if (this.activity.faqLayout.getChildCount() > 1) {
                // The first two children are kept and the rest removed, so a repeated response
                // does not duplicate rows; with exactly two children this removes nothing.
                this.activity.faqLayout.removeViews(2, this.activity.faqLayout.getChildCount() - 2);
            }
            if (AppUtils2.isNotEmpty(response.title)) {
                this.activity.faqTitle.setText(response.title);
            } else {
                this.activity.faqTitle.setText("Need help with this order?");
            }
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            for (FaqData data : response.faqList) {
                View faqView = inflater.inflate(R.layout.item_faq, this.activity.faqLayout, false);
                ((TextView) faqView.findViewById(R.id.tv_faq)).setText(Html.fromHtml(data.faq));
                // The lambda captures this iteration's data, so each row opens its own answer.
                faqView.setOnClickListener(clicked -> showFaqAnswer(data, clicked));
                // Set on every pass of the loop, but the listener is the same each time; it
                // returns from the answer to the list.
                this.activity.faqQuestion.setOnClickListener(this::showFaqList);
                this.activity.faqLayout.addView(faqView);
            }
        }
    }

    @Override
    public FaqResponse parseResponse(String responseData) {
        try {
            FaqResponse response = new FaqResponse();
            List<FaqData> faqs = new ArrayList<>();
            // Expected shape: response.faq_title_name, and response.data as an array of objects
            // with faq_id, faq, answer, a button object and a tickets object.
            JSONObject responseJson = JsonUtils.getJsonObject("response", new JSONObject(responseData));
            response.title = JsonUtils.optString("faq_title_name", responseJson);
            JSONArray dataArray = JsonUtils.getJsonArray("data", responseJson);
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    FaqData data = new FaqData();
                    data.id = JsonUtils.optString("faq_id", object);
                    data.faq = JsonUtils.optString("faq", object);
                    data.answer = JsonUtils.optString("answer", object);
                    JSONObject button = JsonUtils.getJsonObject("button", object);
                    data.btnId = JsonUtils.optInt("button_id", button);
                    data.btnName = JsonUtils.optString("button_name", button);
                    data.btnAction = JsonUtils.optString("button_action", button);
                    JSONObject tickets = JsonUtils.getJsonObject("tickets", object);
                    data.issue = JsonUtils.optInt("issue", tickets);
                    data.subIssue = JsonUtils.optInt("sub_issue", tickets);
                    data.subSubIssue = JsonUtils.optInt("sub_sub_issue", tickets);
                    faqs.add(data);
                }
            }
            response.faqList = faqs;
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception yields null, which onSuccess treats as having no FAQs.
            return null;
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Unlike onSuccess, this does not re-enable submitButton; it only hides the loader and
        // logs the error.
        if (this.activity.loadingBar != null) {
            this.activity.loadingBar.setVisibility(View.GONE);
        }
        LogUtils.logException(error);
    }
}
