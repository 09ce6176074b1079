/*
 * Shows a tappable list of category labels from the "data" parcelable list in the fragment
 * arguments, with an optional breadcrumb line above it. onCreate reads the arguments.
 * onActivityCreated lets saved state replace them and then fills the list, which needs the view
 * inflated by onCreateView. onStart and onStop open and close a tracking session around the
 * visible period.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.StringListAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class Hotdeals extends Fragment {
	Activity activity;
	
	ArrayList<MetacategoriesBean> metaCategories = null;
	private String breadcrumb;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state wins over the arguments read in onCreate; it holds only what
		// onSaveInstanceState copied in, so a key missing there sets the field to null.
		if(savedInstanceState != null) {			
			metaCategories = savedInstanceState.getParcelableArrayList("data");
			breadcrumb = savedInstanceState.getString("BreadCrumb");
		}
		// Any failure while filling, such as a null view after onCreateView returned null, is
		// printed and leaves the list unfilled.
		try {			
			populateCategories();	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();		
		// getArguments must be non-null here, since the arguments are the fragment's only first
		// source of data.
		metaCategories = bundle.getParcelableArrayList("data");
		breadcrumb = bundle.getString("BreadCrumb");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent there is no view, so populateCategories later throws and the exception is
		// caught in onActivityCreated.
		if(container == null)
			return null;
		return inflater.inflate(R.layout.category_list,container, false);
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the host activity's intent extras, not this fragment's fields, so a restored
		// "data" or "BreadCrumb" exists only if those extras carry those keys.
		if(AppUtils2.isNotEmpty(activity.getIntent().getExtras()))
			outState.putAll(activity.getIntent().getExtras());		
	}
	
	private void populateCategories()  {
		// The breadcrumb row keeps its layout visibility unless a non-empty breadcrumb is present.
		if(breadcrumb != null && breadcrumb.length() > 0 ) {
			TextView textView = (TextView) getView().findViewById(R.id.text_breadcrumb);
			textView.setVisibility(View.VISIBLE);
			textView.setText(AppUtils2.formatCategoryPath(breadcrumb, 2));
		}
		
		
		
		ListView listView = (ListView) getView().findViewById(R.id.listView);
		StringListAdapter adapter;
		ArrayList<String> list = new ArrayList<String>();
		// Builds one label per bean, in order; a null list throws here and is caught by the
		// caller.
		for (MetacategoriesBean metacategoriesBean : metaCategories) {
			
			
			// A name that is empty or only whitespace falls back to the id, so id 42 shows as
			// "42"; a null name throws here.
			if(!(metacategoriesBean.categoryName.trim().equalsIgnoreCase(""))){
				
				list.add(metacategoriesBean.categoryName);
			}else {
				list.add(""+metacategoriesBean.id);
				
			}
			
		}
		
		
		
		adapter = new StringListAdapter(activity, list, 2);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The click listener gets both this fragment and the list view.
		listView.setOnItemClickListener(new HotdealsItemClickListener(this, listView));
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// A session opens on every start and is closed in onStop; the screen view is logged on
			// each start.
			SessionTracker.startSession(activity);
			GoogleTracker.trackScreen(activity, "HotDeals/CategoryList");
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onStop() {
		super.onStop();
		try{
			// Errors while ending the session are ignored without logging.
			SessionTracker.stopSession(activity);
		} catch (NullPointerException e) {} catch(Exception e) {}
		
	}
	
}
