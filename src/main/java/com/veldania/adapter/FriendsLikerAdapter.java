/*
 * Binds a list of liker beans into RecyclerView rows, each showing the liker's name next to a
 * round badge holding the name's first letter. RecyclerView calls onCreateViewHolder to inflate a
 * row and cache its two text views, then onBindViewHolder fills them for a position and tints the
 * badge with a palette colour chosen by that position.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;
import com.veldania.utils.LogUtils;

import java.util.List;

public class FriendsLikerAdapter extends RecyclerView.Adapter<FriendsLikerAdapter.FriendsLikerViewHolder> {

    private Context context;
    private List<PDPFriendsLikerListBean> likers;
    /**
     * onBindViewHolder picks a colour by position modulo 6, so positions 0 and 6 share "#97a6bf"
     * and neighbouring rows always get different colours.
     */
    private String avatarColors[] = new String[]{"#97a6bf", "#efb775", "#73a1ee", "#82ddb1", "#f6a882", "#caa4df"};

    public FriendsLikerAdapter(Context context, List<PDPFriendsLikerListBean> likers) {
        this.context = context;
        this.likers = likers;
    }

    @Override
    public FriendsLikerAdapter.FriendsLikerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rv_pdp_friends_liked_list, parent, false);
        return new FriendsLikerAdapter.FriendsLikerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendsLikerAdapter.FriendsLikerViewHolder holder, int position) {
        PDPFriendsLikerListBean friends = likers.get(position);
        // Blank or null names leave both text fields empty.
        if(friends.getName()!=null && friends.getName().trim().length()>0) {
            holder.emailText.setText(friends.getName());
            // The initial comes from the trimmed name, so "  alice" gives "A" rather than a blank,
            // while the full text above keeps the untrimmed name.
            holder.emailIconText.setText(String.valueOf(Character.toUpperCase(friends.getName().trim().charAt(0))));
        } else {
            holder.emailText.setText("");
            holder.emailIconText.setText("");
        }

        try {
            // mutate() gives this row its own copy of the layered drawable, so setting the colour
            // on this shape does not recolour badges in other rows that loaded the same resource.
            LayerDrawable imageViewdrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.color_filter_drawable_without_stroke).mutate();
            GradientDrawable shape = (GradientDrawable) imageViewdrawable.findDrawableByLayerId(R.id.layer2);
            shape.setColor(Color.parseColor(avatarColors[position%6]));
            holder.emailIconText.setBackground(shape);

        }catch (Exception ex){
            LogUtils.logException(ex);
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return likers == null ? 0 : likers.size();
    }

    protected static class FriendsLikerViewHolder extends RecyclerView.ViewHolder {
        private TextView emailText;

        private TextView emailIconText;
        FriendsLikerViewHolder(View view) {
            super(view);
            emailText = (TextView) view.findViewById(R.id.tv_email);
            emailIconText=(TextView)view.findViewById(R.id.tv_email_icon);

        }
    }

}
