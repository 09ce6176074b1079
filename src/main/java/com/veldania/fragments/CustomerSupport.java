/*
 * Shows a support-ticket form for one order. onCreate reads the order details, top-level issues,
 * tickets, the return flag and the return id from the arguments. onActivityCreated fills the order
 * views and a top-level issue spinner. populateIssues fills the second or third spinner depending
 * on the type string. Every spinner gets a "Select Issue Type" placeholder at index 0. When
 * reasonCode is "78", populateIssues may open a dialog that either starts a return request or
 * shows an existing one.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.SupportIssueBean;
import com.veldania.bean.SupportTicketBean;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;

public class CustomerSupport extends Fragment
{
	TextView submitButton;
	TextView orderNameView;
	TextView dateView;
	TextView statusView;
	TextView nameView;
	Spinner issueSpinner;
	Spinner subIssueSpinner;
	Spinner childIssueSpinner;
	EditText messageInput;
	LinearLayout ticketsLayout;
	LinearLayout ticketsList;
	/**
	 * These codes start as empty strings, so the equalsIgnoreCase checks in populateIssues don't
	 * throw before a selection sets them.
	 */
	String reasonCode = "";
	String issueCode = "";
	String subIssueCode = "";
	String orderNumber;
	String orderDate;
	String orderStatus;
	String orderName;
	String allowReturn;
	String returnId;
	ArrayList<SupportTicketBean> tickets;
	ArrayList<SupportIssueBean> parentIssues;
	ArrayList<SupportIssueBean> subIssues;
	ArrayList<SupportIssueBean> childIssues;
	Activity activity;
	/**
	 * Read from the "index" argument. `getInt` yields 0 when the key is missing.
	 */
	int orderIndex = 0;

	/**
	 * isReturnReview is handed to the positive-button listener. The calls below pass false for a
	 * new return request and true for viewing an existing one.
	 */
	private void showReturnDialog(String msg, String positiveButton, final boolean isReturnReview)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.return_popup, null);
		TextView message = (TextView) view.findViewById(R.id.textView_return_message);
		message.setText(msg);
		dialog.setView(view);
		dialog.setPositiveButton(positiveButton, new ReturnDialogPositiveListener(this, isReturnReview));
		dialog.setNegativeButton("CANCEL", new ReturnDialogNegativeListener(this));

		dialog.create().show();
	}

	/**
	 * A field initializer, so the listener exists as soon as the fragment is constructed, before
	 * initViews attaches it.
	 */
	View.OnClickListener clickListener = new SubmitClickListener(this);

	public void initViews()
	{
		submitButton = (TextView) getView().findViewById(R.id.submit);
		issueSpinner = (Spinner) getView().findViewById(R.id.select_issue);
		subIssueSpinner = (Spinner) getView().findViewById(R.id.sub_issue);
		childIssueSpinner = (Spinner) getView().findViewById(R.id.child_issue);
		messageInput = (EditText) getView().findViewById(R.id.message);
		orderNameView = (TextView) getView().findViewById(R.id.order_name);
		dateView = (TextView) getView().findViewById(R.id.date);
		nameView = (TextView) getView().findViewById(R.id.name);
		statusView = (TextView) getView().findViewById(R.id.status);
		ticketsLayout = (LinearLayout) getView().findViewById(R.id.tickets_lay);
		ticketsList = (LinearLayout) getView().findViewById(R.id.tickets_list);

		submitButton.setOnClickListener(clickListener);
		orderNameView.setText(orderNumber);
		// orderDate must be a decimal long. A null or non-numeric value throws
		// `NumberFormatException`, which nothing in initViews or onActivityCreated catches.
		dateView.setText(CommonUtils.formatDate(Long.parseLong(orderDate)));
		nameView.setText(orderName);
		statusView.setText(orderStatus);

		// The placeholder is inserted into the argument list itself, shifting real issues to
		// positions 1 to n. A null parentIssues throws here.
		SupportIssueBean ei = new SupportIssueBean();
		ei.setName("Select Issue Type");
		parentIssues.add(0, ei);
		ArrayAdapter<SupportIssueBean> dataAdapter = new ArrayAdapter<SupportIssueBean>(getActivity(),
				R.layout.spinner, parentIssues);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		issueSpinner.setAdapter(dataAdapter);

		issueSpinner.setOnItemSelectedListener(new IssueSelectedListener(this));
	}

	public void populateIssues(final ArrayList<SupportIssueBean> issues, String type)
	{
		// Only "sub_issue" and "child_sub_issue" fill a spinner. Any other type just runs the
		// return check below.
		if (type.equalsIgnoreCase("sub_issue"))
		{
			subIssues = issues;
			subIssueSpinner.setVisibility(View.VISIBLE);
			SupportIssueBean ei = new SupportIssueBean();
			ei.setName("Select Issue Type");
			// As with the top-level list, the passed list gains a placeholder at index 0 and is
			// kept as subIssues.
			subIssues.add(0, ei);
			ArrayAdapter<SupportIssueBean> dataAdapter = new ArrayAdapter<SupportIssueBean>(getActivity(),
					R.layout.spinner, subIssues);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			subIssueSpinner.setAdapter(dataAdapter);

			subIssueSpinner.setOnItemSelectedListener(new SubIssueSelectedListener(this));
		}
		else if (type.equalsIgnoreCase("child_sub_issue"))
		{
			childIssues = issues;
			childIssueSpinner.setVisibility(View.VISIBLE);
			SupportIssueBean ei = new SupportIssueBean();
			ei.setName("Select Issue Type");
			childIssues.add(0, ei);
			ArrayAdapter<SupportIssueBean> dataAdapter = new ArrayAdapter<SupportIssueBean>(getActivity(),
					R.layout.spinner, childIssues);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			childIssueSpinner.setAdapter(dataAdapter);

			childIssueSpinner.setOnItemSelectedListener(new ChildIssueSelectedListener(this));
		}
		try
		{
			// Eligibility is checked before an existing return. For example, reasonCode "78",
			// allowReturn "N" and returnId "R1" opens the view-details dialog. A null allowReturn
			// throws first and no dialog opens.
			if (reasonCode.equalsIgnoreCase("78") && allowReturn.equalsIgnoreCase("Y"))
			{
				showReturnDialog("Your product is eligible for return. Do you want to raise a Return Request?",
						"Request for Return", false);
			}
			else if (reasonCode.equalsIgnoreCase("78") && !returnId.equalsIgnoreCase(""))
			{
				showReturnDialog("A return request is already placed for this order. Wish to view the details?",
						"View Details", true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Activity attachedActivity)
	{
		super.onAttach(attachedActivity);
		activity = attachedActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Missing arguments make bundle null. The exception is caught and every field stays
			// unset, so initViews fails later.
			Bundle bundle = this.getArguments();
			orderNumber = bundle.getString("order_number");
			orderDate = bundle.getString("order_date");
			orderStatus = bundle.getString("order_status");
			orderName = bundle.getString("order_name");
			parentIssues = bundle.getParcelableArrayList("parent_issue");
			tickets = bundle.getParcelableArrayList("tickets");
			allowReturn = bundle.getString("allow_return");
			orderIndex = bundle.getInt("index");
			returnId = bundle.getString("return_id");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container, no view is inflated, and initViews then fails on getView().
		if (container == null)
		{
			return null;
		}
		return inflater.inflate(R.layout.customer_support, container, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// Only screen tracking is sent here, and any failure is ignored.
			GoogleTracker.trackScreen(getActivity(), "CustomerSupportForm");
		}
		catch (NullPointerException e)
		{

		}
		catch (Exception e)
		{

		}
	}
}
