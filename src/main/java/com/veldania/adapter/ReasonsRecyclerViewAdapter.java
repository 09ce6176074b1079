/*
 * Lists cancellation reasons as single-choice radio rows and opens a panel under the selected row
 * that depends on its id. Id "10" opens a lower-price bottom sheet, "8" shows a pay-now offer that
 * opens a prepaid link, "5" offers a size/colour update when a variant is available, and "3" shows
 * a free-text box. Selection is kept in each ReasonItem's isSelected flag together with
 * lastSelectedPosition. A click clears the old row, marks the new one, and rebinds both rows.
 * getSelectedReason later reads those flags and the text box and passes the reason to the hosting
 * CancelOrderActivity, which the context must be.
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
import com.veldania.activities.CancelOrderActivity;
import com.veldania.activities.UpdateSizeColorActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.fragments.FoundLowerPriceBottomSheet;
import com.veldania.listener.CustomInterface;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Hashtable;

public class ReasonsRecyclerViewAdapter
    extends RecyclerView.Adapter<ReasonsRecyclerViewAdapter.ViewHolder> {

  /**
   * The caller and the bottom sheet arguments share these items, and their isSelected and title
   * fields are changed in place.
   */
  ArrayList<ReasonItem> reasonsList = new ArrayList<>();
  /**
   * Points at the box from the last "3" panel that was inflated. getSelectedReason reads it, so it
   * stays set after the panel is hidden.
   */
  EditText editText;
  View view;
  private Context mContext;
  private boolean isVariantAvailable;
  /**
   * Index of the row the user last clicked, or -1 before the first click. Items that start out
   * selected do not set it.
   */
  private int lastSelectedPosition = -1;
  private OrderItemBean orderItemBean;
  private ScrollView scrollView;
  private CustomInterface customInterface;

  /**
   * Adapter to show reasons radio button
   */
  public ReasonsRecyclerViewAdapter(ArrayList<ReasonItem> reasonsList, Context context,
      OrderItemBean orderItemBean) {
    this.reasonsList = reasonsList;
    this.mContext = context;
    this.orderItemBean = orderItemBean;
  }

  /**
   * When false, reason "5" gets no update panel and falls through to the collapsed case.
   */
  public void setVariantAvailable(boolean variantAvailable) {
    isVariantAvailable = variantAvailable;
  }

  /**
   * Must be set before reason "3" is bound, so the list can scroll down to the new text box.
   */
  public void setScrollView(ScrollView scrollView) {
    this.scrollView = scrollView;
  }


  /**
   * Passed to the lower-price bottom sheet when reason "10" is shown.
   */
  public void setCustomInterface(CustomInterface customInterface) {
    this.customInterface = customInterface;
  }

  @Override
  public ReasonsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Each new row also overwrites the view field.
    view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_radiobutton, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ReasonsRecyclerViewAdapter.ViewHolder holder, final int position) {
    final ReasonItem reasonItem = reasonsList.get(position);
    holder.radioButton.setText("" + reasonItem.reason);
    // position is captured at bind time, so the listener records the index the row had when it was
    // bound.
    holder.radioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Unchecking the previous row and rebinding it keeps only one radio checked and collapses
        // that row's panel.
        if (lastSelectedPosition != -1) {
          reasonsList.get(lastSelectedPosition).isSelected = false;
          notifyItemChanged(lastSelectedPosition);
        }
        reasonItem.isSelected = true;
        lastSelectedPosition = position;
        // The title saved here is what the tracking call and the size/colour screen later read
        // back through lastSelectedPosition.
        reasonItem.title = holder.radioButton.getText().toString().trim();
        notifyItemChanged(position);
      }
    });
    // A recycled holder still carries the previous row's panel, so each branch either clears the
    // panel or hides it.
    if (reasonItem.isSelected) {
      holder.radioButton.setChecked(true);
      holder.linearLayoutHidden.setVisibility(View.VISIBLE);
      // This runs on every bind of a selected "10" row, so any rebind shows the sheet again. The
      // panel stays visible but empty.
      if (reasonItem.id.equalsIgnoreCase("10")) {
        holder.linearLayoutHidden.removeAllViews();
        FoundLowerPriceBottomSheet sheet = FoundLowerPriceBottomSheet.newInstance(customInterface);
        Bundle args = new Bundle();
        args.putParcelable("orderItemBean", orderItemBean);
        args.putParcelableArrayList("reasons_list", reasonsList);
        args.putString("reason_id", reasonsList.get(position).id);
        sheet.setArguments(args);
        // The cast requires the context to be a CancelOrderActivity.
        sheet.show(((CancelOrderActivity) mContext).getSupportFragmentManager(),
            FoundLowerPriceBottomSheet.TAG);
      } else if (reasonItem.id.equalsIgnoreCase("8") && AppUtils2.isNotEmpty(
          orderItemBean.codToPrepaidUrl) && AppUtils2.isCodPrepaidEligible(mContext, orderItemBean.status)) {

        /* Show High COD Ui  */
        holder.linearLayoutHidden.removeAllViews();

        View view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_cod_fees_is_high, null, false);

        final TextView totalAmount = (TextView) view.findViewById(R.id.total_amount);
        TextView codfeeTv = (TextView) view.findViewById(R.id.cod_fee);
        TextView submitAndCancelBtn = (TextView) view.findViewById(R.id.submit_and_cancel_btn);

        // Both strings are parsed as floats and rounded, so "499.6" becomes 500 and "49.5" becomes
        // 50. An unparsable value throws out of onBindViewHolder.
        int totalAmountInt = Math.round(Float.parseFloat(orderItemBean.total));
        int codFee = Math.round(Float.parseFloat(orderItemBean.codFee));
        // Returning here leaves the already-emptied panel visible with nothing in it. The
        // partial-payment check below does the same.
        if (codFee <= 0) {
          return;
        }
        totalAmount.setText("\u20B9" + totalAmountInt);
        codfeeTv.setText("- \u20B9" + codFee);

        int payableAmount = totalAmountInt - codFee;

        // The offer appears only when the payable amount is greater than what was already partly
        // paid.
        if (payableAmount <= orderItemBean.totalPartialPaidAmount) {
          return;
        }
        String submitAndUpdatebtTxt = "Pay now \u20B9" + payableAmount + "      \u20B9"
            + totalAmountInt;

        submitAndCancelBtn.setText(submitAndUpdatebtTxt, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) submitAndCancelBtn.getText();
        // Offset 14 is fixed. With a payable of 450 and a total of 500 the text is "Pay now ₹450
        // ₹500", 22 chars, so the strike covers the last four spaces and "₹500".
        spannable.setSpan(new StrikethroughSpan(), 14, submitAndUpdatebtTxt.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        submitAndCancelBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Tracking failures, such as an empty product list, are swallowed so the link still
            // opens.
            try {
              trackUpdateButtonClick(orderItemBean.orderId,
                  reasonsList.get(lastSelectedPosition).title,
                  orderItemBean.productItems.get(0).productId);
            } catch (Exception e) {

            }

            AppUtils2.openInChrome(orderItemBean.codToPrepaidUrl, mContext);
          }
        });
        holder.linearLayoutHidden.addView(view);
        /* END High COD ui */
      } else if (isVariantAvailable && reasonItem.id.equalsIgnoreCase("5")) {
        holder.linearLayoutHidden.removeAllViews();
        View view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_facing_color_size_issue, null, false);
        TextView updateBtn = (TextView) view.findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              trackUpdateButtonClick(orderItemBean.orderId,
                  reasonsList.get(lastSelectedPosition).title,
                  orderItemBean.productItems.get(0).productId);
            } catch (Exception e) {

            }
            // The title sent here comes from the row at lastSelectedPosition, which is this row
            // once it has been clicked.
            Intent intent = new Intent(mContext, UpdateSizeColorActivity.class);
            intent.putExtra("order_id", orderItemBean.orderId);
            intent.putExtra("reasons", reasonsList.get(lastSelectedPosition).title);
            mContext.startActivity(intent);
          }
        });
        holder.linearLayoutHidden.addView(view);

      } else if (reasonItem.id.equalsIgnoreCase("3")) {
        holder.linearLayoutHidden.removeAllViews();
        View mView = LayoutInflater.from(mContext).inflate(R.layout.layout_others, null, false);
        editText = (EditText) mView.findViewById(R.id.others_reason);

        holder.linearLayoutHidden.addView(mView);
        try {
          // Posting waits until after layout, so the full height includes the new box. A null
          // scrollView throws, and the exception is caught.
          scrollView.post(new Runnable() {
            @Override
            public void run() {
              scrollView.fullScroll(View.FOCUS_DOWN);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else {
        // Other reasons have no extra panel.
        holder.linearLayoutHidden.setVisibility(View.GONE);
      }
    } else {
      holder.radioButton.setChecked(false);
      holder.linearLayoutHidden.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return reasonsList.size();
  }

  /**
   * Returns nothing. It calls cancelOrderAPI for each selected item it finds, passing the free
   * text only for reason "3" and an empty string for the rest. For "3" with a blank box it shows a
   * toast instead of calling. Any exception, including a failed cast of the context, is printed
   * and dropped.
   */
  public void getSelectedReason() {
    try {
      for (int i = 0; i < reasonsList.size(); i++) {
        ReasonItem reasonItem = reasonsList.get(i);
        if (reasonItem.isSelected) {
          if (reasonItem.id.equalsIgnoreCase("3")) {
            if (editText != null) {
              if (editText.getText().toString().trim().length() == 0) {
                Toast.makeText(mContext, "Enter reason", Toast.LENGTH_SHORT).show();
              } else {
                ((CancelOrderActivity) mContext)
                    .cancelOrderAPI(editText.getText().toString().trim(), reasonItem.id);
              }
            } else {
              ((CancelOrderActivity) mContext)
                  .cancelOrderAPI(editText.getText().toString().trim(), reasonItem.id);
            }
          } else {
            ((CancelOrderActivity) mContext).cancelOrderAPI("", reasonItem.id);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends an update-order action with the reason, the order id and a products string, which is
   * ";P1;;" for product id P1. Any failure is ignored.
   */
  private void trackUpdateButtonClick(String orderId, String reason, String productId) {
    try {
      Hashtable<String, String> subtable = new Hashtable<>();
      subtable.put("myapp.cancellationReason", reason);
      subtable.put("myapp.update", "1");
      subtable.put("order.purchaseid", orderId);
      subtable.put("&&products", ";" + productId + ";;");
      OmnitureTrackingHelper.trackAction(mContext, "myapp.updateOrder", subtable);
    } catch (Exception e) {

    }
  }

  /**
   * Holds the radio button and the container that each bind fills or hides.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    public RadioButton radioButton;
    public LinearLayout linearLayoutHidden, mainLayout;


    public ViewHolder(View view) {
      super(view);
      linearLayoutHidden = (LinearLayout) view.findViewById(R.id.linearLayout);
      mainLayout = (LinearLayout) view.findViewById(R.id.llMain);
      radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
    }
  }

}
