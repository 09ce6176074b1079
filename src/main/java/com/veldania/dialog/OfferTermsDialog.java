/*
 * Shows offer terms in a dialog by rendering HTML in a WebView. A link tapped inside opens a
 * BrowserFragment in the host activity and closes the dialog. The close icon cancels the dialog.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.home.PushBean;
import com.veldania.fragments.BrowserFragment;
import com.veldania.utils.AppUtils2;

public class OfferTermsDialog {

	public static void showTermsDialog(final Activity activity, String link) {
		if (!AppUtils2.isContextAlive(activity)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = View.inflate(activity, R.layout.offer_tandc_dialog, null);

		final AlertDialog termsDialog = builder.setView(dialogView).create();
		WebView offerTandC = (WebView) dialogView.findViewById(R.id.webview);
		// The link argument is loaded as HTML markup, not fetched as a URL; no base URL is given.
		offerTandC.loadDataWithBaseURL(null, link, "text/html", "UTF-8", null);

		offerTandC.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The tapped URL goes to BrowserFragment inside a PushBean, in its image URL
				// field, under the "push_data" argument.
				Fragment fragment = new BrowserFragment();
				Bundle args = new Bundle();
				PushBean pushBean = new PushBean();
				pushBean.setMessage("`");
				pushBean.setImageUrl(url);
				args.putParcelable("push_data", pushBean);
				fragment.setArguments(args);
				((BaseActivity) activity).addFragmentUnique(fragment, "default");
				termsDialog.dismiss();
				// Returning true keeps the WebView from loading the URL itself.
				return true;
			}
		});
		termsDialog.show();
		termsDialog.setCancelable(false);
		termsDialog.setCanceledOnTouchOutside(true);

		View cross = dialogView.findViewById(R.id.img_cross);
		// The close icon is wired after show; its view already exists from the inflated layout.
		cross.setOnClickListener(v -> onCloseClick(termsDialog, v));
	}

	private static void onCloseClick(AlertDialog termsDialog, View v) {
		termsDialog.cancel();
	}
}
