/*
 * Hosts the More tab: the first onActivityCreated places a More screen as the root of the child
 * container. Every onResume pops all child back-stack entries, so the tab always reopens on that
 * root.
 */
package com.veldania.fragmentcontainer;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragments.More;

public class MoreContainerFragment extends BaseControllerFragment {
    /**
     * Guards showMoreScreen, so one instance adds its root screen only once.
     */
    private boolean initialized;

    private void showMoreScreen() {
        Fragment newFragment;
            newFragment = new More();
        super.showFragment(newFragment, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!initialized) {
            initialized = true;
            showMoreScreen();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        // One pop is queued per entry counted; the root was added without a back-stack entry, so
        // it stays.
        for(int i=backStackCount;i>0;i--) {
            super.popBackStackIfAny();
        }
    }
}
