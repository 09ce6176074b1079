/*
 * Shows unboxing media items as thumbnail tiles, capped at ten while showAll is false. Positions
 * divisible by 3 use the grid tile layout and the others use the single tile layout. Both kinds
 * show the username and thumbnail when showOnPdp is "1" or "2" and hide the tile otherwise.
 * Tapping a tile starts VideoActivity with its position and the whole list. On the tenth tile of a
 * longer list, a count overlay opens CustomerImagesAndVideosAcivity with the whole list.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.CustomerImagesAndVideosAcivity;
import com.veldania.activities.VideoActivity;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class UnboxingMediaAdapter extends RecyclerView.Adapter {
    /**
     * Passed to intents through a cast to ArrayList, so at runtime it must be an ArrayList of
     * Parcelable beans or the cast throws when a tile is tapped.
     */
    private List<UnBoxingVideosBean> items;
    private static int viewTypeSingle = 1;
    private static int viewTypeGrid = 2 ;
    private Context context;
    /**
     * While false, getItemCount caps at ten and the tenth tile may show the total count.
     */
    private boolean showAll = false;

    public UnboxingMediaAdapter(Context context , List<UnBoxingVideosBean> items) {
        this.items = items;
        this.context = context;
    }

    static class SingleViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnail;
        private TextView userName;
        private RelativeLayout parent ;

        SingleViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            userName = (TextView)itemView.findViewById(R.id.txt_username);
            parent = (RelativeLayout)itemView.findViewById(R.id.ll_parent);
        }
    }

    static class GridViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnail;
        private TextView userName;
        private RelativeLayout parent;
        private TextView count;

        GridViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            userName = (TextView)itemView.findViewById(R.id.txt_username);
            parent = (RelativeLayout)itemView.findViewById(R.id.ll_parent);
            count = (TextView)itemView.findViewById(R.id.count);
        }
    }

    /**
     * Passes the tapped position and the full list, not only the ten shown, so the player can
     * reach every item.
     */
    private void openVideo(int position, View view){
        Intent intent = new Intent(context , VideoActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("isImage",true);
        intent.putParcelableArrayListExtra("data",(ArrayList<? extends Parcelable>) items);
        context.startActivity(intent);
    }

    private void openVideoPreview(int position, View view){
        Intent intent = new Intent(context , VideoActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("isImage",true);
        intent.putParcelableArrayListExtra("data",(ArrayList<? extends Parcelable>) items);
        context.startActivity(intent);
    }

    private void openCustomerMedia(View view){
        Intent intent = new Intent(context , CustomerImagesAndVideosAcivity.class);
        intent.putParcelableArrayListExtra("unbox_videos_&_images",(ArrayList<? extends Parcelable>) items);
        intent.putExtra("image",true);
        context.startActivity(intent);
    }

    /**
     * Visibility is set in every branch because recycled holders keep the previous item's state;
     * an item with showOnPdp "0" or any other value is hidden, and the click listener is still
     * attached.
     */
    private void bindSingleHolder(SingleViewHolder holder,int position){
        UnBoxingVideosBean unBoxingVideosBean = items.get(position);
        if("1".equalsIgnoreCase(unBoxingVideosBean.showOnPdp)){
            holder.parent.setVisibility(View.VISIBLE);
            holder.userName.setText(unBoxingVideosBean.username);
            RequestManager.loadImage(context,unBoxingVideosBean.thumbnail,holder.thumbnail);
        }else if("2".equalsIgnoreCase(unBoxingVideosBean.showOnPdp)){
            holder.parent.setVisibility(View.VISIBLE);
            holder.userName.setText(unBoxingVideosBean.username);
            RequestManager.loadImage(context,unBoxingVideosBean.thumbnail,holder.thumbnail);
        }else if("0".equalsIgnoreCase(unBoxingVideosBean.showOnPdp)){
            holder.parent.setVisibility(View.GONE);
        }else{
            holder.parent.setVisibility(View.GONE);
        }
        holder.parent.setOnClickListener((view) -> {
            openVideo(position,view);
        });

    }

    private void bindGridHolder(GridViewHolder holder,int position){
        UnBoxingVideosBean unBoxingVideosBean = items.get(position);
        if("1".equalsIgnoreCase(unBoxingVideosBean.showOnPdp)){
            holder.parent.setVisibility(View.VISIBLE);
            holder.userName.setText(unBoxingVideosBean.username);
            RequestManager.loadImage(context,unBoxingVideosBean.thumbnail,holder.thumbnail);
        }else if("2".equalsIgnoreCase(unBoxingVideosBean.showOnPdp)){
            holder.parent.setVisibility(View.VISIBLE);
            holder.userName.setText(unBoxingVideosBean.username);
            RequestManager.loadImage(context,unBoxingVideosBean.thumbnail,holder.thumbnail);
        }else if("0".equalsIgnoreCase(unBoxingVideosBean.showOnPdp)){
            holder.parent.setVisibility(View.GONE);
        }else{
            holder.parent.setVisibility(View.GONE);
        }
        // the tenth tile shows the total count when the list is truncated
        if(position == 9 && !showAll && items.size() >10){
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("+"+items.size());
        }else{
            holder.count.setVisibility(View.GONE);
        }

        holder.parent.setOnClickListener((view) -> {
            openVideoPreview(position,view);
        });
        // The count overlay has its own listener and opens the full media screen instead of the
        // player.
        holder.count.setOnClickListener((view) -> {
            openCustomerMedia(view);
        });
    }

    @Override
    public int getItemCount() {
        if(showAll){
            return items.size();
        }else{
            return Math.min(items.size(), 10);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3, 6 and 9 get the grid layout, and the rest get the single layout.
        if (position % 3 == 0) {
            return viewTypeGrid;
        } else {
            return viewTypeSingle;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType picks the cast, so the holder type matches the one onCreateViewHolder
        // built for that view type.
        if (getItemViewType(position) == viewTypeSingle) {
            bindSingleHolder((SingleViewHolder)holder, position);
        } else if(getItemViewType(position) == viewTypeGrid) {
            bindGridHolder((GridViewHolder)holder, position);
        }else{
            bindGridHolder((GridViewHolder)holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Each view type maps to its own layout; the grid layout adds the count overlay that
        // GridViewHolder looks up.
        if (viewType == viewTypeGrid) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unboxing_image_item_2, parent, false);
            return new GridViewHolder(v);
        } else if(viewType == viewTypeSingle) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unboxing_image_item, parent, false);
            return  new SingleViewHolder(v);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unboxing_image_item, parent, false);
            return  new GridViewHolder(v);
        }
    }
}
