/*
 * Shows a modal dialog that explains a product badge and offers a "know more" link.
 * showBadgeDialog inflates the layout, builds the dialog, and fills the icon, labels and info text
 * from ProductShareHelper, all keyed by the badge's imageIdentifier. The third label becomes the
 * value that the know-more listener passes to onKnowMoreClick. That method closes the dialog and
 * then either follows a deep link or pushes a BrowserFragment onto HomeActivity. Each call builds
 * a fresh dialog, and no state is kept between calls.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.fragments.BrowserFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ui.ProductShareHelper;

public class BadgeDialogs {

    /**
     * Captures the activity, the label value and the dialog in a listener, so a tap can close this
     * exact dialog before it navigates.
     */
    private View.OnClickListener createKnowMoreListener(final Activity activity, final String value, final Dialog dialog) {
        return view -> onKnowMoreClick(dialog, value, activity, view);
    }

    /**
     * The value "3" goes through DeepLinkHandler. Any other value opens a BrowserFragment. A value
     * other than "1" or "2" leaves the PushBean with no image URL. Exceptions, such as one from
     * the cast to HomeActivity, are logged and not rethrown; by then the dialog is already closed.
     */
    private static void onKnowMoreClick(Dialog dialog, String value, final Activity activity, View view) {
        try {
            // The dialog is dismissed first so that it does not stay on top of the screen that
            // opens next.
            dialog.dismiss();
            if (value.equalsIgnoreCase("3")) {
                new DeepLinkHandler(activity).handleDeepLink("https://m.store.example/help.html", null, true, "", true, false);
            } else {
                BrowserFragment browserFragment = new BrowserFragment();
                Bundle args = new Bundle();
                PushBean pushBean = new PushBean();
                pushBean.setMessage("W");
                if (value.equalsIgnoreCase("1")) {
                    pushBean.setImageUrl("http://cdn.store.example/images/banners/Work/scassured/mobile/surety-mobile_x1.html");
                } else if (value.equalsIgnoreCase("2")) {
                    pushBean.setImageUrl("http://cdn.store.example/images/banners/Work/renew/mobile/rnewMobile.html");
                }
                // The PushBean reaches the fragment through its arguments under the "push_data"
                // key.
                args.putParcelable("push_data", pushBean);
                browserFragment.setArguments(args);
                ((HomeActivity)activity).addFragmentUnique(browserFragment, "surety_badge");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private static void onCloseDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Does nothing when AppUtils2.isContextAlive rejects the context. The label array needs at
     * least three entries: index 0 for tv_txt_surety, 1 for tv_type and 2 for the know-more value.
     */
    public void showBadgeDialog(final Activity context, BadgesInfo badgesInfo) {
        if (AppUtils2.isContextAlive(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.dialog_surety_badge, null);
            TextView tv_badgeInfo = (TextView) view
                    .findViewById(R.id.tv_badgeInfo);
            TextView tv_type = (TextView) view
                    .findViewById(R.id.tv_type);
            TextView tv_txt_surety = (TextView) view
                    .findViewById(R.id.tv_txt_surety);
            TextView tv_knowMore = (TextView) view
                    .findViewById(R.id.tv_knowMore);
            ImageView iv_badgeIcon = (ImageView) view
                    .findViewById(R.id.iv_badgeIcon);
            ImageView iv_closeDialog = (ImageView) view
                    .findViewById(R.id.iv_closeDialog);
            builder.setView(view);

            // The dialog is created before any listener is set, so the close and know-more lambdas
            // can capture it.
            final Dialog dialog = builder.create();

            iv_closeDialog.setOnClickListener(v -> onCloseDialogClick(dialog, v));

            iv_badgeIcon
                    .setImageResource(ProductShareHelper.getInstance().getSuretyBadgeIcon(badgesInfo.imageIdentifier));
            tv_type.setTextColor(Color.parseColor("#EDB431"));
            String[] strings = ProductShareHelper.getInstance()
                    .getSuretyBadgeLabels(badgesInfo.imageIdentifier);
            // If the label array is too short, the exception is logged here. Texts set before the
            // failure stay, know-more gets no listener, and the dialog is still shown below.
            try {
                tv_txt_surety.setText(strings[0]);
                tv_type.setText(strings[1]);
                tv_badgeInfo.setText(ProductShareHelper.getInstance().getSuretyBadgeInfo(context,
                        badgesInfo.imageIdentifier, badgesInfo.engText));
                tv_knowMore.setOnClickListener(createKnowMoreListener(context, strings[2], dialog));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            dialog.show();
        }
    }
}
