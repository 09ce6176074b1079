/*
 * Shows a product's EMI options, read from a Parcelable passed in the intent, in an expandable
 * list that keeps at most one group open at a time. onCreate sets up the toolbar, the slide
 * transitions and the close button. It binds an EmiExpandableAdapter when options exist and
 * registers an expand listener that collapses the previously expanded group. The group indicator
 * is placed near the end edge using sizes converted from dp.
 */
package com.veldania.activities.pdp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.pdp.EmiExpandableAdapter;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.pdp.EmiOptionBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.List;

public class EMIDetailActivity extends BaseActivity {
    /**
     * Index of the currently expanded group; -1 means no group has been expanded yet.
     */
    private int selectedGroup = -1;
    private EMIBean emiOptions = null;

    /**
     * Closes with the reverse of the slide animation used on entry.
     */
    private void closeEmiScreen(View view) {
        this.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
    }

    /**
     * Called on each group expansion. It collapses the earlier group when it differs from the new
     * one, then records the new index. Indexes outside the option list are ignored.
     */
    private void collapsePreviousGroup(final ExpandableListView expandableListView, int index) {
        try {
            if (index < this.emiOptions.emiOptions.size()) {
                if (this.selectedGroup != -1 && index != this.selectedGroup) {
                    expandableListView.collapseGroup(this.selectedGroup);
                }
                this.selectedGroup = index;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_emidetail);
        try {
            AppUtils.setElevationAndHideOther(findViewById(R.id.toolbar), findViewById(R.id.view_layout_separator), 10);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        ImageView crossButton = (ImageView) findViewById(R.id.img_cross);
        crossButton.setOnClickListener(EMIDetailActivity.this::closeEmiScreen);

        final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.explv_emi_options);



        // Without the bundle or its "emi_options" entry, emiOptions stays null and no adapter is
        // set, so the list stays empty.
        Bundle bundle = getIntent().getBundleExtra("emi_options_bundle");
        if (bundle != null)
            this.emiOptions = bundle.getParcelable("emi_options");

        if (AppUtils2.isNotEmpty(emiOptions) && AppUtils2.isNotEmpty(emiOptions.emiOptions)) {
            List<EmiOptionBean> options = emiOptions.emiOptions;
            boolean isEmi = AppUtils2.isNotEmpty(options);
            if (isEmi) {
                EmiExpandableAdapter adapter = new EmiExpandableAdapter(this, options);
                expandableListView.setAdapter(adapter);
            }
        }

        expandableListView.setOnGroupExpandListener(groupPosition -> collapsePreviousGroup(expandableListView,groupPosition));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // The indicator spans from 50dp to 10dp before the end of the screen width. For example,
        // with a width of 1080px and density 3, it spans 930 to 1050.
        expandableListView.setIndicatorBoundsRelative(width - dpToPx(50), width - dpToPx(10));
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. With density 1.5, 10dp gives 15.5,
     * which truncates to 15.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
