/*
 * Hosts the account tab: the first onActivityCreated places a MyAccountFragment as the root of the
 * child container. Every onResume pops all child back-stack entries, so returning to the tab shows
 * that root again.
 */
package com.veldania.fragmentcontainer;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragments.myaccount.MyAccountFragment;

public class MyaccountContainerFragment extends BaseControllerFragment {
    /**
     * Guards showMyAccountScreen, so one instance adds its root screen only once.
     */
    private boolean initialized;

    private void showMyAccountScreen() {
        Fragment newFragment = new MyAccountFragment();

        super.showFragment(newFragment, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!initialized) {
            initialized = true;
            showMyAccountScreen();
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
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        // One pop is queued per entry counted; the root has no back-stack entry, so it is never
        // popped.
        for(int i=backStackCount;i>0;i--) {
            super.popBackStackIfAny();
        }
    }
}
