/*
 * Shows a bottom sheet that explains how to use CB/CB+ at checkout. Two booleans and a percentage,
 * read from the fragment arguments in onCreateView, pick which of two text rows is visible and
 * which HTML message is shown. The close icon only dismisses the sheet. Tapping the message
 * records a tracking event and opens WebViewActivity with the terms address. newInstance makes the
 * sheet non-cancelable, so these listeners are the way the user acts on it.
 */
package com.veldania.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.myaccount.WebViewActivity;

public class CashbucksHowToUseDialog extends BottomSheetDialogFragment {
    public static final String TAG = "com.veldania.dialog.CashbucksHowToUseDialog";
    private boolean showCluesbucks;
    private boolean showCluesbucksPlus;
    private int percentage;

    public static CashbucksHowToUseDialog newInstance() {
        CashbucksHowToUseDialog dialogFragment = new CashbucksHowToUseDialog();
        // With cancel turned off, back press and touches outside the sheet do not close it, so the
        // close icon is the only way to dismiss it.
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_how_to_use_cb, container, false);

        ImageView imageView = v.findViewById(R.id.iv_close);
        TextView txtOne = v.findViewById(R.id.txt_view_one);
        TextView txtTwo = v.findViewById(R.id.txt_view_two);
        TextView textView = v.findViewById(R.id.msg);

        // If no arguments were set, the fields keep false and 0, neither branch below runs, and
        // the layout's own text stays in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showCluesbucks = bundle.getBoolean("show_cluesbucks");
            showCluesbucksPlus = bundle.getBoolean("show_cluesbucks_plus");
            percentage = bundle.getInt("percentage");
        }

        // This flag is checked first, so when both flags are true the plain message wins and the
        // percentage is never shown.
        if (showCluesbucks) {
            txtOne.setVisibility(View.GONE);
            txtTwo.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml("When you are shopping at the sale, " +
                    "select the <b>CB/CB+ option on the checkout page.</b> " +
                    "<font color='#24a3b5'>Terms & Conditions</font>"));
        } else if (showCluesbucksPlus) {
            txtOne.setVisibility(View.VISIBLE);
            txtTwo.setVisibility(View.GONE);
            // The percentage is joined into the text as a number; for example, 15 reads "a maximum
            // of 15% of your total order value". A missing key gives 0.
            textView.setText(Html.fromHtml("When you are shopping at the sale, " +
                    "select the <b>CB/CB+ option on the checkout page.</b> " +
                    "You can claim a maximum of <b>" + percentage + "% of your " +
                    "total order value.</b> <font color='#24a3b5'>Terms & Conditions</font>"));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The listener sits on the whole message view, so a tap anywhere on the text opens the
        // terms, not just on the coloured words.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleTracker.trackEvent("Menu Drawer", "Click", "Terms Of Use", getActivity());
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // These three extras are the only input this sheet hands to WebViewActivity for
                // the terms page.
                intent.putExtra("page_name", "CluesBucks");
                intent.putExtra("value", "https://images.store.example//images/banners/Work/terms1.html");
                intent.putExtra("to_open_url", true);
                startActivity(intent);
            }
        });
        return v;
    }
}
