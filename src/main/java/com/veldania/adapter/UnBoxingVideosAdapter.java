/*
 * Shows customer unboxing media as thumbnails with the uploader's name. The default is a strip of
 * at most three tiles; after setGridView it is a full grid. Each tile loads its thumbnail through
 * the Volley ImageLoader, and a tap opens a video screen or a full-screen image screen. In strip
 * mode the third tile carries a +N count, and tapping it opens CustomerImagesAndVideosFragment
 * with the whole list. The isGridView flag drives both the item count and the count tile, so the
 * two change together.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.fragments.CustomerImagesAndVideosFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class UnBoxingVideosAdapter extends RecyclerView.Adapter<UnBoxingVideosAdapter.ThumbnailViewHolder>  {

    /**
     * Every element must have a non-null showOnPdp and contentType, because onBindViewHolder calls
     * equalsIgnoreCase on them.
     */
    List<UnBoxingVideosBean> unBoxingVideosBeanList = new ArrayList<UnBoxingVideosBean>();
    private boolean isVideo = true;
    private boolean isGridView=false;
    Context mContext;

    public UnBoxingVideosAdapter(Context context, List<UnBoxingVideosBean> unBoxingVideosBeanList) {
        this.unBoxingVideosBeanList = unBoxingVideosBeanList;
        mContext = context;
    }

    /**
     * Sets grid mode without notifying the RecyclerView. It takes effect once the RecyclerView
     * next queries the item count and rebinds.
     */
    public void setGridView(){
        this.isGridView=true;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unboxing_videos_item, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {

        final UnBoxingVideosBean unBoxingVideosBean = unBoxingVideosBeanList.get(position);

        // showOnPdp values 1 and 2 are shown the same way, with name and thumbnail. Any other
        // value hides the tile and skips the image load.
        if (unBoxingVideosBean.showOnPdp.equalsIgnoreCase("1")) {
            holder.rlParent.setVisibility(View.VISIBLE);
            holder.textViewuserName.setText(unBoxingVideosBean.username);
            loadImage(holder.iv_Thumbnail, unBoxingVideosBean.thumbnail);
        } else if (unBoxingVideosBean.showOnPdp.equalsIgnoreCase("2")) {
            holder.rlParent.setVisibility(View.VISIBLE);
            holder.textViewuserName.setText(unBoxingVideosBean.username);
            loadImage(holder.iv_Thumbnail, unBoxingVideosBean.thumbnail);
        } else if (unBoxingVideosBean.showOnPdp.equalsIgnoreCase("0")) {
            holder.rlParent.setVisibility(View.GONE);
        } else {
            holder.rlParent.setVisibility(View.GONE);
        }

        // The play icon marks video items; any other content type is treated as an image.
        if (unBoxingVideosBean.contentType.equalsIgnoreCase("video")) {
            holder.imageIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imageIcon.setVisibility(View.GONE);
        }

        // Only the third tile of the strip shows the count, and the number is the full list size
        // rather than the hidden remainder: with 5 items it reads +5. Other positions, and grid
        // mode, leave the count view's visibility as it was.
        if (position==2&&!isGridView){
            if (unBoxingVideosBeanList.size() > 3){
                holder.textViewCount.setVisibility(View.VISIBLE);
                holder.textViewCount.setText("+" + unBoxingVideosBeanList.size());
            } else {
                holder.textViewCount.setVisibility(View.GONE);
            }
        }

        holder.rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Videos open VideoViewActivity with the url under yt_code. Images open
                // FullScreenImageActivity with a one-element array, starting at index 0.
                if (unBoxingVideosBean.contentType.equalsIgnoreCase("video")) {
                    Intent intent = new Intent(mContext, VideoViewActivity.class);
                    intent.putExtra("yt_code", unBoxingVideosBean.url);
                    intent.putExtra("customer_name",unBoxingVideosBean.username);
                    intent.putExtra("review_date", unBoxingVideosBean.date);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, FullScreenImageActivity.class);
                    intent.putExtra("mPosition", 0);
                    intent.putExtra("mImageArray", new String[]{unBoxingVideosBean.url});
                    intent.putExtra("customer_name",unBoxingVideosBean.username);
                    intent.putExtra("review_date", unBoxingVideosBean.date);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.textViewCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast below requires the constructor's list to be an ArrayList of Parcelable
                // items, and mContext must be a VeldaniaBaseActivity.
                CustomerImagesAndVideosFragment customerImagesAndVideosFragment = new CustomerImagesAndVideosFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("unbox_videos_&_images",(ArrayList<? extends Parcelable>) unBoxingVideosBeanList);
                customerImagesAndVideosFragment.setArguments(bundle);
                ((VeldaniaBaseActivity)mContext).addFragment(customerImagesAndVideosFragment, CustomerImagesAndVideosFragment.TAG, true, 1);
            }
        });


    }



    @Override
    public int getItemCount() {
        // With 7 items the strip reports 3 and grid mode reports 7. Lists of 3 or fewer report
        // their own size in either mode.
        if (isGridView){
            return unBoxingVideosBeanList.size();
        }else if (unBoxingVideosBeanList.size() > 3){
            return 3;
        }else {
            return unBoxingVideosBeanList.size();
        }

    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_Thumbnail;
        private TextView textViewuserName;
        private RelativeLayout rlParent;
        private ImageView imageIcon;
        private TextView textViewCount;

        public ThumbnailViewHolder(View view) {
            super(view);
            iv_Thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            textViewuserName = (TextView) view.findViewById(R.id.txt_username);
            rlParent = (RelativeLayout) view.findViewById(R.id.ll_parent);
            imageIcon = (ImageView) view.findViewById(R.id.image_icon);
            textViewCount=(TextView)view.findViewById(R.id.count);
        }
    }

    /**
     * An empty url returns before anything changes, so the view keeps its current image.
     */
    private void loadImage(final ImageView imageView, String url)
    {
        if (!AppUtils2.isNotEmpty(url)) {
            return;
        }

        imageView.setImageResource(R.drawable.loading_icon);
        // The url tag ties the view to this request. If a recycled view has since been tagged with
        // another url, a late response for the old url fails the comparison and is dropped.
        imageView.setTag(url);

        ImageLoader imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (((String)imageView.getTag()).equalsIgnoreCase(response.getRequestUrl())) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged, and the view keeps the loading placeholder.
                LogUtils.logException(volleyError);
            }
        });
    }
}
