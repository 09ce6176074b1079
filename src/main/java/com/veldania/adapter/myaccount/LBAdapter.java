/*
 * Fills a list of ranking rows from LBDataBean entries, showing each user's name, acceptor and CB
 * totals, position and a badge. The list starts empty and is replaced as a whole through setList,
 * which redraws every row. onBindViewHolder reads the bean at each position and picks the badge
 * icon, label background and text colour from the badge name. The context given to the constructor
 * supplies these drawables and colours.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.myaccount.LBDataBean;

import java.util.ArrayList;
import java.util.List;

public class LBAdapter extends RecyclerView.Adapter<LBAdapter.LeaderViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 until setList is called.
     */
    private List<LBDataBean> lbDataBeanList = new ArrayList<>();
    Context context;

    public LBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to the given list rather than copying it, then refreshes all rows.
     */
    public void setList(List<LBDataBean> beanList) {
        this.lbDataBeanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_dash, parent, false);
        return new LeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaderViewHolder holder, int position) {
        // Binds strictly by position, so the list must still hold getItemCount entries, which
        // holds when it is only swapped through setList.
        LBDataBean lbDataBean = lbDataBeanList.get(position);
        holder.tvName.setText(lbDataBean.userName);
        holder.tvAcceptor.setText(lbDataBean.totalAcceptor);
        holder.tvCb.setText(lbDataBean.totalCB);
        holder.tvRabkValue.setText(lbDataBean.position);
        // Badge names match ignoring case. Only these five values set the icon, text, background
        // and colour. Any other value, including null, clears the icon, text and background.
        if ("Platinum".equalsIgnoreCase(lbDataBean.badge)) {
            // Platinum takes its text colour from a colour resource, while the other four badges
            // parse a hex string.
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_platinum));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_platinum));
        } else if ("Bronze".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bronze));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_bronze));
            holder.tvbadge.setTextColor(Color.parseColor("#E3C28D"));
        } else if ("Gold".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gold));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_gold));
            holder.tvbadge.setTextColor(Color.parseColor("#FBCD30"));
        } else if ("Silver".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_silver));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.round_silver));
            holder.tvbadge.setTextColor(Color.parseColor("#DEDEDE"));
        } else if ("Diamond".equalsIgnoreCase(lbDataBean.badge)) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_diamond));
            holder.tvbadge.setText(lbDataBean.badge);
            holder.tvbadge.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_diamond));
            holder.tvbadge.setTextColor(Color.parseColor("#40B5C5"));
        } else {
            holder.imageView.setImageDrawable(null);
            holder.tvbadge.setText("");
            holder.tvbadge.setBackground(null);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the list size alone; this adapter has no header or footer rows.
        return lbDataBeanList.size();
    }

    /**
     * Static holder that looks up the row's views once; the rank goes to tv_rank_value and the
     * badge label to tv_badges.
     */
    public static class LeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvAcceptor, tvCb, tvbadge, tvRabkValue;
        ImageView imageView;

        public LeaderViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAcceptor = (TextView) itemView.findViewById(R.id.tv_acceptor);
            tvCb = (TextView) itemView.findViewById(R.id.tv_totalcb);
            imageView = (ImageView) itemView.findViewById(R.id.iv_picture);
            tvbadge = (TextView) itemView.findViewById(R.id.tv_badges);
            tvRabkValue = (TextView) itemView.findViewById(R.id.tv_rank_value);
        }
    }
}
