/*
 * Shows a list of ProductBean items with an optional breadcrumb line, read from the fragment
 * arguments under "data" and "BreadCrumb". onCreate reads the arguments, then onActivityCreated
 * swaps in saved-state values when they exist and calls populateList to bind a ProductAdapter.
 * onStart and onStop open and close an analytics session.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.ProductAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.ProductBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class FeaturedProduct extends Fragment {

	Activity activity;
	ArrayList<ProductBean> products = null;
	private String breadCrumb;

	/**
	 * The breadcrumb text is set only when it is non-empty. Needs getView() non-null, which is not
	 * the case when onCreateView returned null.
	 */
	private void populateList() {
		if (breadCrumb != null && breadCrumb.length() > 0) {
			TextView textView = (TextView) getView().findViewById(
					R.id.text_breadcrumb);
			textView.setVisibility(View.VISIBLE);
			textView.setText(AppUtils2.formatCategoryPath(breadCrumb, 2));
		}
		ListView mGridView = (ListView) getView().findViewById(R.id.gridView);
		ProductAdapter mAdapter = new ProductAdapter(activity, products,
				null, this, mGridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new ProductItemClickListener(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved values come from onSaveInstanceState, which copies only the activity's intent
		// extras, so after restore products and breadCrumb hold whatever the intent has under
		// these keys, possibly null.
		if (savedInstanceState != null) {
			products = savedInstanceState.getParcelableArrayList("data");
			breadCrumb = savedInstanceState.getString("BreadCrumb");
		}
		try {
			populateList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments() must be non-null here, or this line throws NullPointerException.
		products = bundle.getParcelableArrayList("data");
		breadCrumb = bundle.getString("BreadCrumb");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no view; populateList then fails on getView(), and the
		// exception is logged in onActivityCreated.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.featured_product, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (AppUtils2.isNotEmpty(activity.getIntent().getExtras())) {
			outState.putAll(activity.getIntent().getExtras());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// An exception from any tracker call skips the calls after it and is only logged.
		try {
			SessionTracker.startSession(activity);
			GoogleTracker.trackScreen(activity, "DealsOnApp/ProductList/");
			SessionTracker
					.logEvent("deals on app opened");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Any failure while closing the session is ignored.
		try {
			SessionTracker.endSession(activity);

		} catch (Exception e) {

		}
	}
}
