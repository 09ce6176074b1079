/*
 * A fragment that lists the user's reviews under "pending" and "completed" tabs in a
 * pull-to-refresh list. The shared static AppConfig.reviewStatus decides which tab is styled as
 * active and is passed, with the page number, to FeedbackLoadTask. FeedbackLoadTask and
 * FeedbackScrollListener both receive this fragment and share its reviews, page, hasMore,
 * firstLoad and loaded fields. onCreateView must look up headerMsg and the list before
 * onActivityCreated styles the tabs and starts the first load.
 */
package com.veldania.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.veldania.R;
import com.veldania.adapter.FeedbackAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.utils.AppConfig;

import java.util.ArrayList;

public class MyFeedBack extends Fragment implements View.OnClickListener
{
	/**
	 * Read from the "user_id" preference in onActivityCreated; it is "" when that preference is
	 * absent.
	 */
	String userId = "";
	PullToRefreshListView listView;
	FeedbackAdapter adapter;
	LinearLayout msgLayout, loaderLayout;
	TextView headerMsg, msgText;
	TextView pendingTab, completeTab;
	
	// Image loader
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	
	/**
	 * loaded is reset in onCreate and checked before the first load. firstLoad is set back to true
	 * whenever the list restarts from page 1.
	 */
	boolean loaded, firstLoad = true;
	/**
	 * Replaced with a new list, not cleared, on each tab switch and each time the activity is
	 * created.
	 */
	ArrayList<Review> reviews = new ArrayList<Review>();
	/**
	 * Sent as the second string argument to FeedbackLoadTask.
	 */
	int page = 1;
	
	String reviewMessage = "Your review as a certified buyer will be posted on store.example for our millions of customers to read and make an informed buying decision. We appreciate you submitting your review";
	double minRating = 1;
	double maxRating = 1;
	int startPage = 1;
	boolean hasMore = true;
	
	/**
	 * Universal Image Loader ignores init on an instance that is already initialised, so destroy
	 * comes first to make this configuration apply. Images are scaled to fill their view and fade
	 * in over 300 ms.
	 */
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_icon)
		.showImageForEmptyUri(R.drawable.loading_icon)
		.showImageOnFail(R.drawable.loading_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(
				 new FadeInBitmapDisplayer(300)
			   )
		.build();

		imageLoader.destroy();
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getBaseContext()));
	}
	
	/**
	 * Because reviewStatus is static it outlives the fragment. Any value other than "pending"
	 * selects the completed tab.
	 */
	private void initTabs()
	{
		pendingTab = (TextView)getView().findViewById(R.id.pending);
		completeTab = (TextView)getView().findViewById(R.id.complete);
		
		if(AppConfig.reviewStatus.equals("pending")) showPendingTab();
		else showCompleteTab();
	}
	
	/**
	 * The selected tab gets a teal background with white text and the other tab the reverse. The
	 * header message is visible only for pending reviews.
	 */
	public void showPendingTab()
	{
		headerMsg.setVisibility(View.VISIBLE);
		pendingTab.setBackgroundColor(getResources().getColor(R.color.teal_color));
		pendingTab.setTextColor(getResources().getColor(R.color.white));
		pendingTab.setOnClickListener(this);
		
		completeTab.setBackgroundColor(getResources().getColor(R.color.bg_light));
		completeTab.setTextColor(getResources().getColor(R.color.teal_color));
		completeTab.setOnClickListener(this);
	}
	
	public void showCompleteTab()
	{
		headerMsg.setVisibility(View.GONE);
		pendingTab.setBackgroundColor(getResources().getColor(R.color.bg_light));
		pendingTab.setTextColor(getResources().getColor(R.color.teal_color));
		pendingTab.setOnClickListener(this);
		
		completeTab.setBackgroundColor(getResources().getColor(R.color.teal_color));
		completeTab.setTextColor(getResources().getColor(R.color.white));
		completeTab.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		initImageLoader();
		
		// Together with the next two lines, this restarts the list from an empty first page each
		// time the view is rebuilt.
		firstLoad = true;	// reset firstLoad to get data as first load
		reviews = new ArrayList<Review>();
		page = 1;
		initTabs();
		
		// The preferences are created lazily in private mode (0) under the name "veldania" if no
		// other code has done so yet.
		if(AppConfig.preferences == null) AppConfig.preferences = getActivity().getSharedPreferences("veldania", 0);
		userId = AppConfig.preferences.getString("user_id", "");	// get user id from preferences
		
		// The load starts only while loaded is still false, as set in onCreate.
		if(!loaded)
		{
			FeedbackLoadTask loadTask = new FeedbackLoadTask(this);
			// Runs with string arguments, for example ("pending", "1").
			loadTask.execute(AppConfig.reviewStatus, page+"");	// load data
		}
	}
	
	// On clicking tabs
	@Override
	public void onClick(View view) 
	{
		// Clicking the tab that is already active does nothing. Switching restyles the tabs,
		// stores the new status, resets the page, list and hasMore, disables pull mode, and loads
		// page 1 of the new status.
		switch(view.getId())
		{
			case R.id.pending:
				if(!AppConfig.reviewStatus.equals("pending"))
				{
					firstLoad = true;
					showPendingTab();
					reviews = new ArrayList<Review>();
					AppConfig.reviewStatus = "pending";
					page = 1;
					hasMore = true;
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					FeedbackLoadTask loadTask = new FeedbackLoadTask(this);
					loadTask.execute(AppConfig.reviewStatus, page+"");	// load data
				}
				break;
				
			case R.id.complete:
				// The status string is "completed" even though the view id is complete.
				if(!AppConfig.reviewStatus.equals("completed"))
				{
					firstLoad = true;
					showCompleteTab();
					reviews = new ArrayList<Review>();
					AppConfig.reviewStatus = "completed";
					page = 1;
					hasMore = true;
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					FeedbackLoadTask loadTask = new FeedbackLoadTask(this);
					loadTask.execute(AppConfig.reviewStatus, page+"");	// load data
				}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loaded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(container == null) return null;
		
		View rootView = inflater.inflate(R.layout.my_feed_back, container, false);
		
		headerMsg = (TextView)rootView.findViewById(R.id.header_msg);
		listView = (PullToRefreshListView)rootView.findViewById(R.id.list);
		loaderLayout = (LinearLayout)rootView.findViewById(R.id.loader_lay);

		((TextView)rootView.findViewById(R.id.pending)).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.complete)).setOnClickListener(this);
		msgLayout = (LinearLayout)rootView.findViewById(R.id.msg_lay);
		msgText = (TextView)rootView.findViewById(R.id.msg);
		
		// The message area starts hidden.
		msgLayout.setVisibility(View.GONE);
		
		// Pull gestures start disabled, and last-item-visible events go to FeedbackScrollListener,
		// which holds this fragment.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new FeedbackScrollListener(this));
		return rootView;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		try{
			// Failures in screen tracking are ignored.
			GoogleTracker.trackScreen(getActivity(), "MyFeedbacks");
		}catch (final NullPointerException e){
		}catch (final Exception e){
		}
	}
}
