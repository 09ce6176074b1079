/*
 * A fragment that shows the user's ClueBucks balance and list. loadData parses the "json_data"
 * argument: the total goes to a text view, and the bucks_type and user_log entries go to a
 * ClueBucksAdapter. onCreate captures the arguments, onActivityCreated runs loadData once the view
 * exists, and onStart then sends page data, including the total from msgJson, to several trackers.
 * Session tracking is opened in onStart and closed in onStop.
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
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.ClueBucksAdapter;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClueBucks extends Fragment {
	/**
	 * Set in onCreate and read again in onActivityCreated when the state is being restored.
	 */
	private Bundle arguments;
	/**
	 * msgJson stays null until loadData parses successfully. onStart dereferences it, so without
	 * it the tracking block stops at its first step.
	 */
	private JSONObject responseJson = null, msgJson = null;
	/**
	 * If parsing fails before bucksTypeArray is assigned, it stays null and loadData shows a toast
	 * instead of setting an adapter.
	 */
	JSONArray userLogArray = null, bucksTypeArray = null;
	/**
	 * These lists are cleared and refilled with the parsed items on each loadData call.
	 */
	ArrayList<JSONObject> logItems = new ArrayList<JSONObject>();
	ArrayList<JSONObject> bucksTypeItems = new ArrayList<JSONObject>();

	/**
	 * Expects json_data to hold a "msg" object with the arrays bucks_type and user_log and a
	 * total_cluesbucks value. If the arguments are null, parsing is skipped and only the toast
	 * path remains.
	 */
	private void loadData() {
		TextView totalCluesBucks = (TextView) getView().findViewById(
				R.id.totalCluesBucks);
		if (arguments != null) {
			try {
				responseJson = new JSONObject(arguments.getString("json_data"));
				msgJson = responseJson.getJSONObject("msg");
							
				bucksTypeArray = msgJson.getJSONArray("bucks_type");
				userLogArray = msgJson.getJSONArray("user_log");

				bucksTypeItems.clear();
				logItems.clear();
				for (int j = 0; j < bucksTypeArray.length(); j++) {
					bucksTypeItems.add(bucksTypeArray.getJSONObject(j));
				}
				for (int j = 0; j < userLogArray.length(); j++) {
					logItems.add(userLogArray.getJSONObject(j));
				}
				
				// The server may send the literal "false" in any letter case instead of a number,
				// and that case is shown as "0". Any other value, such as "150", is shown
				// unchanged.
				if(!msgJson.getString("total_cluesbucks").equalsIgnoreCase("false"))
					totalCluesBucks.setText(msgJson.getString("total_cluesbucks"));
				else
					totalCluesBucks.setText("0");
									
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ListView cluesBucksList = (ListView) getView().findViewById(
				R.id.cluesBucks_list);
		// Both lists are passed to the adapter along with the fixed mode value 2.
		if (bucksTypeArray != null) {
			cluesBucksList.setAdapter(new ClueBucksAdapter(getActivity(), this,
					bucksTypeItems, logItems,2));
			cluesBucksList.setDivider(null);
			cluesBucksList.setDividerHeight(5);
			cluesBucksList.setCacheColorHint(0);
		} else
			Toast.makeText(getActivity(), "No Order list.", Toast.LENGTH_LONG)
					.show();

		// The item listener is attached whether or not an adapter was set.
		cluesBucksList.setOnItemClickListener(new ClueBucksItemClickListener(this));
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
		// The arguments are read again only when restoring from saved state.
		if (savedInstanceState != null)
			arguments = getArguments();

		try {
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view when there is no container.
		return container == null ? null : inflater.inflate(R.layout.clue_bucks,
				container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The activity's intent extras are merged into the saved state when CommonUtils.hasData
		// accepts them.
		if (CommonUtils.hasData(getActivity().getIntent().getExtras()))
			outState.putAll(getActivity().getIntent().getExtras());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// type is reused as the key for each context entry placed below.
			String type = "";
			
			SessionTracker.startSession(getActivity());
			Hashtable<String, Object> context = new Hashtable<String, Object>();			
			
			type = "co.cluebucks";
			// If loadData never set msgJson, this line throws NullPointerException. Every tracker
			// below is then skipped, and the catch only logs the error.
			context.put(type, msgJson.getString("total_cluesbucks"));
			
			type = "pageName.page";
			context.put(type, "Home:My Clue Bucks");
			type = "cat.metaLevProp";
			context.put(type, "My Clues Bucks");
			type = "cat.subLevProp";
			context.put(type, "My Clues Bucks");
			type = "cat.leafLevProp";
			context.put(type, "My Clues Bucks");
			type = "cat.pageType";
			context.put(type, "My Clues Bucks");
			
			// The context carries the page name and four category properties, all set to the same
			// page label.
			PageTracker.trackPage("Home:My Clue Bucks", context);

			// Sends the event with an empty label and a value of 0.
			EventTracker.getInstance(getActivity()).trackEvent("My Clue Bucks", "", 0.0f);

			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("action_type", "My Clue Bucks");
			ActionTracker.getInstance(getActivity()).track(parameterMap);
			
			LogTracker.log("My Clues Bucks fragment onStart");
			GoogleTracker.trackScreen(getActivity(), "MyClueBucks");
			SessionTracker.logEvent("my clue bucks opened");
		} catch (final NullPointerException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onStop() {
		super.onStop();
		try {
			// Closes the session opened in onStart; failures are ignored.
			SessionTracker.endSession(getActivity());
		} catch (final NullPointerException e) {
		} catch (final Exception e) {
		}
	}
	
}
