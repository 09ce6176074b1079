/*
 * Shows a list of cart items in a dialog and offers to move them to the wishlist or remove them
 * from the cart. onCreateDialog reads the items, cart, title and min-quantity flag from the
 * arguments and wires the buttons. Move turns each item into a WishlistBean and calls
 * CartUtils.addToWishList with this dialog as the listener; onAddToWishlistResponse removes the
 * items from the cart only on success. Both removal paths clear the stored VIP gold flag when the
 * list holds the product whose id is saved under "vip_gold_pid". Each wishlist callback dismisses
 * the loading dialog.
 */
package com.veldania.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.MoveToWishlistAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CartUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MoveToWishlistDialog extends DialogFragment implements GetWishlistListener {
    private List<CartProductBean> cartProductList;
    private CartBean cartBean;
    /**
     * Set in onAttach; used for prefs and cart calls, including callbacks that run after the
     * dialog is dismissed.
     */
    private Context activity;
    private LoadingDialog customProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder;
        // The themed builder is used only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        }

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_movetowishlist, null);
        alertDialogBuilder.setView(dialogView);
        Bundle bundle = getArguments();
        String title = null;
        boolean isShowProductRemoveMsg = false;
        if (bundle != null) {
            cartProductList = bundle.getParcelableArrayList("outofstock_items");
            cartBean = bundle.getParcelable("extra_cart");
            title = bundle.getString("title");
            isShowProductRemoveMsg = bundle.getBoolean("isproduct_remove_msg");
        }

        TextView tvDialogTitle = (TextView) dialogView.findViewById(R.id.txt_dialogtitle);
        // A missing or empty title hides the header.
        if (!AppUtils2.isNotEmpty(title)) {
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setVisibility(View.VISIBLE);
            tvDialogTitle.setText(title);
        }

        dialogView.findViewById(R.id.img_close_dailog).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvProductRemoveMsg = (TextView) dialogView.findViewById(R.id.tv_product_remove_msg);
        // The message uses the first item's min_qty. If the list is null or empty, the exception
        // is caught and the message view keeps its layout visibility.
        if (isShowProductRemoveMsg) {
            CartProductBean cartProductBean = null;
            try {
                cartProductBean = cartProductList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cartProductBean != null) {
                tvProductRemoveMsg.setVisibility(View.VISIBLE);
                tvProductRemoveMsg.setText(String.format(getString(R.string.min_qty_for_this_product_msg), cartProductBean.min_qty));
            }
        } else {
            tvProductRemoveMsg.setVisibility(View.GONE);
        }

        RecyclerView outofstock_list_view = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        outofstock_list_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        MoveToWishlistAdapter moveToWishlistAdapter = new MoveToWishlistAdapter(getActivity(), cartProductList);
        outofstock_list_view.setAdapter(moveToWishlistAdapter);

        final AlertDialog dialog = alertDialogBuilder.create();

        dialogView.findViewById(R.id.tv_move_to_wishlist).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes at once while the request continues; the items are removed
                // later in onAddToWishlistResponse.
                moveToWishlist(activity, cartProductList);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the items directly, with true as the last flag, unlike the false used
                // after a wishlist move.
                CartUtils.removeFromCart(activity, cartProductList, cartBean, true);
                removeVipGold();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Clears "vip_gold_added_to_cart" when any listed item's product_id matches the stored
     * "vip_gold_pid", ignoring case. It stops at the first match, and exceptions are printed.
     */
    private void removeVipGold() {
        try {
            String vipGoldPid = PrefsHelper.getString(activity, "vip_gold_pid", "");
            for (CartProductBean bean : cartProductList) {
                if (bean.product_id.equalsIgnoreCase(vipGoldPid)) {
                    PrefsHelper.putBoolean(activity, "vip_gold_added_to_cart", false);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only product_id and item_id into each WishlistBean. The loading dialog is stored so
     * the callbacks can dismiss it.
     */
    private void moveToWishlist(Context context, List<CartProductBean> cartProductList) {
        customProgressDialog = LoadingDialog.show(context, "", "");
        List<WishlistBean> productList = new ArrayList<>();
        for (CartProductBean cartProduct : cartProductList) {
            WishlistBean product = new WishlistBean();
            product.product_id = cartProduct.product_id;
            product.item_id = cartProduct.item_id;
            productList.add(product);
        }
        CartUtils.addToWishList(context, productList, this, -1, "Cart");
    }

    @Override
    public void onGetWishlistResponse(Wishlist result, int responseType) {
        // Only dismisses the loading dialog.
        LoadingDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onAddToWishlistResponse(boolean isSuccess, int responseType) {
        // The cart removal and VIP gold reset happen only when the wishlist add succeeded; on
        // failure the items stay in the cart.
        if (isSuccess) {
            CartUtils.removeFromCart(activity, cartProductList, cartBean, false);
            removeVipGold();
        }
        LoadingDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onRemoveToWishlistResponse(boolean isSuccess, int responseType) {
        // Only dismisses the loading dialog.
        LoadingDialog.dismiss(customProgressDialog);
    }

    @Override
    public void onWishlistError(int responseType) {
        // The wishlist failed, so the cart is left as it is and only the loading dialog is
        // dismissed.
        LoadingDialog.dismiss(customProgressDialog);
    }
}
