/*
 * Shows the help screen of one order and raises support tickets for it. onCreate reads the order
 * from the "data" bundle and binds the views. It then starts two independent GET requests: the
 * order's FAQs, handled by FaqResponseHandler, and the user's tickets for the order, of which only
 * closed ones are kept for the closed-tickets dialog. submitTicket sends the issue fields and the
 * typed message as one POST; a success reply opens SubmitCustomerSupportActivity and closes this
 * screen. Both requests and the ticket body use orderId, so it is read from the bundle before they
 * start.
 */
package com.veldania.activities.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.FaqResponse;
import com.veldania.bean.SupportTicketBean;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.OrderNavigator;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Help for one order, opened from the orders screens with the order in the "data" bundle: the
 * order's FAQs (FaqResponseHandler lists them, FaqClickListener runs an answer's button), its closed
 * tickets, and a form that raises a support ticket for the chosen question.
 */
public class CustomerSupportActivity extends BaseActivity {
    OrderNavigator helper;
    OrderItemBean orderItem;
    /**
     * Stays empty when the intent carries no "data" bundle, and the FAQ URL, ticket URL and ticket
     * body are then built with an empty order id.
     */
    String orderId = "";
    /**
     * These five issue fields start empty and go unchanged into the ticket body as issue,
     * sub_issue, sub_sub_issue, faq_id and subject.
     */
    String subject = "";
    String subIssues = "";
    String subSubIssue = "";
    String faqId = "";
    String issueText = "";
    /**
     * Holds only tickets whose status is "closed" in any letter case. It is replaced as a whole
     * each time the ticket request succeeds and left as it was on failure.
     */
    List<SupportTicketBean> closedTickets = new ArrayList<>();
    LinearLayout faqLayout;
    View faqAnswerLayout;
    View loadingBar;
    TextView faqTitle;
    TextView faqQuestion;
    TextView faqAnswer;
    TextView faqActionView;
    TextView closedTicketsLink;
    TextView submitButton;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_support);
        setupDrawerToolbar("Help & Support");
        helper = new OrderNavigator(this);
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            orderId = data.getString("order_number", "");
            orderItem = data.getParcelable("orderObj");
            ((TextView) findViewById(R.id.order_name)).setText(data.getString("order_name", ""));
            ((TextView) findViewById(R.id.status)).setText(data.getString("order_status", ""));
        }
        ((TextView) findViewById(R.id.order_no)).setText("Order Number: " + orderId);
        faqLayout = findViewById(R.id.ll_faq);
        faqAnswerLayout = findViewById(R.id.ll_faq_answer);
        loadingBar = findViewById(R.id.progressBar);
        faqTitle = findViewById(R.id.tv_faq_title);
        faqQuestion = findViewById(R.id.tv_faq_question);
        faqAnswer = findViewById(R.id.tv_faq_answer);
        faqActionView = findViewById(R.id.tv_faq_action);
        closedTicketsLink = findViewById(R.id.tv_closed_tickets);
        submitButton = findViewById(R.id.submit);
        messageInput = findViewById(R.id.message);
        // Starts disabled. submitTicket also disables it while its request is in flight, and both
        // callbacks enable it again, so a second tap cannot send a duplicate ticket.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this::submitTicket);
        closedTicketsLink.setOnClickListener(this::showClosedTickets);
        // The two requests are independent and may answer in either order; the closed-tickets link
        // checks the answer panel only at the moment tickets arrive.
        fetchFaqs();
        fetchTickets();
    }

    /**
     * Returns from an answer to the FAQ list by showing the list and hiding the answer panel.
     */
    void showFaqSheet() {
        faqLayout.setVisibility(View.VISIBLE);
        faqAnswerLayout.setVisibility(View.GONE);
    }

    private void fetchFaqs() {
        // Shown for the FAQ request only; the ticket request runs without it.
        loadingBar.setVisibility(View.VISIBLE);
        TokenRequester<FaqResponse> requester = new TokenRequester<>(this, new FaqResponseHandler(this));
        requester.setMethod(Request.Method.GET);
        // The literal "en" follows orderFaqsUrl directly, so that base URL must end where this
        // value belongs. user_id comes from saved preferences and is empty when none is stored.
        requester.fetch(ServiceUrls.orderFaqsUrl + "en&order_id=" + orderId
                + "&user_id=" + PrefsHelper.getString(this, "user_id", ""));
    }

    private void fetchTickets() {
        TokenRequester<List<SupportTicketBean>> requester = new TokenRequester<>(this, new TokenRequester.Listener<List<SupportTicketBean>>() {
            @Override
            public List<SupportTicketBean> parseResponse(String response) {
                // Built fresh for each response; if parsing fails midway, the tickets added before
                // the failure are still returned.
                List<SupportTicketBean> tickets = new ArrayList<>();
                try {
                    JSONArray array = JsonUtils.getJsonArray("response", new JSONObject(response));
                    // A reply without a "response" array yields an empty list rather than an
                    // error.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        SupportTicketBean ticket = new SupportTicketBean();
                        ticket.setTicketId(JsonUtils.optString("ticket_id", object));
                        ticket.setSubject(JsonUtils.optString("subject", object));
                        ticket.setMessage(JsonUtils.optString("message", object));
                        ticket.setStatus(JsonUtils.optString("status", object));
                        ticket.setCreatedAt(JsonUtils.optString("created_at", object));
                        // Example: statuses "Closed", "open" and "CLOSED" keep the first and third
                        // tickets only.
                        if ("closed".equalsIgnoreCase(ticket.getStatus())) {
                            tickets.add(ticket);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return tickets;
            }

            @Override
            public void onSuccess(List<SupportTicketBean> tickets) {
                closedTickets = tickets;
                // Example: two closed tickets with the answer panel hidden show the link; an empty
                // list, or an answer panel open at that moment, hides it.
                closedTicketsLink.setVisibility(AppUtils2.isNotEmpty(tickets) && faqAnswerLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                // Only logged; closedTickets and the link keep their earlier state.
                LogUtils.logException(error);
            }
        });
        requester.setMethod(Request.Method.GET);
        requester.fetch(ServiceUrls.ticketDetailsUrl + orderId + "&user_id=" + PrefsHelper.getString(this, "user_id", ""));
    }

    private void showClosedTickets(View view) {
        // Each ticket becomes "#", its id, two spaces and its subject, then its message on the
        // next line and a blank line; trim drops the last blank line. Example: ticket 12 "Late"
        // "Where is it" gives "#12  Late" with "Where is it" below.
        StringBuilder text = new StringBuilder();
        for (SupportTicketBean ticket : closedTickets) {
            text.append("#").append(ticket.getTicketId()).append("  ").append(ticket.getSubject())
                    .append("\n").append(ticket.getMessage()).append("\n\n");
        }
        // With no closed tickets the dialog still opens, with an empty message.
        new AlertDialog.Builder(this).setTitle("Closed tickets").setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private void submitTicket(View view) {
        String message = messageInput.getText().toString().trim();
        // A blank or whitespace-only message shows the prompt on the field and sends nothing.
        if (message.isEmpty()) {
            messageInput.setError(getString(R.string.describe_your_issue));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            body.put("order_id", orderId);
            body.put("issue", subject);
            body.put("sub_issue", subIssues);
            body.put("sub_sub_issue", subSubIssue);
            body.put("faq_id", faqId);
            body.put("subject", issueText);
            body.put("message", message);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Stays disabled until one of the callbacks below runs.
        submitButton.setEnabled(false);
        TokenRequester<JSONObject> requester = new TokenRequester<>(this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public JSONObject parseResponse(String response) {
                try {
                    // Any reply that is not a JSON object becomes null, which onSuccess reports
                    // with the generic server error.
                    return new JSONObject(response);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                submitButton.setEnabled(true);
                // Status is compared case-insensitively, so "SUCCESS" counts. The reply's message
                // is handed on as json_data.
                if (response != null && "success".equalsIgnoreCase(JsonUtils.optString("status", response))) {
                    Bundle data = new Bundle();
                    data.putString("json_data", JsonUtils.optString("message", response));
                    Intent intent = new Intent(CustomerSupportActivity.this, SubmitCustomerSupportActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    // finish removes this screen, so Back from the confirmation does not return to
                    // a form already submitted.
                    finish();
                } else {
                    // A JSON reply without success shows its own message; a null reply shows
                    // error_server.
                    Toast.makeText(CustomerSupportActivity.this, response != null ? JsonUtils.optString("message", response)
                            : getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                submitButton.setEnabled(true);
                // Every request failure shows error_server, whatever the error.
                Toast.makeText(CustomerSupportActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(body.toString());
        requester.fetch(ServiceUrls.customerCareUrl);
    }
}
