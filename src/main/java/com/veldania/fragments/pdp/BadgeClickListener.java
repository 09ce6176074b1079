/*
 * Holds a product detail fragment, three text views and one set of badge data, and on a click
 * passes them, along with the clicked view, to the static
 * ProductDetailFragment.forwardBadgeUpdate. No work happens here beyond that hand-off; the fields
 * are fixed at construction, so each listener instance serves a single badge row.
 */
package com.veldania.fragments.pdp;

import android.view.View;
import android.widget.TextView;

import com.veldania.bean.plp.BadgesInfo;

public final class BadgeClickListener implements View.OnClickListener {
    public final ProductDetailFragment fragment;
    public final TextView firstTextView;
    public final TextView secondTextView;
    public final TextView thirdTextView;
    public final BadgesInfo badgesInfo;

    public BadgeClickListener(ProductDetailFragment productDetailFragment, TextView textView, TextView textView2, TextView textView3, BadgesInfo badgesInfo) {
        this.fragment = productDetailFragment;
        this.firstTextView = textView;
        this.secondTextView = textView2;
        this.thirdTextView = textView3;
        this.badgesInfo = badgesInfo;
    }

    @Override
    public final void onClick(View view) {
	ProductDetailFragment.forwardBadgeUpdate(this.fragment, this.firstTextView, this.secondTextView, this.thirdTextView, this.badgesInfo, view);
    }
}
