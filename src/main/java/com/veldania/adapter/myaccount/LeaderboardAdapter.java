/*
 * Renders leaderboard entries in a RecyclerView. Each row shows the user's name, acceptor count,
 * formatted total cashback and rank, plus a badge picture and label styled by tier. The list
 * starts empty and is replaced whole by setItems, which rebinds every row. Badge names are matched
 * case-insensitively against five tiers. Any other value clears the picture, badge text and
 * background.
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
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems supplies data.
     */
    private List<LBDataBean> items = new ArrayList<>();
    /**
     * Used for drawables and colors on every bind.
     */
    private Context context;

    public LeaderboardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Caches the row's five text views and the picture view, looked up once per inflated row.
     */
    public static class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, acceptorView, totalCashbackView, badgesView, rankView;
        ImageView pictureView;

        LeaderboardViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            acceptorView = (TextView) itemView.findViewById(R.id.tv_acceptor);
            totalCashbackView = (TextView) itemView.findViewById(R.id.tv_totalcb);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
            badgesView = (TextView) itemView.findViewById(R.id.tv_badges);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank_value);
        }
    }

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_leader_dash, viewGroup, false);
        return new LeaderboardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        // Reads the entry at this position from the list last passed to setItems.
        LBDataBean item = items.get(position);
        //name
        holder.nameView.setText(item.userName);
        //acceptor
        holder.acceptorView.setText(item.totalAcceptor);
        //total cash back
        holder.totalCashbackView.setText(AppUtils2.formatPrice(item.totalCB));
        //rank
        holder.rankView.setText(item.position);
        //picture, badges

        if ("Platinum".equalsIgnoreCase(item.badge)) {
            // Platinum takes its text color from the white color resource. The other tiers parse
            // fixed hex strings.
            holder.pictureView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_platinum));
            holder.badgesView.setText(item.badge);
            holder.badgesView.setTextColor(context.getResources().getColor(R.color.white));
            holder.badgesView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_platinum));

        } else if ("Bronze".equalsIgnoreCase(item.badge)) {
            // Bronze sets the badge text twice; the second call leaves the same value.
            holder.pictureView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bronze));
            holder.badgesView.setText(item.badge);
            holder.badgesView.setText(item.badge);
            holder.badgesView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_bronze));
            // The hex string is parsed on every bind of a bronze row.
            holder.badgesView.setTextColor(Color.parseColor("#E3C28D"));

        } else if ("Gold".equalsIgnoreCase(item.badge)) {
            // Gold pairs the gold icon with the round_gold background.
            holder.pictureView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gold));
            holder.badgesView.setText(item.badge);
            holder.badgesView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_gold));
            holder.badgesView.setTextColor(Color.parseColor("#FBCD30"));

        } else if ("Silver".equalsIgnoreCase(item.badge)) {
            holder.pictureView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_silver));
            holder.badgesView.setText(item.badge);
            holder.badgesView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_silver));
            holder.badgesView.setTextColor(Color.parseColor("#DEDEDE"));
        } else if ("Diamond".equalsIgnoreCase(item.badge)) {
            // Diamond uses the bg_diamond background rather than a round_ drawable like the other
            // tiers.
            holder.pictureView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_diamond));
            holder.badgesView.setText(item.badge);
            holder.badgesView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_diamond));
            holder.badgesView.setTextColor(Color.parseColor("#40B5C5"));

        } else {
            // Also reached for a null badge, because equalsIgnoreCase(null) returns false.
            // Clearing all three properties stops a recycled row from keeping the previous entry's
            // tier look.
            holder.pictureView.setImageDrawable(null);
            holder.badgesView.setText(null);
            holder.badgesView.setBackground(null);
        }

    }

    /**
     * Keeps the caller's list by reference instead of copying it, then rebinds everything.
     */
    public void setItems(List<LBDataBean> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
