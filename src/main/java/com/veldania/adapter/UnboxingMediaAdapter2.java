/*
 * Shows thumbnails of unboxing media items in either a list mode capped at ten cells, where the
 * tenth can show a total counter, or a grid mode with every item. For video items without a
 * duration, binding starts a background MediaMetadataRetriever lookup that writes the formatted
 * duration back into the bean and posts NotifyItemRunnable to the UI thread, which rebinds the
 * cell with the new text. Taps open VideoActivity at the tapped position with the whole list, and
 * the counter opens CustomerImagesAndVideosAcivity. The context must be an Activity, because the
 * lookup casts it to post back to the UI thread.
 */
package com.veldania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.CustomerImagesAndVideosAcivity;
import com.veldania.activities.VideoActivity;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnboxingMediaAdapter2 extends RecyclerView.Adapter {

    /**
     * Chooses both the view type and whether the count is capped at ten; only enableGridMode sets
     * it.
     */
    private boolean gridMode = false;
    /**
     * Items are read by position and their duration fields are written from background threads;
     * the intents cast this list to ArrayList, so it must be an ArrayList of Parcelable beans.
     */
    private List<UnBoxingVideosBean> videos;
    private final Context context;


    public UnboxingMediaAdapter2(Context context, List<UnBoxingVideosBean> media) {
        this.videos = media;
        this.context = context;
    }


    static class GridMediaViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final RelativeLayout parentLayout;
        private final TextView duration;

        GridMediaViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.iv_thumbnail);
            parentLayout = v.findViewById(R.id.ll_parent);
            duration = v.findViewById(R.id.tv_duration);
        }
    }

    static class ListMediaViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail, imageIcon;
        private final RelativeLayout parentLayout;
        private final TextView count, duration;

        ListMediaViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.iv_thumbnail);
            parentLayout = v.findViewById(R.id.ll_parent);
            imageIcon = v.findViewById(R.id.image_icon);
            count = v.findViewById(R.id.count);
            duration = v.findViewById(R.id.tv_duration);
        }
    }


    /**
     * Only starts a lookup when the bean has no duration yet; the lookup stores a formatted value,
     * "00:00" on failure, so the rebind it triggers finds a duration and does not start another.
     */
    private void fetchDuration(final int position) {
        UnBoxingVideosBean bean = videos.get(position);
        if (!AppUtils2.isNotEmpty(bean.duration)) {
            AsyncTask.execute(() -> extractDuration(bean, position));
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, showing hours only when nonzero; hours
     * are taken modulo 24. For example 95000 ms gives "01:35", and 3725000 ms gives 3725 s, so
     * second 5, minute 62 % 60 = 2, hour 1 and "01:02:05".
     */
    public static String formatDuration(long millis) {
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Runs off the main thread through AsyncTask's default executor. setDataSource with the URL
     * and an empty header map reads the media's metadata; any failure, including a duration
     * Long.parseLong cannot parse, leaves timeInMillisec at 0. The retriever is released in
     * finally.
     */
    private void extractDuration(final UnBoxingVideosBean bean, final int position) {
        long timeInMillisec = 0;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(bean.url, new HashMap<String, String>());

            timeInMillisec = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mediaMetadataRetriever.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("timeInMilliSec", timeInMillisec + "");
        // The result goes to the item at the same position, and the notification is posted to the
        // UI thread because RecyclerView adapter notifications must run there.
        videos.get(position).duration = formatDuration(timeInMillisec);
        ((Activity) context).runOnUiThread(new NotifyItemRunnable(this,position));
    }

    /**
     * Opens the player at the tapped position with the full list; isImage is false for every item.
     */
    private void onVideoClick(final int position,View view) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("isImage", false);
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) videos);
        context.startActivity(intent);

    }

    /**
     * Used by list cells; builds the same intent as onVideoClick.
     */
    private void onItemClick(final int position,View view) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("isImage", false);
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) videos);
        context.startActivity(intent);

    }

    /**
     * Reached from the counter on the tenth list cell; passes the whole list, including items
     * beyond the first ten.
     */
    private void openAllMedia(View view) {
        Intent intent = new Intent(context, CustomerImagesAndVideosAcivity.class);
        intent.putParcelableArrayListExtra("unbox_videos_&_images", (ArrayList<? extends Parcelable>) videos);
        intent.putExtra("image", false);
        context.startActivity(intent);

    }

    /**
     * A showOnPdp of "1" or "2" shows the cell and loads its thumbnail; "0" or any other value
     * collapses it with GONE.
     */
    private void bindGridItem(GridMediaViewHolder holder, final int position) {
        UnBoxingVideosBean bean = videos.get(position);

        if ("1".equalsIgnoreCase(bean.showOnPdp)) {
            holder.parentLayout.setVisibility(View.VISIBLE);
            RequestManager.loadImage(context, bean.thumbnail, holder.thumbnail);
        } else if ("2".equalsIgnoreCase(bean.showOnPdp)) {
            holder.parentLayout.setVisibility(View.VISIBLE);
            RequestManager.loadImage(context, bean.thumbnail, holder.thumbnail);
        } else if ("0".equalsIgnoreCase(bean.showOnPdp)) {
            holder.parentLayout.setVisibility(View.GONE);
        } else {
            holder.parentLayout.setVisibility(View.GONE);
        }

        holder.parentLayout.setOnClickListener(view -> onVideoClick(position, view));

        // The text shown is whatever the bean holds now; when it is empty, the lookup started here
        // fills it and rebinds this position later.
        if ("video".equalsIgnoreCase(bean.contentType)) {
            fetchDuration(position);
            holder.duration.setText(bean.duration);
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.INVISIBLE);
        }

    }

    @SuppressLint("SetTextI18n")
    private void bindListItem(ListMediaViewHolder holder, final int position) {

        UnBoxingVideosBean bean = videos.get(position);

        if ("1".equalsIgnoreCase(bean.showOnPdp)) {
            holder.parentLayout.setVisibility(View.VISIBLE);
            RequestManager.loadImage(context, bean.thumbnail, holder.thumbnail);
        } else if ("2".equalsIgnoreCase(bean.showOnPdp)) {
            holder.parentLayout.setVisibility(View.VISIBLE);
            RequestManager.loadImage(context, bean.thumbnail, holder.thumbnail);
        } else if ("0".equalsIgnoreCase(bean.showOnPdp)) {
            holder.parentLayout.setVisibility(View.GONE);
        } else {
            holder.parentLayout.setVisibility(View.GONE);
        }

        // Position 9 is the tenth and last cell in list mode. With more than ten items it shows
        // "+" and the total count, such as "+14" for fourteen items, and hides the image icon.
        if (position == 9 && !gridMode) {
            if (videos.size() > 10) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("+" + videos.size());
                holder.imageIcon.setVisibility(View.GONE);
            } else {
                holder.count.setVisibility(View.GONE);
            }
        } else {
            holder.count.setVisibility(View.GONE);
        }

        if ("video".equalsIgnoreCase(bean.contentType)) {
            fetchDuration(position);
            holder.duration.setText(bean.duration);
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.INVISIBLE);
        }

        holder.parentLayout.setOnClickListener(view -> onItemClick(position, view));
        holder.count.setOnClickListener(view -> openAllMedia(view));



    }


    @Override
    public int getItemCount() {
        // List mode caps the count at ten, so 14 items give 10 cells, while grid mode shows all of
        // them.
        if (AppUtils2.isNotEmpty(videos)) {
            if (gridMode) return videos.size();
            return Math.min(videos.size(), 10);
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, 1 for grid and 2 for list, which onCreateViewHolder
        // and onBindViewHolder use to pick the holder class.
        if (gridMode)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        if (getItemViewType(position) == 1)
            bindGridItem((GridMediaViewHolder) holder, position);
        else
            bindListItem((ListMediaViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_unboxing_video_grid_item, parent, false);
            return new GridMediaViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unboxing_video_item, parent, false);
            return new ListMediaViewHolder(view);
        }
    }

    /**
     * Sets the flag without notifying the RecyclerView; the changed count and view type apply from
     * the next time the RecyclerView queries the adapter.
     */
    public void enableGridMode() {
        gridMode = true;
    }
}
