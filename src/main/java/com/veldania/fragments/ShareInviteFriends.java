/*
 * Loads the invite page from CommonUtils.getInviteUrl into a WebView with JavaScript turned on.
 * InviteWebViewClient is attached right after the load call to handle the page's navigation.
 */
package com.veldania.fragments;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldania.R;
import com.veldania.utils.CommonUtils;

public class ShareInviteFriends extends Fragment {
	WebView webView;
	public Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is created, and the page is not loaded.
		if (container == null) { return null; }
		String inviteUrl = CommonUtils.getInviteUrl();

		View shareInviteFriends = inflater.inflate(R.layout.share_invite_friends, container, false);
		
		webView = (WebView) shareInviteFriends.findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(inviteUrl);	
		webView.setWebViewClient(new InviteWebViewClient(this));
		return shareInviteFriends;
	}
}
