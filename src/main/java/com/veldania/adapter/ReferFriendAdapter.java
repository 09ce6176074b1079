/*
 * Renders referral records into RecyclerView rows by reusing PagedList.Item fields. label is the
 * join date, link the expiry date, description a gender code, and weight, rank, count and imageUrl
 * are cashback amounts. A priority of 1 marks a referral as expired and changes the label,
 * colours, alpha and amount shown. onCreateViewHolder captures the context that onBindViewHolder
 * uses for colours, so binding depends on a holder having been created first.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.PagedList;

import java.util.List;

public class ReferFriendAdapter extends RecyclerView.Adapter<ReferFriendAdapter.ReferFriendViewHolder> {

    private List<PagedList.Item> referrals;
    private Context context;

    public ReferFriendAdapter(List<PagedList.Item> referrals) {
        this.referrals = referrals;
    }

    @Override
    public ReferFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent here rather than passed to the constructor, and
        // every later colour lookup in onBindViewHolder uses it.
        context = parent.getContext();
        View referFriendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refer_friend_list, parent, false);
        return new ReferFriendViewHolder(referFriendView);
    }

    @Override
    public void onBindViewHolder(ReferFriendViewHolder holder, int position) {
        PagedList.Item referral = referrals.get(position);
        holder.nameText.setText(referral.name);
        // This value is only provisional, because both branches below overwrite cbValueText.
        holder.cbValueText.setText(String.valueOf(referral.weight));
        holder.joinedOnText.setText("Joined on " + referral.label);
        if (referral.priority == 1)
            holder.expiryText.setText("Expired on " + referral.link);
        else
            holder.expiryText.setText("Expires on " + referral.link);

        // Alpha and label colour are reset on each bind because holders are recycled. Without
        // this, an expired row's 0.5 alpha would carry over to a row reused for an active
        // referral.
        holder.mainLayout.setAlpha(1.0f);
        holder.cbTypeText.setTextColor(ContextCompat.getColor(context, R.color.hint_color));

        // description must be non-null. Both "f" and "F" pick the female picture, and anything
        // other than F or M gets the default icon.
        if (referral.description.equalsIgnoreCase("F")) {
            holder.pictureView.setImageResource(R.drawable.my_account_female_profile);
        } else if (referral.description.equalsIgnoreCase("M")) {
            holder.pictureView.setImageResource(R.drawable.my_account_male_profile);
        } else {
            holder.pictureView.setImageResource(R.drawable.ic_user_default);
        }

        if (referral.priority == 1) {
            holder.cbTypeText.setText("Expired");
            holder.cbTypeText.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.mainLayout.setAlpha(0.5f);
            holder.expiryText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.expiryText.setBackgroundResource(R.drawable.bg_roundcorner_solid_red);
            // The expired amount is taken from imageUrl and passed through Html.fromHtml, so any
            // markup in it is rendered.
            holder.cbValueText.setText(Html.fromHtml(referral.imageUrl + " CB+"));

        } else {

            // When weight and rank are both positive the row shows used over balance. For example,
            // weight 40 and rank 60 renders "40 CB+" in primary black followed by "/ 60 CB+" in
            // green. Otherwise count is shown as the earned amount.
            if (referral.weight > 0 && referral.rank > 0) {
                holder.cbTypeText.setText("Used / Balance");
                holder.cbTypeText.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
                holder.expiryText.setTextColor(ContextCompat.getColor(context, R.color.red_shade1));
                holder.expiryText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.cbValueText.setText(Html.fromHtml("<font color='" + ContextCompat.getColor(context, R.color.black_primary) + "'>" + referral.weight + " CB+</font>" + "<font color='" + ContextCompat.getColor(context, R.color.green_shade2) + "'>/ " + referral.rank + " CB+"));
            } else {
                holder.cbTypeText.setText("Earned");
                holder.cbTypeText.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
                holder.expiryText.setTextColor(ContextCompat.getColor(context, R.color.red_shade1));
                holder.expiryText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.cbValueText.setText(Html.fromHtml(referral.count + " CB+"));
            }
        }

    }

    @Override
    public int getItemCount() {
        // referrals must be non-null here, since there is no null check as in the other adapters.
        return referrals.size();
    }

    static class ReferFriendViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView cbTypeText;
        TextView cbValueText;
        TextView joinedOnText;
        TextView expiryText;
        RelativeLayout mainLayout;
        ImageView pictureView;

        private ReferFriendViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            cbTypeText = itemView.findViewById(R.id.tv_cb_type);
            cbValueText = itemView.findViewById(R.id.tv_cb_value);
            joinedOnText = itemView.findViewById(R.id.tv_joined_on);
            expiryText = itemView.findViewById(R.id.tv_cb_expiry);
            mainLayout = itemView.findViewById(R.id.rl_main);
            pictureView = itemView.findViewById(R.id.iv_picture);
        }
    }
}
