/*
 * Shows one refund notice per payment entry, telling the user how much goes back to which original
 * payment source. Each row is built from the list passed in and rendered as HTML, so the amount
 * and the source name appear in bold.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.myaccount.OrderPaymentInfo;

import java.util.ArrayList;

public class CBtoNEFTRefundDialogAdapter extends RecyclerView.Adapter<CBtoNEFTRefundDialogAdapter.MyViewHolder> {

    ArrayList<OrderPaymentInfo> orderPaymentInfoArrayList;
    /**
     * Overwritten on every bind, so it holds whichever entry was bound last.
     */
    OrderPaymentInfo orderPaymentInfo;
    private Context mContext;

    public CBtoNEFTRefundDialogAdapter(ArrayList<OrderPaymentInfo> orderPaymentInfoArrayList, Context mContext) {
        this.orderPaymentInfoArrayList = orderPaymentInfoArrayList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.refund_confirmation_dialog, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        orderPaymentInfo = orderPaymentInfoArrayList.get(position);
        // With paymentAmount 500 and paymentName N, the text reads "Refund of Rs.500 will be made
        // to original payment source - N", with 500 and N in bold.
        String message = "Refund of Rs.<b>" + orderPaymentInfo.paymentAmount + "</b> will be made to original payment source - <b>" + orderPaymentInfo.paymentName + "</b>";
        holder.message.setText(Html.fromHtml(message));

    }

    @Override
    public int getItemCount() {
        return orderPaymentInfoArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView message;

        public MyViewHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.tv_message);
        }
    }

}
