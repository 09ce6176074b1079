/*
 * Binds each referred friend's record to a row showing name, join date, expiry text, a
 * gender-based avatar and a cashback line. The line's label, colours and value depend on whether
 * the cashback has expired, been partly used, or neither. Rows are recycled, so every bind resets
 * alpha and label colour before a branch styles the row.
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
import com.veldania.bean.ReferralFriendsBean;

import java.util.List;

public class ReferFriendListAdapter extends RecyclerView.Adapter<ReferFriendListAdapter.ItemViewHolder> {

    /**
     * Held by reference. getItemCount and binding read it directly, so later changes by the caller
     * show only after a notify call.
     */
    private List<ReferralFriendsBean.FriendsDetail> friendsDetailList;

    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind that needs
     * colours.
     */
    private Context context;

    public ReferFriendListAdapter(List<ReferralFriendsBean.FriendsDetail> friendsDetailList) {
        this.friendsDetailList = friendsDetailList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refer_friend_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ReferralFriendsBean.FriendsDetail detail = friendsDetailList.get(position);
        holder.tvName.setText(detail.name);
        // Placeholder value that each branch below replaces.
        holder.tvCbValue.setText(String.valueOf(detail.cbUsed));
        holder.tvJoiningDate.setText("Joined on " + detail.cbCreatedOn);
        // An isCbExpired value of 1 means expired. Any other value is treated as still active.
        if (detail.isCbExpired == 1)
            holder.tvExpiryDate.setText("Expired on " + detail.cbExpiredOn);
        else
            holder.tvExpiryDate.setText("Expires on " + detail.cbExpiredOn);

        // Resets the faded look an expired row may have left on this recycled holder.
        holder.rlMain.setAlpha(1);
        holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.hint_color));

        // Gender is compared ignoring case. Anything but "F" or "M", such as "", gets the default
        // icon, and a null gender throws.
        if (detail.gender.equalsIgnoreCase("F"))
            holder.imageView.setImageResource(R.drawable.myaccount_femaleprofile);
        else if (detail.gender.equalsIgnoreCase("M"))
            holder.imageView.setImageResource(R.drawable.myaccount_maleprofile);
        else
            holder.imageView.setImageResource(R.drawable.ic_user_default);

        // The expired check comes first, so an expired friend shows cbExpired even if some of the
        // cashback was used.
        if (detail.isCbExpired == 1) {
            holder.tvCbType.setText("Expired");
            holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.rlMain.setAlpha(0.5f);
            holder.tvExpiryDate.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvExpiryDate.setBackgroundResource(R.drawable.bg_roundcorner_solid_red);
            holder.tvCbValue.setText(Html.fromHtml(detail.cbExpired + " CB+"));
        } else if (detail.cbUsed > 0 && detail.cbLeft > 0) {
            holder.tvCbType.setText("Used / Balance");
            holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
            holder.tvExpiryDate.setTextColor(ContextCompat.getColor(context, R.color.red_shade1));
            holder.tvExpiryDate.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // The colours from getColor are ARGB ints, written in decimal into the font tags
            // passed to Html.fromHtml.
            holder.tvCbValue.setText(Html.fromHtml("<font color='" + ContextCompat.getColor(context, R.color.black_primary) + "'>" + detail.cbUsed + " CB+</font><font color='" + ContextCompat.getColor(context, R.color.green_shade2) + "'>/ " + detail.cbLeft + " CB+"));
        } else {
            holder.tvCbType.setText("Earned");
            holder.tvCbType.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
            holder.tvExpiryDate.setTextColor(ContextCompat.getColor(context, R.color.red_shade1));
            holder.tvExpiryDate.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.tvCbValue.setText(Html.fromHtml(detail.cbCredited + " CB+"));
        }
    }

    @Override
    public int getItemCount() {
        return friendsDetailList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvCbType, tvCbValue, tvJoiningDate, tvExpiryDate;
        RelativeLayout rlMain;
        ImageView imageView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCbType = itemView.findViewById(R.id.tv_cb_type);
            tvCbValue = itemView.findViewById(R.id.tv_cb_value);
            tvJoiningDate = itemView.findViewById(R.id.tv_joined_on);
            tvExpiryDate = itemView.findViewById(R.id.tv_cb_expiry);
            rlMain = itemView.findViewById(R.id.rl_main);
            imageView = itemView.findViewById(R.id.iv_picture);
        }
    }
}
