/*
 * Shows meta categories in a three-column grid. onCreate reads the list from the fragment
 * arguments under "data", and onSaveInstanceState writes it back under the same key so that a
 * recreated fragment restores it. onActivityCreated builds the grid with CategoryGridAdapter and a
 * MetaCategoryClickListener bound to this fragment; onStart and onStop bracket an analytics
 * session.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veldania.R;
import com.veldania.adapter.CategoryGridAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class GridViewForCategories extends Fragment {

	Activity activity;
	ArrayList<MetacategoriesBean> metaCategories = null;

	private void setupGrid() {
		try {
			GridView mGridView = (GridView) getView().findViewById(
					R.id.gridView123);
			// Spacing values are in pixels, so the 10 px gaps look narrower on denser screens.
			mGridView.setHorizontalSpacing(10);
			mGridView.setVerticalSpacing(10);
			mGridView.setNumColumns(3);
			CategoryGridAdapter mAdapter = new CategoryGridAdapter(activity,
					metaCategories);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(new MetaCategoryClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Whenever saved state exists, the list saved by onSaveInstanceState replaces the argument
		// list.
		if (savedInstanceState != null) {
			metaCategories = savedInstanceState.getParcelableArrayList("data");
		}
		try {
			setupGrid();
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
		// Arguments must be present; a null bundle throws here before any view exists.
		metaCategories = bundle.getParcelableArrayList("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no view, so setupGrid's lookup fails and is logged.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.category_grid, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the activity's intent extras, then the fragment's own list under "data".
		if (AppUtils2.isNotEmpty(activity.getIntent()
				.getExtras())) {
			outState.putAll(activity.getIntent().getExtras());
		}
		// Written after putAll, so this list replaces any intent extra that is also named "data".
		outState.putParcelableArrayList("data", metaCategories);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			SessionTracker.startSession(activity);
			GoogleTracker.trackScreen(activity, "AllCategories/CategoryGrid");
			SessionTracker
					.logEvent("all categories opened");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Failures while closing the session are ignored.
			SessionTracker.endSession(activity);

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
	}
}
