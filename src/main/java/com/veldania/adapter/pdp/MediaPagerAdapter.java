/*
 * Pages through a product's media entries, each either an image URL or a video reference, with the
 * list padded for circular swiping. The constructor builds medialinks with a copy of the last
 * entry in front and a copy of the first at the end, and getCount and instantiateItem read from
 * that padded array. Each page either loads an image through the Volley ImageLoader or shows a
 * video thumbnail. Tapping the thumbnail starts VideoViewActivity with the entry in the "yt_code"
 * extra.
 */
package com.veldania.adapter.pdp;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VideoViewActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;
import java.util.Map;

public class MediaPagerAdapter extends PagerAdapter {

	private Activity activity;
	private String[] VideoUrls;

	/**
	 * Padded copy of VideoUrls; for input [A, B, C] it holds [C, A, B, C, A] and count is 5.
	 */
	private String[] medialinks;
	private int count = 0;

	public MediaPagerAdapter(Activity activity, String[] vidUrl) {
		this.activity = activity;
		this.VideoUrls = vidUrl;

		int len;
		if(vidUrl==null)
			len=0;
		else len=vidUrl.length;
		
		// Null or empty input leaves medialinks unset and count at 0, so no page is ever
		// instantiated.
		if(len>0)
		{		
		// pad both ends with the item from the opposite end for circular paging
		count = 2 + len;
		medialinks = new String[count];
		
		for (int i = 0; i < len; i++) {
			medialinks[i+1] = VideoUrls[i];
		}

		medialinks[0] = VideoUrls[len-1];
		medialinks[count - 1] = VideoUrls[0];
		}else
		{
			count=0;
		}
	}

	@Override
	public int getCount() {

		if (VideoUrls != null) {
			// A single entry is shown as one unpadded page; position 0 then reads medialinks[0],
			// which holds that same entry copied from the end.
			if (VideoUrls.length == 1) {
				return 1;
			} else {
				return count;
			}
		} else
			return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final View container, int position) {

		LayoutInflater inflater = activity
				.getLayoutInflater();
		View mainView = inflater.inflate(R.layout.item_full_screen_activity,
				null);

		ImageView zoomImageView = (ImageView) mainView
				.findViewById(R.id.article_image_zoom);

		RelativeLayout rl_videolayout = (RelativeLayout) mainView
				.findViewById(R.id.rl_videolayout);

		final ImageView im_youtube = (ImageView) mainView
				.findViewById(R.id.im_youtube);

		ImageView imageView = zoomImageView;

		if (AppUtils2.isNotEmpty(medialinks[position])) {
			ImageLoader loader = RequestManager.getInstance(this.activity)
					.getImageLoader(this.activity);
			loader.get(medialinks[position], ImageLoader.getImageListener(
					imageView, R.drawable.loading_icon,
					R.drawable.loading_icon));
		}

		// An entry counts as a video when it names an .mp4 or .3gp file or does not start with
		// "http"; the latter is treated as a bare video id.
		if (AppUtils2.isNotEmpty(medialinks[position])
						&& (medialinks[position].contains(".mp4")
								|| medialinks[position].contains(".3gp") || !medialinks[position]
									.startsWith("http"))) {
			rl_videolayout.setVisibility(View.VISIBLE);
			imageView.setVisibility(android.view.View.GONE);

			final String yturl = medialinks[position];

			// Hosted videos take their thumbnail from medialinks[0], the padded copy of the last
			// input entry; other entries are treated as ids and get a thumbnail from
			// img.youtube.com.
			if (yturl.toLowerCase().contains("cdn.veldania.com")
					|| yturl.toLowerCase().contains("cdn1.veldania.com")) {
				RequestManager.loadImageWithPlaceholder(this.activity, medialinks[0], im_youtube, R.drawable.loading_icon,
						R.drawable.loading_icon);
				im_youtube.setOnClickListener(view -> openVideo(yturl, view));
			} else {
				RequestManager.loadImageWithPlaceholder(this.activity, "https://img.youtube.com/vi/" + yturl + "/0.jpg", im_youtube, R.drawable.loading_icon, R.drawable.loading_icon);
				im_youtube.setOnClickListener(view -> openFullscreenVideo(yturl, view));
			}
		} else {
			rl_videolayout.setVisibility(View.GONE);
			imageView.setVisibility(android.view.View.VISIBLE);
		}

		((ViewPager) container).addView(mainView);
		return mainView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager keeps no adapter state across recreation.
		return null;
	}

	/**
	 * Analytics failures are caught and printed so the video still opens.
	 */
	private void openVideo(final String yturl, View view) {
		try {
			Map<String, Object> hash = new HashMap();
			hash.put("appattribution", "PDP|Click|VideoImageGallery");
			AnalyticsTracker.trackAction(this.activity,
					"pdp video tapped",
					hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent i = new Intent(this.activity, VideoViewActivity.class);
		i.putExtra("yt_code", yturl);
		activity.startActivity(i);
	}

	/**
	 * Differs from openVideo only in the attribution string sent to analytics.
	 */
	private void openFullscreenVideo(final String yturl, View view) {
		try {
			Map<String, Object> hash = new HashMap();
			hash.put("appattribution", "PDP|Click|VideoImageGallery|Fullscreen");
			AnalyticsTracker.trackAction(this.activity,
					"pdp video tapped",
					hash);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent i = new Intent(this.activity, VideoViewActivity.class);
		i.putExtra("yt_code", yturl);
		activity.startActivity(i);
	}
}
