/*
 * Relays the cart callbacks of a cart header row to the listener of the holder's adapter, then
 * dismisses the loading dialog it was given, so the dialog stays up until the downstream callback
 * has run.
 */
package com.veldania.adapter.cart;

import com.veldania.bean.cart.CartBean;
import com.veldania.listener.CartItemListener;
import com.veldania.view.LoadingDialog;

class DialogForwardingListener implements CartItemListener {

    final CartAdapter.CartHeaderHolder holder;

    final LoadingDialog dialog;

    DialogForwardingListener(CartAdapter.CartHeaderHolder holder, LoadingDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onCartError(int position) {
        holder.adapter.listener.onCartError(position);
        LoadingDialog.dismiss(dialog);
    }

    @Override
    public void onCartUpdated(CartBean bean, int position, boolean isReloadPage, boolean isError) {
        holder.adapter.listener.onCartUpdated(bean, position, isReloadPage, isError);
        LoadingDialog.dismiss(dialog);
    }
}
