/*
 * Receives the cart result when a VIP Gold subscription is added from the product detail page.
 * Both outcomes dismiss the fragment's loading dialog, and only success shows a confirmation
 * toast, and only while the fragment is attached.
 */
package com.veldania.fragments.pdp;

import android.widget.Toast;

import com.veldania.bean.cart.CartBean;
import com.veldania.listener.CartItemListener;
import com.veldania.view.LoadingDialog;

class VipGoldCartListener implements CartItemListener {
    final ProductDetailFragment fragment;

    VipGoldCartListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCartError(int error) {
        LoadingDialog.dismiss(this.fragment.loadingDialog);
    }

    @Override
    public void onCartUpdated(CartBean cartBean, int flipAttrDelete, boolean updateflag, boolean buyNowFlag) {
        LoadingDialog.dismiss(this.fragment.loadingDialog);
        // The toast needs an activity context, so it is skipped when the fragment has been
        // detached.
        if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), "VIP Gold Subscription Added To Cart", Toast.LENGTH_SHORT).show();
        }
    }
}
