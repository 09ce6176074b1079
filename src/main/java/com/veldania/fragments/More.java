/*
 * A fragment with a fixed list of seven information-page titles, shown through BrandAdapter with
 * clicks handled by MoreItemClickListener. loadPage fetches one static page over HTTP and pushes a
 * MyWebClass fragment with its text through the parent BaseControllerFragment. A tracking session
 * is opened in onStart and closed in onStop.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veldania.R;
import com.veldania.adapter.BrandAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.network.HttpClient;
import com.veldania.utils.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class More extends Fragment
{	
	/**
	 * Needs the inflated view, so it is called from onActivityCreated.
	 */
	private void setupList()
	{
		ListView listView = (ListView)getView().findViewById(R.id.listView);
		listView.setDividerHeight(5);
		// A cache colour hint of 0 makes the list background transparent while it scrolls.
		listView.setCacheColorHint(0);
		
		// The order of these titles fixes the item positions, 0 to 6, that the adapter and click
		// listener see.
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("Buyer Central");
		titles.add("About Us");
		titles.add("Contact Us");
		titles.add("Privacy Policy");
		titles.add("User Agreement");
		titles.add("Customer Support");
		titles.add("Sell With Us");
		
		listView.setAdapter(new BrandAdapter(getActivity(), titles, null, 3));
		listView.setOnItemClickListener(new MoreItemClickListener(this));
	}
	
	/**
	 * Row index of AppConfig.staticPages supplies the request path at [1] and the response key at
	 * [0]. Any failure leaves content as "", and the page fragment is still shown, just empty.
	 */
	final void loadPage(int index)
	{
		String content = "";
		try
		{
			// HttpClient.request returns an array whose element 1 is cast to the parsed
			// JSONObject.
			JSONObject json = (JSONObject)HttpClient.request(AppConfig.staticPages[index][1], "", "GET", new Hashtable<String, String>())[1];
			// The text is read along the path key → page_content → first entry → block_text.
			content = json.getJSONObject(AppConfig.staticPages[index][0]).getJSONArray("page_content").getJSONObject(0).getString("block_text");
		}
		catch(JSONException e){ e.printStackTrace(); }
		catch(Exception e){ e.printStackTrace(); }
		
		MyWebClass myWebClass = new MyWebClass();
		Bundle data = new Bundle();
		data.putString("data", content);
		myWebClass.setArguments(data);
		
		((BaseControllerFragment)getParentFragment()).showFragment(myWebClass, true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Exceptions from building the list are only logged, so the tab stays open with an empty
		// list.
		try{ setupList(); }
		catch (Exception e){ e.printStackTrace(); }
	}
	
	@Override
	public void onAttach(Activity act)
	{
		super.onAttach(act);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return container == null ? null : inflater.inflate(R.layout.more, container, false);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		try{
			// The session started here is ended in onStop.
			SessionTracker.startSession(getActivity());
			GoogleTracker.trackScreen(getActivity(), "BottomMoreTab");
			SessionTracker.logEvent("bottom more opened");
		}catch (final NullPointerException e){
			e.printStackTrace();
		}catch (final Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		try{
			// Any failure while ending the session is ignored.
			SessionTracker.endSession(getActivity());
		}catch (final NullPointerException e){
		}catch (final Exception e){
		}
	}
}
