/*
 * Bottom sheet shown when the user leaves. It loads a banner from an image URL stored in
 * preferences under "exit_image_url" and offers three taps. Yes records "yes", closes the sheet
 * and finishes the host activity. No records "no" and only closes the sheet. Tapping the banner
 * records a banner click and routes with the URL type and URL stored under "exit_data_url_type"
 * and "exit_data_url".
 */
package com.veldania.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.network.RequestManager;
import com.veldania.tracking.TrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.DeepLinkRouter;

public class ExitDialogFragment extends BottomSheetDialogFragment {

    public static final String TAG = "com.veldania.dialog.ExitDialogFragment";

    public static ExitDialogFragment newInstance() {
        return new ExitDialogFragment();
    }

    /**
     * Set in onAttach; the click handlers use it for tracking, routing and finish.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_exit_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView bannerImg = (ImageView) view.findViewById(R.id.iv_exit_dialog_banner);

        int blockWidth = AppUtils.getBlockWidth(getActivity(), 1.0F);
        bannerImg.getLayoutParams().width = blockWidth;
        // Keeps the banner at a 2.12:1 width-to-height ratio. For example, a block width of 1080
        // gives 1080 / 2.12 = 509.4, truncated to 509.
        bannerImg.getLayoutParams().height = (int) ((double) blockWidth / 2.12);

        try {
            // If the preference is missing, an empty URL is passed. A load failure is logged and
            // the sheet still shows.
            RequestManager.loadImageWithPlaceholder(getActivity(), PrefsHelper.getString(getActivity(), "exit_image_url", ""), bannerImg, R.drawable.loading_icon, R.drawable.loading_icon);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        view.findViewById(R.id.tv_no).setOnClickListener(v -> onNoClicked(v));
        view.findViewById(R.id.tv_yes).setOnClickListener(v -> onYesClicked(v));
        bannerImg.setOnClickListener(v -> onBannerClicked(v));
    }

    private void onYesClicked(View v) {
        TrackingEvents.trackExitPopup(activity, "yes");
        dismiss();
        // Closes the sheet first, then finishes the activity it was attached to.
        activity.finish();
    }

    private void onBannerClicked(View v) {
        TrackingEvents.trackExitBannerClick(activity);
        DeepLinkRouter.getInstance().routeCategoryOrSearch(activity, PrefsHelper.getString(activity, "exit_data_url_type", ""), PrefsHelper.getString(activity, "exit_data_url", ""), 0, false, "", "", "");
        dismiss();
    }

    private void onNoClicked(View v) {
        TrackingEvents.trackExitPopup(activity, "no");
        dismiss();
    }
}
