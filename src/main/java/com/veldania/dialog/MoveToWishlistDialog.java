/*
 * A dialog fragment that lists cart products passed under "outofstock_items" and offers to move
 * them to the wishlist or remove them. onCreateDialog reads the arguments, shows an optional title
 * and minimum-quantity message, and wires the buttons. Move shows a loading dialog and sends the
 * products to WishlistApi, with this fragment as listener. onAddedToWishlist then refreshes cart
 * totals and clears the VIP gold flag, but only on success. Remove refreshes totals at once. The
 * context stored in onAttach is used by these later calls, and each wishlist callback dismisses
 * the loading dialog.
 */
package com.veldania.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.cart.MoveToWishlistAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.listener.WishlistListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.WishlistApi;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MoveToWishlistDialog extends DialogFragment implements WishlistListener {
    /**
     * Set in onAttach and used by the button handlers and wishlist callbacks after the dialog is
     * built.
     */
    private Context context;
    /**
     * Set from the arguments in onCreateDialog; stays null when no arguments were given.
     */
    private List<CartProductBean> cartProducts;
    private CartBean cart;
    /**
     * Created by moveToWishlist and dismissed by whichever wishlist callback arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * The dialog closes right after the request starts; the result arrives later through the
     * WishlistListener methods of this fragment.
     */
    private void onMoveToWishlistClick(Dialog builder, View v) {
        moveToWishlist(context, cartProducts);
        builder.dismiss();
    }

    private void onRemoveClick(Dialog builder, View v) {
        // Passes true here, while the path after a successful wishlist move passes false.
        CartApi2.fetchCartTotals(context, cartProducts, cart, true);
        clearVipGoldFlag();
        builder.dismiss();
    }

    /**
     * Copies only productId, sku, discountPercent, the first image URL and imageUrl into each
     * WishlistBean. For example, a discount of 20 becomes the string "20". A product with an empty
     * or null image list gets an ImageBean with no URL.
     */
    private void moveToWishlist(Context context, List<CartProductBean> cartProductBeans) {
        loadingDialog = LoadingDialog.show(context, "", "");
        List<WishlistBean> wishList = new ArrayList<>();
        for (CartProductBean productBean : cartProductBeans) {
            WishlistBean wishlistBean = new WishlistBean();
            wishlistBean.productId = productBean.productId;
            wishlistBean.sku = productBean.sku;
            wishlistBean.discountPercent = "" + productBean.discountPercent;
            ImageBean imageBean = new ImageBean();
            if (productBean.images != null && productBean.images.size() > 0) {
                imageBean.url = productBean.images.get(0).url;
            }
            wishlistBean.image = imageBean;
            wishlistBean.imageUrl = productBean.imageUrl;
            wishList.add(wishlistBean);
        }
        // The list id is -1 and the source label is "Cart"; the outcome comes back through the
        // listener methods below.
        WishlistApi.addToWishlist(context, wishList, this, -1, "Cart");
    }

    /**
     * Reads the stored "vip_gold_pid" and compares it case-insensitively with each product id. On
     * the first match it stores "vip_gold_added_to_cart" as false and stops. Exceptions such as a
     * null product id are printed and not rethrown.
     */
    private void clearVipGoldFlag() {
        try {
            String vipGoldPid = PrefsHelper.getString(context, "vip_gold_pid", "");
            for (CartProductBean cartProductBean : this.cartProducts) {
                if (cartProductBean.productId.equalsIgnoreCase(vipGoldPid)) {
                    PrefsHelper.putBoolean(context, "vip_gold_added_to_cart", false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void onWishlistError(int id) {
        LoadingDialog.dismiss(loadingDialog);
    }

    @Override
    public void onRemovedFromWishlist(boolean success, int id) {
        LoadingDialog.dismiss(loadingDialog);
    }

    @Override
    public void onWishlistLoaded(Wishlist wishlist, int id) {
        LoadingDialog.dismiss(loadingDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        boolean isProductRemoveMsg = false;
        // Builds with getActivity() and a fixed theme, not with the stored context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        View view = View.inflate(getActivity(), R.layout.dialog_movetowishlist, null);
        builder.setView(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.cartProducts = bundle.getParcelableArrayList("outofstock_items");
            this.cart = bundle.getParcelable("extra_cart");
            title = bundle.getString("title");
            isProductRemoveMsg = bundle.getBoolean("isproduct_remove_msg");
        }

        TextView tvDialogTitle = view.findViewById(R.id.txt_dialogtitle);

        // The title view is hidden whenever AppUtils2.isNotEmpty rejects the title, including when
        // no arguments were given.
        if (!AppUtils2.isNotEmpty(title)) {
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setVisibility(View.VISIBLE);
            tvDialogTitle.setText(title);
        }

        View imgClose = view.findViewById(R.id.img_close_dailog);
        imgClose.setOnClickListener(v -> onCloseClick(v));

        TextView tvProductRemoveMsg = view.findViewById(R.id.tv_product_remove_msg);
        // Only the first product's quantity is shown, formatted into min_qty_for_this_product_msg.
        // If the list is null or empty, the error is printed and the message view keeps its layout
        // visibility.
        if (isProductRemoveMsg) {
            CartProductBean cartProductBean = null;
            try {
                cartProductBean = cartProducts.get(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (cartProductBean != null) {
                tvProductRemoveMsg.setVisibility(View.VISIBLE);
                tvProductRemoveMsg.setText(String.format(getString(R.string.min_qty_for_this_product_msg), cartProductBean.quantity));
            }
        } else {
            tvProductRemoveMsg.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new MoveToWishlistAdapter(getActivity(), cartProducts));
        // Created before the two button listeners so they can capture and dismiss it.
        Dialog dialog = builder.create();

        view.findViewById(R.id.tv_move_to_wishlist).setOnClickListener(v -> onMoveToWishlistClick(dialog, v));

        view.findViewById(R.id.tv_remove).setOnClickListener(v -> onRemoveClick(dialog, v));
        return dialog;
    }

    @Override
    public void onAddedToWishlist(boolean success, int id) {
        // Only a successful add refreshes totals and clears the flag; the loading dialog is
        // dismissed either way.
        if (success) {
            CartApi2.fetchCartTotals(context, cartProducts, cart, false);
            clearVipGoldFlag();
        }
        LoadingDialog.dismiss(loadingDialog);
    }
}
