/*
 * Bottom sheet that explains how to use CB/CB+ at checkout, choosing its text from boolean and
 * percentage arguments. onCreateView reads the flags, shows one of the two header views and builds
 * an HTML message, then wires the close icon to dismiss and the message to open WebViewActivity
 * with a terms page. newInstance makes the sheet non-cancelable, so the close icon is the only way
 * to close it.
 */
package com.veldania.fragments;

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
import com.veldania.analytics.GoogleTracker;
import com.veldania.myaccount.WebViewActivity;

public class HowToUseCBBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = HowToUseCBBottomSheetFragment.class.getName();
    /**
     * Largest share of the order, in percent, that can be claimed; read from the "percentage"
     * argument and shown only in the CB+ text.
     */
    private int percentage;
    private boolean showCluesbucks;
    private boolean showCluesBucksPlus;

    public HowToUseCBBottomSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_how_to_use_cb, container, false);

        ImageView ivCross = view.findViewById(R.id.iv_close);
        TextView txtViewOne = view.findViewById(R.id.txt_view_one);
        TextView txtViewTwo = view.findViewById(R.id.txt_view_two);
        TextView msg = view.findViewById(R.id.msg);

        Bundle b = getArguments();
        // Without arguments both flags stay false, so neither branch below runs and the layout's
        // own visibility and text are kept.
        if (b != null) {
            showCluesbucks = b.getBoolean("show_cluesbucks", false);
            showCluesBucksPlus = b.getBoolean("show_cluesbucks_plus", false);
            percentage = b.getInt("percentage");
        }

        // show_cluesbucks is checked first; if both flags are true, the plain CB text wins and no
        // percentage is shown.
        if (showCluesbucks) {
            txtViewOne.setVisibility(View.GONE);
            txtViewTwo.setVisibility(View.VISIBLE);
            msg.setText(Html.fromHtml("When you are shopping at the sale, select the <b>CB/CB+ option on the checkout page.</b> "
                    + "<font color='#24a3b5'>Terms & Conditions</font>"));
        } else if (showCluesBucksPlus) {
            txtViewOne.setVisibility(View.VISIBLE);
            txtViewTwo.setVisibility(View.GONE);
            // The percentage is concatenated into the HTML, so 20 yields "maximum of 20% of your
            // total order value".
            msg.setText(Html.fromHtml("When you are shopping at the sale, select the <b>CB/CB+ option on the checkout page.</b> "
                    + "You can claim a maximum of <b>" + percentage + "% of your total order value.</b>"
                    + " <font color='#24a3b5'>Terms & Conditions</font>"));
        }

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The whole message is the click target, not only the Terms & Conditions words, because
        // the font tag only colours that text and creates no link.
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleTracker.trackEvents("Menu Drawer", "Click", "Terms Of Use", getActivity());

                Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity receives a page name, the address and to_open_url set to true;
                // the sheet is not dismissed and stays behind it.
                mIntent.putExtra("page_name", "CluesBucks");
                mIntent.putExtra("value", "https://images.storefront.example/images/banners/Work/tnc_rewards1.html");
                mIntent.putExtra("to_open_url", true);
                startActivity(mIntent);
            }
        });

        return view;
    }

    public static HowToUseCBBottomSheetFragment newInstance() {
        HowToUseCBBottomSheetFragment cbBottomSheetFragment = new HowToUseCBBottomSheetFragment();
        cbBottomSheetFragment.setCancelable(false);
        return cbBottomSheetFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
