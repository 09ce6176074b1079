/*
 * Hosts the home tab and decides what it shows first. onCreate reads the launching intent: its
 * data URI becomes a deep link, and extras without "entry_point" either open the cart through
 * HomeActivity or fill a PushBean. loadInitialContent runs once from onActivityCreated and then
 * opens the deep link, hands the push to PushHandler, or shows NewHomeFragment. The static
 * needsHomeReset flag lets other code ask for the stack to be cleared back to home on the next
 * onResume.
 */
package com.veldania.fragmentcontainer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.home.PushBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.utils.AppConfig;
import com.veldania.utils.PushHandler;
import com.veldania.utils.UrlLoader;

public class HomeContainerFragment extends BaseControllerFragment {

    PushBean pushBean;
    Uri deepLinkUri;
    /**
     * Static, so every instance shares one flag; in this class it is read and cleared only in
     * onResume.
     */
    public static boolean needsHomeReset = false;
    Activity activity;

    private boolean initialized;

    private void loadInitialContent() {

        // The deep link is checked before the push, so an intent that carries both opens the link
        // and ignores the push.
        if (pushBean == null && deepLinkUri == null) {

            // Mode 0 is Context.MODE_PRIVATE; other screens read settings through this shared
            // AppConfig.preferences field.
            AppConfig.preferences = getActivity().getSharedPreferences("veldania", 0);

            Fragment homeFragment = new NewHomeFragment();

            super.showFragmentWithTag(homeFragment, false, "ItemList");

        } else if (deepLinkUri != null) {

            ((HomeActivity)activity).openedFromDeepLink = true;
            // Deeplinking handler
            // Show appropriate page
            new UrlLoader(getActivity()).openUrl(deepLinkUri.toString(),this,false,"");
            
            // Cleared after use, so this instance does not handle the same link twice.
            deepLinkUri = null;
        } else {

            // Show page corresponding to push message
            new PushHandler(getActivity()).handlePush(pushBean, this);

            pushBean = null;
        }

        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!initialized) {
            initialized = true;
            loadInitialContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data URI is taken even when it is null; a null leaves deepLinkUri null, so the push
        // or home branch applies.
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        deepLinkUri = intent.getData();

        activity = getActivity();
        
		try {
			if (extras != null && !extras.containsKey("entry_point")) {
				// A "view" of "cart" switches to the cart and leaves pushBean null, so
				// loadInitialContent then shows the home screen. A "view" key whose value is null
				// throws in equalsIgnoreCase; the catch below handles it and no push is built.
				if (extras.containsKey("view")
						&& extras.getString("view").equalsIgnoreCase("cart")) {

					if (activity instanceof HomeActivity) {
						((HomeActivity) activity).goCartScreen(true);
					}

				} else {

					pushBean = new PushBean();

					if (extras.containsKey("message")) {

						pushBean.setMessage(extras.getString("gcm_alert"));
					}
					if (extras.containsKey("object_id")) {
						pushBean.setObjectId(extras.getString("object_id"));
					}
					if (extras.containsKey("object_type")) {
						pushBean.setObjectType(extras.getString("object_type"));
					}
					if (extras.containsKey("title")) {
						pushBean.setTitle(extras.getString("gcm_title"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.container_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(needsHomeReset) {

            // Pop all fragments on the backstack
            int backStackCount = getChildFragmentManager().getBackStackEntryCount();
            // Each popBackStackIfAny call queues one pop, so the loop schedules one pop for every
            // entry counted before it started.
            for(int i=backStackCount;i>0;i--) {
                super.popBackStackIfAny();
            }

            // Home is added again only when the top child is not already a NewHomeFragment; the
            // executePendingTransactions inside showFragmentWithTag also runs the queued pops.
            if(!(super.getCurrentFragment() instanceof NewHomeFragment)) {
                Fragment homeFragment = new NewHomeFragment();
                super.showFragmentWithTag(homeFragment, false, "ItemList");
            }
            
            // Cleared after the reset, so later resumes leave the stack alone.
            needsHomeReset = false;
        }
    }
}
