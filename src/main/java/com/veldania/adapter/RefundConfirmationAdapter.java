/*
 * Lists one refund line per payment entry, telling the user how much is refunded and to which
 * original payment source. Each line is built as an HTML string and rendered with Html.fromHtml so
 * that the amount and source name appear bold. A null list is shown as an empty list.
 */
package com.veldania.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.myaccount.OrderPaymentInfo;

import java.util.ArrayList;

public class RefundConfirmationAdapter extends RecyclerView.Adapter<RefundConfirmationAdapter.RefundViewHolder> {

    private ArrayList<OrderPaymentInfo> items;

    public RefundConfirmationAdapter(ArrayList<OrderPaymentInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RefundViewHolder holder, int position) {
        OrderPaymentInfo item = items.get(position);
        // With paymentAmount 250 and paymentName "Card", the text reads "Refund of Rs.250 will be
        // made to original payment source - Card", with 250 and Card in bold.
        String message = "Refund of Rs.<b>" + item.paymentAmount + "</b> will be made to original payment source - <b>" + item.paymentName + "</b>";
        holder.messageView.setText(Html.fromHtml(message));
    }

    @Override
    public RefundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_confirmation_dialog, parent, false);
        return new RefundViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing on size().
        return (items == null) ? 0 : items.size();
    }

    static class RefundViewHolder extends RecyclerView.ViewHolder {

        TextView messageView;

        RefundViewHolder(@NonNull View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.tv_message);
        }
    }
}
