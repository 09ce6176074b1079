/*
 * Renders the cancellation reasons as radio buttons in a RecyclerView, keeps one marked, and for
 * some marked reasons fills a panel under the button. A tap clears the previous row's isSelectable
 * flag, sets the tapped row's flag and rebinds both rows. onBindViewHolder then reads the flags to
 * check buttons and to choose the panel: a dialog, a COD fee offer, a size/color update button or
 * a free-text input. The context is cast to CancelOrderActivity for the dialog and for
 * submitCancellation, which forwards each flagged reason to that activity. Scrolling to the
 * free-text input needs setScrollView to have been called first.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.activities.order.UpdateSizeColorActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.dialog.FoundLowerPriceDialog;
import com.veldania.listener.StringTripleListener;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Hashtable;

public class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.ReasonViewHolder> {

    private Context context;

    private ScrollView scrollView;

    private OrderItemBean orderItem;

    private EditText othersInput;

    /**
     * Index of the marked row, or -1 before any tap; onReasonClicked clears that row first, and
     * the panel button handlers read the chosen reason code through it.
     */
    private int selectedPosition = -1;

    private ArrayList<ReasonItem> reasons;

    private StringTripleListener reasonListener;

    /**
     * While false, a marked reason "5" gets no update panel and falls through to the later
     * branches of onBindViewHolder.
     */
    private boolean facingIssueEnabled;

    public CancelReasonAdapter(ArrayList<ReasonItem> reasons, Context context, OrderItemBean orderItem) {
        this.reasons = reasons;
        this.context = context;
        this.orderItem = orderItem;
    }

    /**
     * Clears the old row before marking the new one, so only one flag is set through taps, and
     * rebinds both rows so their buttons and panels refresh. reasonCode is overwritten with the
     * button's trimmed label, so the tracking and update paths send the displayed text. A tap on
     * the already marked row clears and re-marks it, and the rebind runs its panel branch again;
     * for reason "10" that shows the dialog again.
     */
    private void onReasonClicked(ReasonItem reason, int position, ReasonViewHolder holder, View v) {
        if (selectedPosition != -1) {
            reasons.get(selectedPosition).isSelectable = false;
            notifyItemChanged(selectedPosition);
        }

        reason.isSelectable = true;
        selectedPosition = position;
        reason.reasonCode = holder.radioButton.getText().toString().trim();
        notifyItemChanged(position);
    }

    /**
     * Tracking errors are printed and swallowed so the browser call still runs;
     * orderItem.expectedDate is what is handed to AppUtils2.openInChrome.
     */
    private void onCodFeesClicked(View view) {
        try {
            trackCancellationReason(orderItem.orderId, reasons.get(selectedPosition).reasonCode, orderItem.products.get(0).productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils2.openInChrome(orderItem.expectedDate, context);
    }

    /**
     * After tracking, it starts UpdateSizeColorActivity with the order id under "order_id" and the
     * marked reason's code under "reasons".
     */
    private void onUpdateSizeClicked(View view) {
        try {
            trackCancellationReason(orderItem.orderId, reasons.get(selectedPosition).reasonCode, orderItem.products.get(0).productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, UpdateSizeColorActivity.class);
        intent.putExtra("order_id", orderItem.orderId);
        intent.putExtra("reasons", reasons.get(selectedPosition).reasonCode);
        context.startActivity(intent);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Sends the reason code, an update flag of "1", the purchase id and a products string in the
     * form ";id;;". For example, product id P42 gives ";P42;;". Exceptions are printed and dropped
     * so the caller's navigation goes on.
     */
    private void trackCancellationReason(String orderId, String reasonCode, String productId) {
        try {
            Hashtable params = new Hashtable<>();
            params.put("myapp.cancellationReason", reasonCode);
            params.put("myapp.update", "1");
            params.put("order.purchaseid", orderId);
            params.put("&&products", ";" + productId + ";;");
            AnalyticsTracker.trackAction(context, "myapp.updateOrder", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    /**
     * Calls CancelOrderActivity.submitCancellation once for every flagged reason. A reason with id
     * "3" needs non-blank text in othersInput: blank text shows an "Enter reason" toast and sends
     * nothing for it. If its input was never bound, nothing is sent either. Other reasons send an
     * empty text. Any exception, including a failed cast of the context, is printed and swallowed.
     */
    public void submitCancellation() {
        String otherReason;
        int i;

        try {
            for (i = 0; i < reasons.size(); i++) {
                ReasonItem reason = reasons.get(i);


                if (reason.isSelectable) {

                    if (reason.reasonId.equalsIgnoreCase("3")) {

                        if (othersInput != null && othersInput.getText().toString().trim().length() == 0) {

                            Toast.makeText(context, "Enter reason", Toast.LENGTH_SHORT).show();

                        } else {

                            if (othersInput != null) {

                                otherReason = othersInput.getText().toString().trim();

                                ((CancelOrderActivity) context).submitCancellation(otherReason, reason.reasonId);
                            }
                        }
                    } else {
                        ((CancelOrderActivity) context).submitCancellation("", reason.reasonId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A marked row is checked and its container is shown, and then the reason id picks the panel.
     * An unmarked row is unchecked and its container is hidden, which also resets recycled holders
     * that showed a panel before.
     */
    @Override
    public void onBindViewHolder(final ReasonViewHolder holder, int position) {

        final ReasonItem reason = reasons.get(position);

        holder.radioButton.setText("" + reason.reasonText);

        // The lambda keeps the position from this bind, and onReasonClicked stores it as
        // selectedPosition.
        holder.radioButton.setOnClickListener(v -> onReasonClicked(reason, position, holder, v));

        if (reason.isSelectable) {
            holder.radioButton.setChecked(true);

            holder.container.setVisibility(View.VISIBLE);

            // Reason "10" empties the container but leaves it visible, and shows a dialog instead.
            // The dialog gets the order, the whole reasons list, this reason's id and
            // reasonListener for its callback. Every bind of a marked "10" row shows a new dialog
            // instance.
            if (reason.reasonId.equalsIgnoreCase("10")) {
                holder.container.removeAllViews();

                FoundLowerPriceDialog foundLowerPriceDialog = FoundLowerPriceDialog.newInstance(reasonListener);
                Bundle bundle = new Bundle();
                bundle.putParcelable("orderItemBean", orderItem);
                bundle.putParcelableArrayList("reasons_list", reasons);
                bundle.putString("reason_id", reasons.get(position).reasonId);
                foundLowerPriceDialog.setArguments(bundle);
                foundLowerPriceDialog.show(((CancelOrderActivity) context).getSupportFragmentManager(), FoundLowerPriceDialog.TAG);

            } else if (reason.reasonId.equalsIgnoreCase("8")
                    && AppUtils2.isNotEmpty(orderItem.expectedDate)
                    && AppUtils2.isCodPrepaidEligible(context, orderItem.awbNumber)) {

                // This panel is built only when expectedDate is not empty and
                // AppUtils2.isCodPrepaidEligible accepts the awbNumber; otherwise a marked "8"
                // falls through to the later branches.
                holder.container.removeAllViews();

                View view = LayoutInflater.from(context).inflate(R.layout.layout_cod_fees_is_high, holder.container, false);

                TextView codFeeTotalAmount = view.findViewById(R.id.total_amount);
                TextView codFeeValue = view.findViewById(R.id.cod_fee);
                TextView codFeeButton = view.findViewById(R.id.submit_and_cancel_btn);

                // Both amounts are parsed as floats and rounded, e.g. trackingUrl "499.6" gives
                // 500 and estimatedDate "40.4" gives 40. A non-numeric value throws
                // NumberFormatException, which is not caught here.
                int totalAmount = Math.round(Float.parseFloat(orderItem.trackingUrl));
                int codFee = Math.round(Float.parseFloat(orderItem.estimatedDate));

                // Returns before addView, so the container stays visible but empty.
                if (codFee <= 0) return;

                codFeeTotalAmount.setText("₹" + totalAmount);

                codFeeValue.setText("- ₹" + codFee);

                // With the numbers above, amount is 500 - 40 = 460; the panel is added only if
                // that is above orderItem.returnedItems.
                int amount = totalAmount - codFee;

                if (amount <= orderItem.returnedItems) return;

                // For example "Pay now ₹460      ₹500", which puts the pay amount first and the
                // total last.
                String label = "Pay now ₹" + amount + "      ₹" + totalAmount;

                codFeeButton.setText(label, TextView.BufferType.SPANNABLE);

                Spannable spannable = (Spannable) codFeeButton.getText();

                // The span starts at a fixed index. "Pay now ₹460" takes 12 characters and is
                // followed by six spaces, so with amount 460 it strikes the last four spaces and
                // "₹500". Which characters it covers shifts with the digit count of amount.
                int start = 14;
                int end = label.length();

                spannable.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                codFeeButton.setOnClickListener(this::onCodFeesClicked);

                holder.container.addView(view);

            } else if (facingIssueEnabled && reason.reasonId.equalsIgnoreCase("5")) {
                // Its button routes to onUpdateSizeClicked, which tracks the reason and opens the
                // size/color update screen.
                holder.container.removeAllViews();

                View view = LayoutInflater.from(context).inflate(R.layout.layout_facing_color_size_issue, holder.container, false);

                TextView updateBtn = view.findViewById(R.id.update_btn);

                updateBtn.setOnClickListener(this::onUpdateSizeClicked);

                holder.container.addView(view);

            } else if (reason.reasonId.equalsIgnoreCase("3")) {

                // Each bind inflates a fresh, empty EditText and stores it in othersInput, the
                // field submitCancellation reads, so typed text does not survive a rebind of this
                // row.
                holder.container.removeAllViews();

                View othersView = LayoutInflater.from(context).inflate(R.layout.layout_others, holder.container, false);
                othersInput = othersView.findViewById(R.id.others_reason);

                holder.container.addView(othersView);
                try {
                    // post defers the scroll until after the new input is laid out, so the scroll
                    // reaches it; a null scrollView throws here and is caught.
                    scrollView.post(this::scrollToBottom);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Marked reasons without a panel hide the container, which clears what a recycled
                // holder showed.
                holder.container.setVisibility(View.GONE);
            }

        } else {
            holder.radioButton.setChecked(false);
            holder.container.setVisibility(View.GONE);
        }
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout, whatever the view type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_radiobutton, parent, false);

        ReasonViewHolder reasonViewHolder = new ReasonViewHolder(v);

        return reasonViewHolder;
    }

    public void setReasonListener(StringTripleListener reasonListener) {
        this.reasonListener = reasonListener;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public static class ReasonViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        LinearLayout mainLayout;
        LinearLayout container;

        ReasonViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.linearLayout);
            mainLayout = v.findViewById(R.id.llMain);
            radioButton = v.findViewById(R.id.radio_btn);
        }
    }

    public void setFacingIssueEnabled(boolean facingIssueEnabled) {
        this.facingIssueEnabled = facingIssueEnabled;
    }
}
