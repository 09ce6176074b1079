/*
 * Hosts the cart tab: on its first onActivityCreated it places a CartFragment in the shared
 * container and passes on the arguments this container was given. onCreateView runs before
 * onActivityCreated and stores those arguments, which is why showCartScreen can read
 * savedArguments.
 */
package com.veldania.fragmentcontainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragments.cart.CartFragment;

public class CartContainerFragment extends BaseControllerFragment {

    /**
     * Set on the first onActivityCreated, so a later call on the same instance does not add a
     * second cart screen.
     */
    private boolean initialized;
    private Bundle savedArguments;

    private void showCartScreen() {

        CartFragment newFragment = new CartFragment();
        
        if(savedArguments != null) {
        	newFragment.setArguments(savedArguments);
        }

        // No back stack entry is made, so this cart screen is the root of the tab.
        super.showFragment(newFragment, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!initialized) {
            initialized = true;
            showCartScreen();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
        	savedArguments = getArguments();
        }
        return inflater.inflate(R.layout.container_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
