/*
 * Menu screen whose five rows each get a click listener holding this fragment. openSection opens
 * the matching detail screen inside the parent controller. The section number selects the
 * fragment, and the data object is passed on as the "json_data" string argument. onStart and
 * onStop open and close a tracker session.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldania.R;
import com.veldania.analytics.SessionTracker;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;

public class Myaccount extends Fragment {

	private void setupClickListeners() {
		((LinearLayout) getView().findViewById(R.id.myaccount)).setOnClickListener(new MyAccountClickListener(this));
		((LinearLayout) getView().findViewById(R.id.address_book)).setOnClickListener(new AddressBookClickListener(this));
		((LinearLayout) getView().findViewById(R.id.history)).setOnClickListener(new OrderHistoryClickListener(this));
		((LinearLayout) getView().findViewById(R.id.clues_bucks)).setOnClickListener(new ClueBucksClickListener(this));
		((LinearLayout) getView().findViewById(R.id.wishlist)).setOnClickListener(new WishlistClickListener(this));
	}

	/**
	 * For example, openSection(3, obj) creates an OrderHistory with json_data set to
	 * obj.toString() and shows it with the flag true. Values other than 1 to 5 match no case and
	 * nothing is shown. A null data throws before the switch. Each case casts the parent, which
	 * must be a BaseControllerFragment or the cast throws.
	 */
	final void openSection(int section, Object data) {
		Bundle args = new Bundle();
		args.putString("json_data", data.toString());

		switch(section) {
		case 1:
			MyaccountInside tab = new MyaccountInside();
			tab.setArguments(args);
			((BaseControllerFragment) getParentFragment()).showFragment(tab, true);
			break;

		case 2:
			AddressBook tab2 = new AddressBook();
			tab2.setArguments(args);
			((BaseControllerFragment) getParentFragment()).showFragment(tab2, true);
			break;

		case 3:
			OrderHistory tab3 = new OrderHistory();
			tab3.setArguments(args);
			((BaseControllerFragment) getParentFragment()).showFragment(tab3, true);
			break;

		case 4:
			MyClueBucks tab4 = new MyClueBucks();
			tab4.setArguments(args);
			((BaseControllerFragment) getParentFragment()).showFragment(tab4, true);
			break;

		case 5:
			Wishlist wishlist = new Wishlist();
			wishlist.setArguments(args);
			((BaseControllerFragment) getParentFragment()).showFragment(wishlist, true);
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Catches the failure when getView() is null because onCreateView got no container.
		try {
			setupClickListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(container == null)
			return null;

		return inflater.inflate(R.layout.myaccount, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			SessionTracker.startSession(getActivity());
			SessionTracker.log("my account opened");
		}catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Any exception from closing the session is ignored.
		try{
			SessionTracker.stopSession(getActivity());
		}catch (Exception e) {

		}
	}
}
