/*
 * Binds video beans to cards in a RecyclerView and fills in each video's length lazily.
 * onBindViewHolder shows a card only for showOnPdp "1" or "2". For contentType "video" it calls
 * loadDuration, which runs extractDuration on AsyncTask's background executor while the bean's
 * duration is empty. extractDuration reads the length with MediaMetadataRetriever, stores the
 * formatted text back into the shared list, and posts a DurationUpdateTask to the UI thread, whose
 * notifyItemChanged rebinds the row with the new text. The context must be an Activity, because it
 * is cast to one to reach the UI thread.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.VideoActivity;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RelatedVideoAdapter extends RecyclerView.Adapter<RelatedVideoAdapter.VideoViewHolder> {

	private Context context;
	private ArrayList<UnBoxingVideosBean> videos;
	private VideoActivity.ItemClickListener clickListener;

	public RelatedVideoAdapter(ArrayList<UnBoxingVideosBean> videos, Context context, VideoActivity.ItemClickListener clickListener) {
		this.videos = videos;
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.layout_related_video_item, parent, false);
		return new VideoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(VideoViewHolder viewHolder, final int position) {
		UnBoxingVideosBean bean = videos.get(position);
		// "1" and "2" bind the same way. "0", any other value and null (equalsIgnoreCase returns
		// false for null) all hide the card.
		if("1".equalsIgnoreCase(bean.showOnPdp)){
			viewHolder.parentCard.setVisibility(View.VISIBLE);
			// The name is written only when present, so an empty username leaves whatever text the
			// view already holds.
			if (AppUtils2.isNotEmpty(bean.username)) {
				viewHolder.username.setText(bean.username);
			}
			RequestManager.loadThumbnail(context, bean.thumbnail, viewHolder.thumbnail);

		}
		else if("2".equalsIgnoreCase(bean.showOnPdp)){
			viewHolder.parentCard.setVisibility(View.VISIBLE);
			if (AppUtils2.isNotEmpty(bean.username)) {
				viewHolder.username.setText(bean.username);
			}
			RequestManager.loadThumbnail(context, bean.thumbnail, viewHolder.thumbnail);
		}
		else if("0".equalsIgnoreCase(bean.showOnPdp)){
			viewHolder.parentCard.setVisibility(View.GONE);
		}
		else {
			viewHolder.parentCard.setVisibility(View.GONE);
		}

		if("video".equalsIgnoreCase(bean.contentType)) {
			// The first bind may show empty text. The rebind posted after extraction finds the
			// duration set, so loadDuration starts no second extraction. A failed read stores
			// "00:00", which is not empty, so it is not retried either.
			loadDuration(position);
			viewHolder.durationText.setText(bean.duration);
			viewHolder.durationText.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.durationText.setVisibility(View.GONE);
		}

		// The lambda captures the position from this bind, so the listener receives the index the
		// row had when it was last bound.
		viewHolder.parentCard.setOnClickListener(view -> {
			clickListener.onItemClick(position);
		});
	}

	/**
	 * Starts background work only when AppUtils2.isNotEmpty reports the duration as empty. The
	 * bean is fetched here, before the task runs.
	 */
	private void loadDuration(int position){
		UnBoxingVideosBean bean = this.videos.get(position);
		if(!AppUtils2.isNotEmpty(bean.duration)) {
			AsyncTask.execute(
					() -> {
						extractDuration(bean, position);
					}
			);
		}
	}

	/**
	 * Splits milliseconds into seconds, minutes and hours, each reduced modulo its unit, with
	 * hours also wrapping modulo 24. Example: 3725000 ms gives 3725 % 60 = 5 s, 62 % 60 = 2 min
	 * and 1 h, so "01:02:05". 125000 ms has no hours and gives "02:05".
	 */
	public static String formatDuration(long timeInMilliSec){

		long miliSec = timeInMilliSec;
		long seconds = ( miliSec / 1000 )%60;
		long minutes = ((miliSec / (1000*60))%60);
		long hours = ((miliSec / (1000*60*60))%24 );

		if(hours > 0)
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		else
			return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Runs off the UI thread. Any failure, including an unreadable source or a missing duration
	 * that makes parseLong throw, leaves the time at 0, so the stored text becomes "00:00".
	 */
	private void extractDuration(UnBoxingVideosBean bean, int finalPos){
		long timeInMilliSec = 0;
		MediaMetadataRetriever mediaMetadata =null;
		try {
			Map<String, String> headers = new HashMap<>();
			mediaMetadata = new MediaMetadataRetriever();
			mediaMetadata.setDataSource(bean.url, headers);
			String durationStr = mediaMetadata.extractMetadata(
					MediaMetadataRetriever.METADATA_KEY_DURATION);
			timeInMilliSec = Long.parseLong(durationStr);
			mediaMetadata.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (mediaMetadata != null)
					mediaMetadata.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.i("timeInMilliSec",""+timeInMilliSec);
		// The result is written through the list position, so the list must still hold the same
		// item at finalPos when this background task finishes.
		this.videos.get(finalPos).duration = formatDuration(timeInMilliSec);
		((Activity)this.context).runOnUiThread(new DurationUpdateTask(this, finalPos));
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	/**
	 * Holds the four views of one row, looked up once when the row is inflated.
	 */
	static class VideoViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView username;
		private TextView durationText;
		private CardView parentCard;

		public VideoViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
			username = (TextView) view.findViewById(R.id.txt_username);
			durationText = (TextView) view.findViewById(R.id.tv_duration);
			parentCard = (CardView) view.findViewById(R.id.ll_parent);
		}
	}

}
