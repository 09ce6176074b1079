/*
 * Shows a tree of categories inside a fragment. In onActivityCreated, it draws the in-memory
 * `categories` list if it is non-empty. Otherwise it draws nodes parsed from a cached JSON file,
 * or, if there is no usable cache, asks `CommonUtils.loadCategories` to fill the container.
 * Tapping the categories header asks the parent `BaseControllerFragment` to pop its back stack.
 * onStart reports the screen to three analytics trackers with the fixed label "Shop By Category".
 */
package com.veldania.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.TreeNode;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.parser.CategoryParser2;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class has all the functionality of the category expandable list view
 */
public class CategoryExpandableList extends Fragment implements
		View.OnClickListener {
	/**
	 * Package-visible. If it holds nodes before onActivityCreated runs, those nodes are drawn
	 * directly and the cache file is never read.
	 */
	ArrayList<TreeNode> categories = new ArrayList<TreeNode>();
	RelativeLayout categoriesView;
	LinearLayout catContainer;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		categoriesView = (RelativeLayout) getView().findViewById(R.id.categories);
		categoriesView.setOnClickListener(this);
		catContainer = (LinearLayout) getView().findViewById(R.id.cat_frag);
		if (categories != null && categories.size() > 0) {
			CommonUtils.addCategoryViews(getActivity(), this, categories, catContainer, false, 0, false);
		} else {
			try {
				String shopByCaResponse = FileUtils.readFileText(getActivity()
						.getCacheDir().toString(), "category_cache_items_v2.cache");
				// The marker string "nofile" is handled like a null result: both count as no
				// cache, so categories are loaded fresh.
				if (shopByCaResponse != null && !shopByCaResponse.equalsIgnoreCase("nofile")) {
					JSONObject jsonObj = new JSONObject(shopByCaResponse);
					// `get` throws if the cache JSON has no "response" key; the catch below then
					// ends the method with nothing drawn.
					JSONArray responseArray = (JSONArray) jsonObj.get("response");
					List<TreeNode> cachedCategories = new CategoryParser2().parseCategories(shopByCaResponse);
					// Clears the container first, so the cached views replace anything already in
					// it instead of being appended to it.
					catContainer.removeAllViews();
					CommonUtils.addCategoryViews(getActivity(), this, cachedCategories, catContainer, false, 0, false);
				} else {
					// With no cache, loading is handed to `CommonUtils` with the same container,
					// so its results land in the same place.
					CommonUtils.loadCategories(getActivity(), this, catContainer, "general");
				}

			} catch (Exception e) {
				// Read or parse failures are only printed, which leaves the container as it was.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header registered in onActivityCreated is handled. The cast throws
		// `ClassCastException` if the parent fragment is not a `BaseControllerFragment`.
		if (v.getId() == R.id.categories) {
			((BaseControllerFragment) getParentFragment()).popBackStackIfAny();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.category_expandable_list, container, false);
	}
	
	// On Start
	@Override
	public void onStart() {
		super.onStart();
		
		// PageId
		Hashtable<String, Object> eventVars = new Hashtable<String, Object>();
		eventVars.put("pageName.page", "Home:Shop By Category");
		eventVars.put("cat.metaLevProp", "Shop By Category");
		eventVars.put("cat.subLevProp", "Shop By Category");
		eventVars.put("cat.leafLevProp", "Shop By Category");
		eventVars.put("cat.pageType", "Shop By Category");
		// The same label serves as the page name and every category level, so this page reports a
		// flat hierarchy.
		AnalyticsTracker.trackState(getActivity(), "Home:Shop By Category", eventVars);

		// EventId
		EventTracker.getInstance(getActivity()).trackEvent("Shop By Category", "",0.f);
		
		// ActionId
		Map<String, Object> actionVars = new HashMap<String, Object>();
		actionVars.put("action_type", "Shop By Category");
		ActionTracker.getInstance(getActivity()).trackAction(actionVars);
	}
}
