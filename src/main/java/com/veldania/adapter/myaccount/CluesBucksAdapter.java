/*
 * Binds a list of credit and debit entries into RecyclerView rows, optionally followed by one
 * loading-footer row. getItemCount decides how many rows exist from the list and the footerShown
 * and collapsed flags. getItemViewType marks the position just past the last entry as the footer
 * (type 2), and onCreateViewHolder and onBindViewHolder inflate and fill rows by that type. Rows
 * with an order id other than "0" open the order screen when tapped, and each row's group icon is
 * fetched through RequestManager. showFooter, hideFooter and collapse only set flags and do not
 * notify, so their effect shows on the next refresh, such as the one addItems sends.
 */
package com.veldania.adapter.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.bean.CluesBucksBean;
import com.veldania.bean.GroupData;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CluesBucksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and appended to by addItems; getItemCount reports zero rows when it is
     * null.
     */
    private List<CluesBucksBean> items;
    private Context context;
    /**
     * When true and the list is not collapsed, one extra row past the last entry is counted and
     * bound as the loading footer.
     */
    private boolean footerShown = false;
    /**
     * Set by collapse and never cleared here; a non-empty list then shows at most three rows and
     * no footer.
     */
    private boolean collapsed = false;

    public CluesBucksAdapter(Context context, List<CluesBucksBean> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * The footer sits one past the last entry; e.g. with 4 items, position 4 is the footer.
     */
    private boolean isFooterPosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position))
            return 2;
        return 1;
    }

    /**
     * Appends to the held list and refreshes every row, which also applies any pending footer or
     * collapse flag.
     */
    public void addItems(List<CluesBucksBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; the footer row appears on the next notify.
     */
    public void showFooter() {
        this.footerShown = true;
    }

    public void hideFooter() {
        this.footerShown = false;
    }

    public void collapse() {
        this.collapsed = true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no data and need no binding.
        if (getItemViewType(position) == 2) return;
        final CluesBookHolder bookHolder = (CluesBookHolder) holder;
        final CluesBucksBean cluesBucksBean = items.get(position);
        // timestamp is taken as seconds and scaled to milliseconds for Date; e.g. 1000000000
        // becomes 1000000000000 ms.
        Date date = new Date(cluesBucksBean.timestamp * 1000L);
        String status;
        DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // Clears a listener left on a recycled row, so a row without an order cannot open the
        // previous row's order.
        bookHolder.container.setOnClickListener(null);
        // A tap handler is attached only for a non-empty order id other than "0", the same rule
        // that decides below whether the order id label shows.
        if (AppUtils2.isNotEmpty(cluesBucksBean.orderId)) {
            if (!"0".equals(cluesBucksBean.orderId)) {
                bookHolder.container.setOnClickListener(view -> openOrder(cluesBucksBean, view));
            }
        }
        status = format.format(date);
        // Positive amounts are credits and get an expiry line; zero and negative amounts take the
        // debit branch, whose expiry line is empty.
        if (cluesBucksBean.amount > 0) {
            if (cluesBucksBean.expireOn != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(cluesBucksBean.expireOn);
                // the year 3000 marks credit that never expires
                if (calendar.get(Calendar.YEAR) == 3000)
                    bookHolder.expiryDate.setText("No Expiry Date");
                else {
                    // An expiry earlier than now reads as already expired, otherwise as upcoming;
                    // both use the row's dd MMM yyyy format.
                    if (cluesBucksBean.expireOn.getTime() < System.currentTimeMillis())
                        bookHolder.expiryDate.setText("Expired on: " + format.format(cluesBucksBean.expireOn));
                    else
                        bookHolder.expiryDate.setText("Expiry: " + format.format(cluesBucksBean.expireOn));
                }
            } else
                bookHolder.expiryDate.setText("No Expiry Date");
            // Credit text is a plus sign, the rupee sign and the amount grouped by
            // formatThousands, parsed through Html.fromHtml.
            bookHolder.amount.setText(Html.fromHtml("+ \u20b9" + AppUtils2.formatThousands(cluesBucksBean.amount)));
            bookHolder.amount.setTextColor(Color.parseColor("#53c358"));
            bookHolder.debitCredit.setText("Credited on: " + status);
        } else {
            bookHolder.expiryDate.setText("");
            bookHolder.debitCredit.setText("Debited on: " + status);
            // Negative amounts lose the minus from their string form and get a "- " prefix
            // instead, so formatPrice receives the unsigned digits; e.g. -250 passes "250". A zero
            // amount shows with no sign.
            if (cluesBucksBean.amount < 0) {
                String sValue = String.valueOf(cluesBucksBean.amount);
                sValue = sValue.replace("-", "");
                bookHolder.amount.setText(Html.fromHtml("- \u20b9" + AppUtils2.formatPrice(sValue)));
            } else bookHolder.amount.setText(Html.fromHtml("\u20b9" + AppUtils2.formatThousands(cluesBucksBean.amount)));
            bookHolder.amount.setTextColor(Color.parseColor("#f1675b"));
        }
        if (AppUtils2.isNotEmpty(cluesBucksBean.orderId)) {
            if (cluesBucksBean.orderId.equals("0")) {
                bookHolder.orderId.setVisibility(View.GONE);
            } else {
                bookHolder.orderId.setVisibility(View.VISIBLE);
                bookHolder.orderId.setText("Order ID: " + cluesBucksBean.orderId);
                bookHolder.orderId.setTextColor(Color.parseColor("#bdbdbd"));
            }
        } else
            bookHolder.orderId.setVisibility(View.GONE);
        // Each group entry whose id matches the bean's groupId issues a load into the same icon;
        // if none matches, the icon is not reset and keeps whatever a recycled row showed.
        for (GroupData data : cluesBucksBean.groupDataList) {
            if (cluesBucksBean.groupId.equals(data.groupId)) {
                loadImage(bookHolder.typeIcon, data.mImage);
            }
        }
        if (AppUtils2.isNotEmpty(cluesBucksBean.reasonDesc)) {
            bookHolder.productName.setVisibility(View.VISIBLE);
            // The length test uses the trimmed text but the cut uses the untrimmed text, keeping
            // its first 29 characters plus "..."; e.g. a 40-character description shows 29
            // characters and the ellipsis.
            if (cluesBucksBean.reasonDesc.trim().length() > 30)
                bookHolder.productName.setText(cluesBucksBean.reasonDesc.substring(0, 29) + "...");
            else
                bookHolder.productName.setText(cluesBucksBean.reasonDesc);
        } else {
            bookHolder.productName.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the order details screen with the order id as the "orderId" extra; the context must be
     * an Activity because it is cast to one to turn off the transition animation.
     */
    private void openOrder(CluesBucksBean order, View v) {
        Intent i = new Intent(context, OrderDetailsActivity.class);
        i.putExtra("orderId", order.orderId);
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * A URL that AppUtils2.isNotEmpty rejects leaves the view untouched; otherwise a loading
     * placeholder is shown and the URL stored as the view's tag before RequestManager fetches into
     * it.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        if (!AppUtils2.isNotEmpty(imageUrl)) {
            return;
        }
        imageView.setImageResource(R.drawable.loading_icon);
        imageView.setTag(imageUrl);
        RequestManager.loadImage(context, imageUrl, imageView);
    }

    @Override
    public int getItemCount() {
        // An empty or uncollapsed list reports its size, plus one when the footer is on; a
        // collapsed non-empty list reports at most three, e.g. 5 items collapsed gives 3.
        if (items != null) {
            if (items.size() == 0 || !collapsed)
                return footerShown ? items.size() + 1 : items.size();
            else
                return Math.min(items.size(), 3);
        } else return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 from getItemViewType gets the loading footer; any other type gets the entry
        // layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
            return new CluesFooterHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clues_book, parent, false);
        return new CluesBookHolder(v);
    }

    static class CluesBookHolder extends RecyclerView.ViewHolder {
        TextView debitCredit;
        LinearLayout container;
        TextView expiryDate;
        TextView amount;
        ImageView typeIcon;
        TextView productName;
        TextView orderId;

        CluesBookHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_item_clues_book);
            debitCredit = (TextView) itemView.findViewById(R.id.tv_debited_or_credited);
            expiryDate = (TextView) itemView.findViewById(R.id.tv_expiry_date);
            amount = (TextView) itemView.findViewById(R.id.tv_amount_deduct);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            orderId = (TextView) itemView.findViewById(R.id.tv_orderId);
        }
    }

    private static class CluesFooterHolder extends RecyclerView.ViewHolder {
        CluesFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
