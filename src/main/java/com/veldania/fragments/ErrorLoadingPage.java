/*
 * Shows the error_loading_page layout and wires its open-link and continue-shopping buttons to
 * listeners that receive this fragment, whose uri field holds the "uri" argument.
 */
package com.veldania.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;

public class ErrorLoadingPage extends Fragment {
	/**
	 * Stays empty when the fragment has no arguments, because the resulting exception is caught in
	 * onCreate.
	 */
	String uri = "";
	
	public ErrorLoadingPage() {

	}

	// Attach click handlers to the open link and continue shopping buttons
	public void setClickListeners() {
		((TextView)getView().findViewById(R.id.open_link)).setOnClickListener(new OpenLinkListener(ErrorLoadingPage.this));
		((TextView)getView().findViewById(R.id.continue_shopping)).setOnClickListener(new ContinueShoppingListener(ErrorLoadingPage.this));
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, when getView() returns the inflated layout that the listeners
		// are attached to.
		setClickListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			uri = getArguments().getString("uri");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (container == null) {
			return null;
		}
		
		view = inflater.inflate(R.layout.error_loading_page, container, false);
		return view;
	}

	
}
