/*
 * Backs the cart screen's RecyclerView with three row kinds: an optional header (promotions,
 * ship-to address, coupons, CB redemption, VIP gold upsell), one row per cart product, and a
 * footer with the order totals. The host supplies state through setCart, setQuickPay,
 * setInstantPay, setBankOffers, setVipGoldInfo and setWalletBalance. getItemCount and
 * getItemViewType derive the row layout from mCartItemList and isMarketPlacePromotion, and the
 * product index shift in onBindViewHolder must stay consistent with them. Quantity, variant,
 * delete, coupon and CB actions in the rows go through CartUtils.addToCart, getCart or
 * showRemoveDialog. Their refreshed CartBean reaches the GetCartListener given to the constructor,
 * and for coupon removal and CB redemption it also replaces mCart here before a full rebind.
 * Instant-pay mode is checked in most branches and hides the quick-pay title wording, variant
 * handling and most footer lines.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.CouponActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.ImageBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.Variant;
import com.veldania.bean.VolleyResponse;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartMessage;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.VariantDialogUtils;
import com.veldania.utils.WordUtils;
import com.veldania.view.CustomEditText;
import com.veldania.view.LoadingDialog;
import com.veldania.view.FlowLayout;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.TooltipHelper;
import com.veldania.properties.ServiceUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = CartAdapter.class.getName();
    /**
     * Host activity used for inflation, resources, preferences, toasts and startActivityForResult.
     * The product image and name clicks cast it to VeldaniaBaseActivity, so any other Activity
     * type fails there with a ClassCastException.
     */
    Activity activity;
    /**
     * Receives the cart results of quantity, variant and VIP gold updates sent through
     * CartUtils.addToCart. It also gets the responses of removePromotions and redeemCB, which are
     * forwarded before this adapter swaps in the new cart.
     */
    private GetCartListener getCartListener;
    /**
     * Product rows, shared by reference with mCart.cartProductList. While it is null getItemCount
     * returns 0, so getItemViewType and isPositionFooter, which read its size, are not reached by
     * the RecyclerView.
     */
    private List<CartProductBean> mCartItemList;
    /**
     * Cart that every row reads from. Besides setCart, it is replaced by the removePromotions and
     * redeemCB callbacks. Click handlers write userProfileId, pincode and cbUsed into it before
     * sending it to CartUtils.
     */
    private CartBean mCart;
    public boolean isCartNeedUpdate = false;
    /**
     * Delivery address. Its id and zipcode are copied into mCart before remove, coupon and CB
     * requests. It fills the ship-to block in quick or instant pay, and its cluesBucks value gates
     * the redeem button.
     */
    private Address address;
    /**
     * Checkout modes. The constructor and setQuickPay clear isQuickPay whenever isInstantPay is
     * true. setInstantPay does not touch isQuickPay, so both can be true if setInstantPay(true)
     * follows setQuickPay(true).
     */
    private boolean isQuickPay = false, isInstantPay = false;
    /**
     * Volley ImageLoader from the shared VolleySingleton, used to fetch the first icon of each
     * product row.
     */
    private ImageLoader imageLoader;
    /**
     * Product info for the VIP gold upsell in the header. It is set through setVipGoldInfo and
     * read only when the header binds.
     */
    private ProductInfoBean productInfoBean;
    /**
     * URL loaded into the header WebView, read once from preferences. A non-empty value alone
     * makes isMarketPlacePromotion true and so adds the header row.
     */
    private String cartCommUrl;
    /**
     * Bank offers passed on to CouponActivity. Their count is added to getOfferCount only in
     * instant pay, but a non-empty list also switches the coupon title wording in quick pay.
     */
    private ArrayList<BankOffers> bankOffers;
    /**
     * Both are read once in the constructor from preferences. isLogin adds the header row through
     * isMarketPlacePromotion and shows the CB card; vipGoldEnabled gates the VIP gold upsell.
     */
    private boolean isLogin, vipGoldEnabled;
    /**
     * Number of promotion lines added by createPromotionMsg during the latest header bind; the
     * header shows it in the offers title.
     */
    private int promotionSize;
    /**
     * Text of the last message createPromotionMsg added, in cart, marketplace, category order,
     * shown on its own when at most one line exists. It is not cleared when a cart has no
     * messages, so it keeps the value from an earlier bind.
     */
    private String promotionMsg;
    /**
     * Wallet balance for instant pay. -1 means not supplied and hides the wallet lines in each
     * product row.
     */
    private int walletBalance = -1;
    /**
     * View types. getItemViewType picks one per position from isMarketPlacePromotion and the list
     * size, and onCreateViewHolder inflates the matching layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Set in the constructor only when the user is logged in and CartUtils.isCbAutoApply reports
     * true. updateGrandTotal asks CartUtils.isCbAutoApply again instead of reading this field.
     */
    private boolean isCbAutoApplied = false;
    /**
     * Footer holder from the most recent footer bind. onBindViewHolder passes it to
     * updateGrandTotal after every bind, so totals follow the current cart even when only header
     * or product rows rebind. It stays null until the footer is first bound, and until then
     * updateGrandTotal returns without work.
     */
    private FooterViewHolder footerHolder;

    /**
     * Stores the listener and mode flags and reads the configuration preferences once. isQuickPay
     * is assigned before the isInstantPay check, so instant pay wins when both flags arrive true.
     * Later preference changes are not seen until a new adapter is built.
     */
    public CartAdapter(GetCartListener listener, Activity activity, boolean isQuickPay, boolean isInstantPay) {
        this.getCartListener = listener;
        this.activity = activity;
        this.isInstantPay = isInstantPay;
        this.isQuickPay = isQuickPay;
        if (isInstantPay) {
            this.isQuickPay = false;
        }
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        // A missing preference yields null, which isNotEmpty treats as no URL, so the header hides
        // its WebView.
        cartCommUrl = PrefsHelper.getString(activity, "config_cart_comm_url", null);
        this.isLogin = PrefsHelper.getBoolean(activity, "login_status_new", false);
        this.vipGoldEnabled = PrefsHelper.getBoolean(activity, "vip_gold_enabled", false);
        // The CB auto-apply flag is considered only for a logged-in user; a logged-out user keeps
        // isCbAutoApplied false.
        if (this.isLogin && CartUtils.isCbAutoApply(activity)) {
            this.isCbAutoApplied = true;
        }
    }

    /**
     * Sets the balance for the instant-pay wallet lines and rebinds every row, since each product
     * row recomputes the used and payable amounts from it and mCart.total.
     */
    public void setWalletBalance(int walletBalance) {
        this.walletBalance = walletBalance;
        notifyDataSetChanged();
    }

    /**
     * Stores the bean without rebinding; the header picks it up on its next bind. The header
     * splits its shortDescription on '|', showing the first part and using the second as the
     * tooltip, and pricesList.get(0).price must exist for the upsell to fill.
     */
    public void setVipGoldInfo(ProductInfoBean productInfoBean) {
        this.productInfoBean = productInfoBean;
    }

    /**
     * Accepts the cart only when it and its product list are non-null; otherwise the previous cart
     * and rows stay. The address is replaced in both cases. It does not notify the RecyclerView,
     * so callers rebind afterwards, as the variant dialog callback does.
     */
    public void setCart(CartBean mCart, Address address) {
        if (mCart != null && mCart.cartProductList != null) {
            this.mCart = mCart;
            this.mCartItemList = mCart.cartProductList;
            // New cart data closes the soft keyboard, for example after a quantity typed in a row
            // has been submitted.
            AppUtils2.hideKeyboard(activity);
        }
        this.address = address;
    }

    /**
     * Applies the same rule as the constructor: instant pay forces quick pay off. Nothing is
     * rebound here, although getItemViewType and the header read this flag.
     */
    public void setQuickPay(boolean isQuickPay) {
        this.isQuickPay = isQuickPay;
        if (isInstantPay) {
            this.isQuickPay = false;
        }
    }

    /**
     * Changes the row layout at once, because getItemViewType and the product index mapping read
     * this flag, so callers refresh the adapter afterwards. isQuickPay is left as it was.
     */
    public void setInstantPay(boolean isInstantPay) {
        this.isInstantPay = isInstantPay;
    }

    /**
     * Takes a raw ArrayList and stores it as the BankOffers list without a check; its elements are
     * only counted and put into the CouponActivity intent.
     */
    public void setBankOffers(ArrayList bankOffers) {
        this.bankOffers = bankOffers;
    }

    /**
     * Fills the header's ship-to lines from address. In normal checkout the bold line is 'Ship To:
     * ' plus the capitalized address type and the name, so type 'home', first name 'A', last name
     * 'B' gives 'Ship To: Home, A B'. In instant pay the prefix and type are dropped and '
     * (phone)' follows the bold name. With a null address nothing changes, so the views keep
     * earlier text.
     */
    private void setAddressData(HeaderViewHolder holder) {
        String shipTo = "";
        if (!isInstantPay) {
            shipTo = "Ship To: ";
        }
        if (address != null) {
            if (AppUtils2.isNotEmpty(address.addressType)) {
                if (!isInstantPay)
                    shipTo += WordUtils.capitalize(address.addressType) + ", ";
            }
            // Without a last name only the first name is used, so no trailing space is added.
            if (AppUtils2.isNotEmpty(address.lastName))
                shipTo += address.firstName + " " + address.lastName;
            else
                shipTo += address.firstName;
            if (isInstantPay) {
                holder.tvShipTo.setText(Html.fromHtml("<b>" + shipTo + "</b>" + " (" + address.phone + ")"));
            } else {
                holder.tvShipTo.setText(Html.fromHtml("<b>" + shipTo + "</b>"));
            }

            String addressStr;
            // State codes map to display names by position: the index found in
            // AppConfig.stateCodes is looked up in AppConfig.stateNames, so both lists must stay
            // aligned. An unknown state is printed as stored. address2 is included only when
            // non-empty, giving 'line1, line2, city, state, zip' or 'line1, city, state, zip'.
            if (AppConfig.stateCodes.indexOf(address.state) >= 0) {
                if (AppUtils2.isNotEmpty(address.address2))
                    addressStr = address.address1 + ", " + address.address2 + ", " + address.city + ", " + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(address.state)) + ", " + address.zipcode;
                else
                    addressStr = address.address1 + ", " + address.city + ", " + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(address.state)) + ", " + address.zipcode;
            } else {
                if (AppUtils2.isNotEmpty(address.address2))
                    addressStr = address.address1 + ", " + address.address2 + ", " + address.city + ", " + address.state + ", " + address.zipcode;
                else
                    addressStr = address.address1 + ", " + address.city + ", " + address.state + ", " + address.zipcode;

            }
            holder.tvAddress.setText(addressStr);
            String userName;

            // The plain name, without prefix or type, is saved under 'user_name_on_thank_you' each
            // time the header binds with an address.
            if (AppUtils2.isNotEmpty(address.lastName))
                userName = address.firstName + " " + address.lastName;
            else
                userName = address.firstName;
            PrefsHelper.putString(activity, "user_name_on_thank_you", userName);
        }
    }

    /**
     * Returns the live list held by the adapter, not a copy, so changes made by callers show on
     * the next rebind.
     */
    public List<CartProductBean> getCartProductList() {
        return mCartItemList;
    }

    /**
     * Inflates the layout for the requested type. An unknown type or an inflation failure is
     * logged and null is returned, which the RecyclerView does not accept, so the layouts and the
     * type constants must stay in step.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_footer, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_cardview, parent, false);
                return new CartItemViewHolder(view);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.logException("CartAdapter onCreateViewHolder View Type = " + viewType);
        }
        return null;
    }

    /**
     * Maps positions to types. In instant pay, position 0 is always the header; otherwise the
     * header exists only when isMarketPlacePromotion is true. Example with three products and a
     * header: count 5, position 0 is the header, 1 to 3 are products, 4 is the footer. Without a
     * header: count 4, positions 0 to 2 are products, 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (isInstantPay) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (isPositionFooter(position)) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            if (isMarketPlacePromotion() && position == 0) {
                return TYPE_HEADER;
            } else if (isPositionFooter(position)) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * The footer sits one past the products, shifted by one more when a header row exists. This
     * mirrors the +2 and +1 in getItemCount and must change with it.
     */
    private boolean isPositionFooter(int position) {
        if (isMarketPlacePromotion()) {
            return position == mCartItemList.size() + 1;
        }
        return position == mCartItemList.size();
    }

    /**
     * Despite its name, this decides whether the header row exists. A communication URL, a visible
     * promotion, quick pay, instant pay or a logged-in user each add it. getItemCount,
     * getItemViewType, isPositionFooter and the product index mapping all call it, so it must give
     * the same answer across one layout pass.
     */
    private boolean isMarketPlacePromotion() {
        if (AppUtils2.isNotEmpty(cartCommUrl) || isShowMarketPlacePromotion() || isQuickPay || isInstantPay || isLogin) {
            return true;
        }
        return false;
    }

    /**
     * True only in normal checkout when the cart carries at least one marketplace or category
     * promotion; for example, 2 marketplace and 0 category promotions give size 2 and true. Quick
     * and instant pay return false even with promotions.
     */
    private boolean isShowMarketPlacePromotion() {
        if (!isQuickPay && !isInstantPay) {
            int size = 0;
            if (mCart != null) {
                if (mCart.marketPlacePromotion != null) {
                    size = mCart.marketPlacePromotion.size();
                }
                if (mCart.categoryPromotion != null) {
                    size += mCart.categoryPromotion.size();
                }
            }
            if (size > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates one promotion line into the given container. Every 'Rs' is replaced with the
     * rupee_symbol string (case-sensitive, also inside longer words) before setTextViewHTML parses
     * the HTML and reroutes its links.
     */
    private void addPromotionView(LinearLayout linearLayout, String msg) {
        View promotion = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.item_promotion, linearLayout, false);
        TextView tvPromotion = promotion.findViewById(R.id.tv_promotion);
        setTextViewHTML(tvPromotion, msg.replaceAll("Rs", activity.getString(R.string.rupee_symbol)));
        linearLayout.addView(promotion);
    }

    /**
     * Rebuilds the promotion list from scratch: it removes old children, resets promotionSize,
     * then adds cart messages, marketplace promotions and category promotions in that order.
     * Example: one cart message, two marketplace and no category promotions give three lines,
     * promotionSize 3, and promotionMsg set to the second marketplace message. With a null cart
     * nothing is cleared or counted.
     */
    private void createPromotionMsg(LinearLayout linearLayout) {
        if (mCart != null) {
            linearLayout.removeAllViews();
            promotionSize = 0;
            if (mCart.cartMessages != null && mCart.cartMessages.size() > 0) {
                for (CartMessage cartMsg : mCart.cartMessages) {
                    promotionSize++;
                    addPromotionView(linearLayout, cartMsg.message);
                    promotionMsg = cartMsg.message;
                }
            }
            if (mCart.marketPlacePromotion != null && mCart.marketPlacePromotion.size() > 0) {
                for (Promotion promotion : mCart.marketPlacePromotion) {
                    promotionSize++;
                    addPromotionView(linearLayout, promotion.message);
                    promotionMsg = promotion.message;
                }
            }
            if (mCart.categoryPromotion != null && mCart.categoryPromotion.size() > 0) {
                for (Promotion promotion : mCart.categoryPromotion) {
                    promotionSize++;
                    addPromotionView(linearLayout, promotion.message);
                    promotionMsg = promotion.message;
                }
            }
        }
    }

    /**
     * Products plus a footer, plus a header when isMarketPlacePromotion is true. Before setCart
     * supplies a list the count is 0. An empty list still gives the footer, and for a logged-in
     * user also the header (count 2).
     */
    @Override
    public int getItemCount() {
        if (mCartItemList != null) {
            if (isMarketPlacePromotion()) {
                return mCartItemList.size() + 2;
            } else {
                return mCartItemList.size() + 1;
            }
        }
        return 0;
    }

    /**
     * Binds by holder class rather than by the position's type. The header and product bodies read
     * mCart without a null check, which holds once setCart has run, since mCartItemList and mCart
     * are set together. Every bind with a cart ends with updateGrandTotal on the last known
     * footer.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            try {
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // The whole header bind runs inside one try, so an exception at any step is logged
                // and the steps after it are skipped for that bind.
                CommonUtils.doAfterHappyHoursData(activity, headerHolder.rlHappyHour, mCart.startTime, mCart.endTime, mCart.cbValue, mCart.cbTypeName, mCart.showTimer);

                // Quick and instant pay show the shipping address instead of the promotion list;
                // normal checkout hides the address and rebuilds the promotions.
                if (isQuickPay || isInstantPay) {
                    headerHolder.llShippingLocation.setVisibility(View.VISIBLE);
                    setAddressData(headerHolder);
                } else {
                    headerHolder.llShippingLocation.setVisibility(View.GONE);
                    createPromotionMsg(headerHolder.llPromotion);
                    // With two or more promotion lines the header becomes a collapsible title, for
                    // example '3 Offers Applicable For This Order', with an arrow that toggles the
                    // list. With zero or one line the list is emptied and hidden, and promotionMsg
                    // is shown directly as HTML with links. With no message at all,
                    // setTextViewHTML leaves the title unchanged.
                    if (headerHolder.llPromotion.getChildCount() > 1) {
                        headerHolder.message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Toggles the list and flips the arrow. The arrow is also
                                // re-derived from the list's visibility on each bind below, so a
                                // rebind keeps the user's choice.
                                if (headerHolder.llPromotion.getChildCount() > 0) {
                                    if (headerHolder.llPromotion.getVisibility() == View.VISIBLE) {
                                        headerHolder.llPromotion.setVisibility(View.GONE);
                                        headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                                    } else {
                                        headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                                        headerHolder.llPromotion.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        headerHolder.message.setText(promotionSize + " Offers Applicable For This Order");
                        headerHolder.message.setTextColor(0xFF66CC00);
                        if (headerHolder.llPromotion.getVisibility() == View.VISIBLE) {
                            headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                        } else {
                            headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                        }
                    } else {
                        headerHolder.message.setTextColor(0xFF808080);
                        headerHolder.llPromotion.removeAllViews();
                        headerHolder.llPromotion.setVisibility(View.GONE);
                        setTextViewHTML(headerHolder.message, promotionMsg);
                        headerHolder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

                // The VIP gold upsell shows only when all of these hold: outside instant pay, the
                // feature preference is on, the cart has no VIP gold product by both its flag and
                // CartUtils.isVipGoldInCart, and setVipGoldInfo supplied a bean.
                if (!isInstantPay && vipGoldEnabled && !mCart.hasVipGoldProduct && !CartUtils.isVipGoldInCart(mCart) && AppUtils2.isNotEmpty(productInfoBean)) {
                    try {
                        headerHolder.rlUpgradeVipGold.setVisibility(View.VISIBLE);
                        // shortDescription is read as 'info|tooltip': for 'Save more|How it works'
                        // the card shows 'Save more' and the info icon's tooltip shows 'How it
                        // works'. Errors while filling the card are logged, and the card stays
                        // visible with whatever was filled.
                        final String[] arr = productInfoBean.shortDescription.split("\\|");
                        headerHolder.tvVipGoldInfo.setText("" + arr[0]);
                        headerHolder.tvVipGoldPrice.setText(activity.getString(R.string.rupee_symbol) + productInfoBean.pricesList.get(0).price);
                        headerHolder.tvVipGoldMrp.setText(activity.getString(R.string.rupee_symbol) + productInfoBean.listPrice);
                        // OR-ing the strike-through flag keeps the TextView's other paint flags.
                        headerHolder.tvVipGoldMrp.setPaintFlags(headerHolder.tvVipGoldMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        headerHolder.ivVipGoldInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TooltipHelper.showVipClubTooltip(activity, headerHolder.ivVipGoldInfo, "", arr[1]);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else {
                    // When the upsell is hidden, llCodEnable shows only if the cart holds a VIP
                    // gold product and it is the only line. When the upsell shows, llCodEnable is
                    // not touched.
                    headerHolder.rlUpgradeVipGold.setVisibility(View.GONE);
                    if (mCart.hasVipGoldProduct && mCartItemList.size() == 1) {
                        headerHolder.llCodEnable.setVisibility(View.VISIBLE);
                    } else headerHolder.llCodEnable.setVisibility(View.GONE);
                }
                // The URL is reloaded on each header bind. A load error hides the WebView through
                // the client set in HeaderViewHolder.
                if (AppUtils2.isNotEmpty(cartCommUrl)) {
                    headerHolder.wvCommunicationMsg.setVisibility(View.VISIBLE);
                    headerHolder.wvCommunicationMsg.loadUrl(cartCommUrl);
                } else {
                    headerHolder.wvCommunicationMsg.setVisibility(View.GONE);
                }
                // Resets the switch when the cart has no VIP gold product. Its listener acts only
                // on a checked state, so unchecking here sends no request.
                if (!mCart.hasVipGoldProduct)
                    headerHolder.switchVipGold.setChecked(false);

                // The promotions block appears only when isShowMarketPlacePromotion is true, which
                // rules out quick and instant pay.
                if (isShowMarketPlacePromotion()) {
                    headerHolder.llPromotionComm.setVisibility(View.VISIBLE);
                } else {
                    headerHolder.llPromotionComm.setVisibility(View.GONE);
                }

                // Logged-in users see the CB card. showCbInfo fills its detail text first, then
                // setCluesBucks sets the redeem button and may hide the card again.
                if (isLogin) {
                    headerHolder.cvCluesBucks.setVisibility(View.VISIBLE);
                    showCbInfo(headerHolder.tvMsgCbInfo);
                    setCluesBucks(headerHolder.tvRedeem, headerHolder.tvCb, headerHolder.ivCbInfo, headerHolder.cvCluesBucks);
                } else {
                    headerHolder.cvCluesBucks.setVisibility(View.GONE);
                }

                // Applied-coupon chips in quick and instant pay. The title counts the codes in
                // appliedCoupon.cart: 1 gives '1 Offer Applied' ('1 Coupon/Offer Applied' in
                // instant pay), and 2 gives '2 Offers Applied' or '2 Coupons/Offers Applied'.
                if (isQuickPay || isInstantPay) {
                    AppliedCoupon appliedCoupon = mCart.appliedCoupon;
                    headerHolder.llCoupon.removeAllViews();
                    if (appliedCoupon != null && appliedCoupon.cart != null && appliedCoupon.cart.size() > 0) {
                        if (appliedCoupon.cart.size() == 1) {
                            if (isInstantPay)
                                headerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Coupon/Offer Applied");
                            else
                                headerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Offer Applied");
                        } else {
                            if (isInstantPay)
                                headerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Coupons/Offers Applied");
                            else
                                headerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Offers Applied");
                        }
                        // The right arrow appears exactly when the title click below opens
                        // CouponActivity, since both test instant pay or
                        // CartUtils.isMoreCouponAllowCheckout.
                        if (isInstantPay || CartUtils.isMoreCouponAllowCheckout(activity, mCart))
                            headerHolder.tvCouponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, R.drawable.ic_category_rightarrow_gray, 0);
                        else
                            headerHolder.tvCouponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, 0, 0);
                        // One chip per code. Removing a chip deletes that code from the cart's own
                        // appliedCoupon list and calls removePromotions, which re-fetches the cart
                        // with the shortened list. The chip views are rebuilt on the next bind.
                        for (final String coupon : appliedCoupon.cart) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.layout_coupon, null);
                            TextView tvCoupon = view.findViewById(R.id.tv_coupon);
                            View tvRemove = view.findViewById(R.id.tv_remove);
                            tvRemove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appliedCoupon.cart.remove(coupon);
                                    removePromotions();
                                }
                            });
                            tvCoupon.setText(coupon);
                            headerHolder.llCoupon.addView(view);
                        }

                    } else {
                        // Without applied coupons, the title shows the applicable offer count from
                        // getOfferCount; two applicable promotions plus three bank offers in
                        // instant pay give '5 Coupons/Offers Applicable'. A non-empty bank offer
                        // list picks the 'Coupons/Offers' wording even in quick pay, where the
                        // offers are not counted. A count of 0 falls back to the apply_coupon
                        // text.
                        int offerCount = getOfferCount();
                        if (offerCount > 0) {
                            if (offerCount == 1) {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    headerHolder.tvCouponTitle.setText(offerCount + " Coupons/Offers Applicable");
                                } else
                                    headerHolder.tvCouponTitle.setText(offerCount + " Offer Applicable For This Order");
                            } else {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    headerHolder.tvCouponTitle.setText(offerCount + " Coupons/Offers Applicable");
                                } else
                                    headerHolder.tvCouponTitle.setText(offerCount + " Offers Applicable For This Order");
                            }
                        } else {
                            headerHolder.tvCouponTitle.setText(activity.getString(R.string.apply_coupon));
                        }
                    }
                    // Opens CouponActivity with request code 103, sending the bank offers, the
                    // cart, the address and the instant-pay flag; the result goes to the host
                    // activity. mCart is read at click time, so a cart replaced after binding is
                    // the one sent.
                    headerHolder.tvCouponTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCart != null && (isInstantPay || CartUtils.isMoreCouponAllowCheckout(activity, mCart))) {
                                Intent intent = new Intent(activity, CouponActivity.class);
                                intent.putParcelableArrayListExtra("bank_offer", bankOffers);
                                intent.putExtra("cart_bean", mCart);
                                intent.putExtra("extra_address", address);
                                intent.putExtra("is_instant_payment", isInstantPay);
                                activity.startActivityForResult(intent, 103);
                            }
                        }
                    });
                } else {
                    // Normal checkout has no coupon block in the header.
                    headerHolder.llCoupons.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else if (holder instanceof FooterViewHolder) {
            // Remembered so that later binds of other rows can refresh the totals through
            // updateGrandTotal.
            footerHolder = (FooterViewHolder) holder;
            if (mCart != null) {
                // Outside instant pay the footer shows the discount breakdown, with like discounts
                // split out of totalDiscount. A total of 300 with a like discount of 50 shows '- '
                // plus the symbol and 250 on the discount line, and 50 on the like line. A
                // non-positive remainder hides the discount line.
                if (!isInstantPay) {
                    if ((mCart.totalDiscount - mCart.totalLikeDiscount) <= 0) {
                        footerHolder.llTotalDiscount.setVisibility(View.GONE);
                    } else {
                        footerHolder.llTotalDiscount.setVisibility(View.VISIBLE);
                        footerHolder.tvTotalDiscount.setText("- " + activity.getString(R.string.rupee_symbol) + (mCart.totalDiscount - mCart.totalLikeDiscount));
                    }

                    if (mCart.totalLikeDiscount > 0) {
                        footerHolder.tvTotalLikeDiscount.setText("- " + activity.getString(R.string.rupee_symbol) + mCart.totalLikeDiscount);
                        footerHolder.llTotalLikeDiscount.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.llTotalLikeDiscount.setVisibility(View.GONE);
                    }

                    // Zero shipping reads 'Free'. A shipping discount line appears for any
                    // non-zero shippingDiscount, including a negative one.
                    if (mCart.totalShipping == 0)
                        footerHolder.tvTotalShipping.setText("Free");
                    else
                        footerHolder.tvTotalShipping.setText(activity.getString(R.string.rupee_symbol) + mCart.totalShipping);
                    if (mCart.shippingDiscount == 0) {
                        footerHolder.llShippingDiscount.setVisibility(View.GONE);
                    } else {
                        footerHolder.llShippingDiscount.setVisibility(View.VISIBLE);
                        footerHolder.tvShippingDiscount.setText("- " + activity.getString(R.string.rupee_symbol) + mCart.shippingDiscount);
                    }
                    // The order value line shows subTotal; the grand total is written later by
                    // updateGrandTotal.
                    footerHolder.tvTotalOrder.setText(activity.getString(R.string.rupee_symbol) + mCart.subTotal);

                    // The applied CB and CB+ lines show only while llTotalCb is GONE. This adapter
                    // hides the footer's llTotalCb only in the instant-pay branch below, so in
                    // other modes the layout's initial visibility decides.
                    if (mCart.totalAppliedCB > 0 && footerHolder.llTotalCb.getVisibility() == View.GONE) {
                        footerHolder.tvAppliedCb.setText("- " + activity.getString(R.string.rupee_symbol) + mCart.totalAppliedCB);
                        footerHolder.llAppliedCb.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.llAppliedCb.setVisibility(View.GONE);
                    }
                    if (mCart.appliedCbPlus > 0 && footerHolder.llTotalCb.getVisibility() == View.GONE) {
                        footerHolder.tvAppliedCbPlus.setText("- " + activity.getString(R.string.rupee_symbol) + mCart.appliedCbPlus);
                        footerHolder.tvAppliedCbPlusTitle.setText(Html.fromHtml("Total CluesBucks+ used"));
                        footerHolder.llAppliedCbPlus.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.llAppliedCbPlus.setVisibility(View.GONE);
                    }
                } else {
                    // Instant pay hides the whole breakdown, and with it the legal text, the grand
                    // total row and both shadow lines.
                    footerHolder.llTotalCb.setVisibility(View.GONE);
                    footerHolder.llShippingCharges.setVisibility(View.GONE);
                    footerHolder.llTotalDiscount.setVisibility(View.GONE);
                    footerHolder.llTotalOrderValue.setVisibility(View.GONE);
                    footerHolder.llShippingDiscount.setVisibility(View.GONE);
                    footerHolder.llTotalLikeDiscount.setVisibility(View.GONE);
                    if (isInstantPay) {
                        footerHolder.tvLegalMsg.setVisibility(View.GONE);
                        footerHolder.llGrandTotal.setVisibility(View.GONE);
                        footerHolder.lineDown.setVisibility(View.GONE);
                        footerHolder.lineUp.setVisibility(View.GONE);
                    }
                }

                // Same coupon title, chips and CouponActivity launch as in the header, bound into
                // the footer's own views. In quick and instant pay the header also exists, so both
                // places show them.
                if (isQuickPay || isInstantPay) {
                    AppliedCoupon appliedCoupon = mCart.appliedCoupon;
                    footerHolder.llCoupon.removeAllViews();
                    if (appliedCoupon != null && appliedCoupon.cart != null && appliedCoupon.cart.size() > 0) {
                        if (appliedCoupon.cart.size() == 1) {
                            if (isInstantPay)
                                footerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Coupon/Offer Applied");
                            else
                                footerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Offer Applied");
                        } else {
                            if (isInstantPay)
                                footerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Coupons/Offers Applied");
                            else
                                footerHolder.tvCouponTitle.setText(appliedCoupon.cart.size() + " Offers Applied");
                        }
                        if (isInstantPay || CartUtils.isMoreCouponAllowCheckout(activity, mCart))
                            footerHolder.tvCouponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, R.drawable.ic_category_rightarrow_gray, 0);
                        else
                            footerHolder.tvCouponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, 0, 0);
                        for (final String coupon : appliedCoupon.cart) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.layout_coupon, null);
                            TextView tvCoupon = view.findViewById(R.id.tv_coupon);
                            View tvRemove = view.findViewById(R.id.tv_remove);
                            tvRemove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appliedCoupon.cart.remove(coupon);
                                    removePromotions();
                                }
                            });
                            tvCoupon.setText(coupon);
                            footerHolder.llCoupon.addView(view);
                        }

                    } else {
                        int offerCount = getOfferCount();
                        if (offerCount > 0) {
                            if (offerCount == 1) {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    footerHolder.tvCouponTitle.setText(offerCount + " Coupons/Offers Applicable");
                                } else
                                    footerHolder.tvCouponTitle.setText(offerCount + " Offer Applicable For This Order");
                            } else {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    footerHolder.tvCouponTitle.setText(offerCount + " Coupons/Offers Applicable");
                                } else
                                    footerHolder.tvCouponTitle.setText(offerCount + " Offers Applicable For This Order");
                            }
                        } else {
                            footerHolder.tvCouponTitle.setText(activity.getString(R.string.apply_coupon));
                        }
                    }
                    footerHolder.tvCouponTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCart != null && (isInstantPay || CartUtils.isMoreCouponAllowCheckout(activity, mCart))) {
                                Intent intent = new Intent(activity, CouponActivity.class);
                                intent.putParcelableArrayListExtra("bank_offer", bankOffers);
                                intent.putExtra("cart_bean", mCart);
                                intent.putExtra("extra_address", address);
                                intent.putExtra("is_instant_payment", isInstantPay);
                                activity.startActivityForResult(intent, 103);
                            }
                        }
                    });
                } else {
                    footerHolder.llCoupons.setVisibility(View.GONE);
                }
                // The footer CB card is hidden on every footer bind; the header card carries the
                // redeem button. Instant pay keeps only a bottom padding of 10 dp on the coupon
                // block.
                final int padding = AppUtils2.dpToPxTyped(activity, 10);
                footerHolder.cvCluesBucks.setVisibility(View.GONE);
                if (isInstantPay)
                    footerHolder.llCoupons.setPadding(0, 0, 0, padding);
                else
                    footerHolder.llCoupons.setPadding(0, padding, 0, padding);
                // Totals are written here and again at the end of onBindViewHolder with the same
                // holder.
                updateGrandTotal(footerHolder, mCart);
            }
        } else if (holder instanceof CartItemViewHolder) {
            final CartItemViewHolder itemHolder = (CartItemViewHolder) holder;
            // Products start at position 1 whenever a header exists. In instant pay
            // isMarketPlacePromotion is always true, so both lines give position - 1; for example,
            // position 1 maps to product 0.
            int index = isMarketPlacePromotion() && !isInstantPay ? position - 1 : position;
            if (isInstantPay) index = position - 1;
            final CartProductBean cartProduct = mCartItemList.get(index);

            try {
                // Loads only the first icon image, and the loading icon is shown both while
                // loading and on error. A failure building the request is logged, and the row
                // binds without an image.
                if (cartProduct != null && cartProduct.iconImageList != null && cartProduct.iconImageList.size() > 0) {
                    ImageBean bean = cartProduct.iconImageList.get(0);
                    imageLoader.get(bean.iconImagePath, ImageLoader.getImageListener(itemHolder.cartItemImage, R.drawable.loading_icon, R.drawable.loading_icon));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // The activity must be a VeldaniaBaseActivity: the current fragment is popped before
            // the product page opens.
            itemHolder.cartItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cartProduct == null)
                        return;
                    ((VeldaniaBaseActivity) activity).popFragment();
                    AppUtils2.openProductDetail(activity, cartProduct.product_id, cartProduct.name, "", "Cart");
                }
            });

            itemHolder.cartItemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cartProduct == null)
                        return;
                    ((VeldaniaBaseActivity) activity).popFragment();
                    AppUtils2.openProductDetail(activity, cartProduct.product_id, cartProduct.name, "", "Cart");
                }
            });

            // The name is lowercased first, so WordUtils.capitalize always works from a lowercase
            // string.
            itemHolder.cartItemName.setText(WordUtils.capitalize(cartProduct.name.toLowerCase()));
            // Hidden at the start of each bind; handleVariantInfo shows it again for variant
            // products that have a bulk tier hint.
            itemHolder.tvBulkDiscountMsg.setVisibility(View.GONE);
            try {
                // Variant rows are built only outside instant pay. An exception there is logged,
                // and the rest of the row still binds.
                if (!isInstantPay) {
                    handleVariantInfo(itemHolder, index, cartProduct);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Instant pay hides the quantity control and splits mCart.total between wallet and
            // payable. A total of 500 with a balance of 200 shows 200 used and 300 payable; a
            // balance of 800 shows 500 used and 0 payable. Without a balance (-1) the wallet lines
            // are hidden.
            if (isInstantPay) {
                itemHolder.rlQuantity.setVisibility(View.GONE);
                if (walletBalance > -1) {
                    int total, payAble;
                    if (walletBalance >= mCart.total) {
                        total = mCart.total;
                        payAble = 0;
                    } else {
                        total = walletBalance;
                        payAble = mCart.total - walletBalance;
                    }
                    itemHolder.walletBal.setVisibility(View.VISIBLE);
                    itemHolder.tvWalletBal.setText("-" + activity.getString(R.string.rupee_symbol) + total);
                    itemHolder.tvTotalPayable.setText(activity.getString(R.string.rupee_symbol) + payAble);
                } else
                    itemHolder.walletBal.setVisibility(View.GONE);
            }
            // setMessages may set isCollapsed for unserviceable products in quick pay, so it must
            // run before the isCollapsed check further down.
            setMessages(cartProduct, itemHolder);

            // The list index, not the adapter position, is stored on the quantity views. The focus
            // listener in CartItemViewHolder and the plus and minus clicks read it back.
            itemHolder.cartItemQty.setTag(index);
            itemHolder.cartItemQtyMinus.setTag(index);
            itemHolder.cartItemQtyPlus.setTag(index);

            itemHolder.cartItemQty.setText("" + cartProduct.quantity);

            // Minus click. (qty - step) % step == 0 holds exactly when qty is a multiple of
            // qty_step, so the quantity drops by one step only from a multiple: 6 with step 2
            // becomes 4, while 5 with step 2 stays 5. qty_step is parsed on each click with
            // Integer.valueOf.
            itemHolder.cartItemQtyMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartProduct == null)
                        return;
                    int index = (Integer) v.getTag();
                    int qty = cartProduct.quantity;
                    if ((qty - Integer.valueOf(cartProduct.qty_step)) % Integer.valueOf(cartProduct.qty_step) == 0)
                        qty = qty - Integer.valueOf(cartProduct.qty_step);

                    // Reaching min_qty or zero opens the remove dialog instead of an update, with
                    // the address id and zipcode copied into mCart first. Without an address this
                    // check is skipped, and the new quantity is sent as an update.
                    if (address != null && (cartProduct.quantity == cartProduct.min_qty || qty == 0)) {
                        ArrayList<CartProductBean> cartProductList = new ArrayList<CartProductBean>();
                        cartProductList.add(cartProduct);
                        mCart.userProfileId = address.id;
                        mCart.pincode = address.zipcode;
                        CartUtils.showRemoveDialog(activity, mCart, cartProductList, "", false);
                    } else {
                        // Shows the new quantity, swaps the field for a spinner and disables both
                        // buttons. isQtyUpdating on the bean keeps this state if the row is
                        // rebound before the response arrives.
                        itemHolder.cartItemQty.setText(qty + "");
                        itemHolder.cartItemQty.setVisibility(View.INVISIBLE);
                        itemHolder.progress_bar.setVisibility(View.VISIBLE);
                        itemHolder.cartItemQtyPlus.setEnabled(false);
                        itemHolder.cartItemQtyMinus.setEnabled(false);
                        CartProductBean updatedBean = new CartProductBean();
                        updatedBean.quantity = qty;
                        updatedBean.product_id = cartProduct.product_id;
                        updatedBean.item_id = cartProduct.item_id;
                        updatedBean.selectedOptionsId = cartProduct.selectedOptionsId;
                        cartProduct.isQtyUpdating = true;

                        // Sends only the changed fields (quantity plus the product, item and
                        // selected options ids) with the row index; the result reaches
                        // getCartListener. isQtyUpdating is not reset in this adapter, so the
                        // spinner clears only when the row binds a bean whose flag is false, such
                        // as one from a newly set cart.
                        CartUtils.addToCart(activity, getCartListener, updatedBean, mCart, false, index, false, 1, "", "");
                    }
                }
            });
            // Plus click. The step rule mirrors minus: 4 with step 2 becomes 6, and 5 with step 2
            // stays 5. The purchase cap is checked before stock: with maxPurchaseQty 10, a step to
            // 12 sets the bean's quantity to 10 and shows a toast, and a step above stock clamps
            // to stock the same way. Neither path sends a request or rebinds.
            itemHolder.cartItemQtyPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartProduct == null)
                        return;
                    int index = (Integer) v.getTag();
                    int qty = cartProduct.quantity;
                    int amount = cartProduct.amount;

                    if ((qty + Integer.valueOf(cartProduct.qty_step)) % Integer.valueOf(cartProduct.qty_step) == 0)
                        qty = qty + Integer.valueOf(cartProduct.qty_step);

                    if (qty > mCart.maxPurchaseQty) {
                        cartProduct.quantity = mCart.maxPurchaseQty;
                        Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                    } else if (qty > amount) {
                        cartProduct.quantity = amount;
                        Toast.makeText(activity, "Only " + cartProduct.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                    } else {
                        itemHolder.cartItemQty.setText("" + cartProduct.quantity);
                        itemHolder.cartItemQty.setVisibility(View.INVISIBLE);
                        itemHolder.progress_bar.setVisibility(View.VISIBLE);
                        itemHolder.cartItemQtyPlus.setEnabled(false);
                        itemHolder.cartItemQtyMinus.setEnabled(false);
                        CartProductBean updatedBean = new CartProductBean();
                        updatedBean.quantity = qty;
                        updatedBean.product_id = cartProduct.product_id;
                        updatedBean.item_id = cartProduct.item_id;
                        cartProduct.isQtyUpdating = true;
                        updatedBean.selectedOptionsId = cartProduct.selectedOptionsId;
                        CartUtils.addToCart(activity, getCartListener, updatedBean, mCart, false, index, false, 1, "", "");
                    }
                }
            });

            itemHolder.cartItempPriceCrossQty.setText("Deal Price");
            int priceDiffAmount = cartProduct.productPrePriceTotalDiscount;
            // The price label is fixed. priceAmount starts as sellingPrice times quantity, e.g.
            // 200 x 3 = 600. When previousThirdPrice is non-empty, the pre-price discount is taken
            // off (600 - 60 = 540) and a positive seller discount is added back (540 + 30 = 570).
            int priceAmount = cartProduct.sellingPrice * cartProduct.quantity;
            if (AppUtils2.isNotEmpty(cartProduct.previousThirdPrice))
                priceAmount = priceAmount - priceDiffAmount;
            if (AppUtils2.isNotEmpty(cartProduct.previousThirdPrice) && cartProduct.sellerDiscountAmount > 0)
                priceAmount = priceAmount + cartProduct.sellerDiscountAmount;

            // The per-unit fee appears in the label only when shipping is charged and more than
            // one unit is ordered, e.g. 'Shipping Fee: ' plus the symbol and '40 x 3'.
            if (cartProduct.shippingAmount == 0) {
                itemHolder.cartItemShippingText.setText("Shipping Fee");
            } else {
                if (cartProduct.quantity == 1) {
                    itemHolder.cartItemShippingText.setText("Shipping Fee");
                } else
                    itemHolder.cartItemShippingText.setText("Shipping Fee: " + activity.getString(R.string.rupee_symbol) + cartProduct.shippingAmount + " x " + cartProduct.quantity);
            }

            // The VIP club line shows outside instant pay when the product earns a COD reward.
            // isPartial picks the CB+ wording over CB, and the info icon shows vipClubDiscountMsg
            // as a tooltip.
            if (cartProduct.vipClubDiscountCod > 0 && !isInstantPay) {
                itemHolder.llVipClub.setVisibility(View.VISIBLE);
                if (cartProduct.isPartial)
                    itemHolder.tvVipClub.setText(Html.fromHtml("<b><font color ='#212121'>" + cartProduct.vipClubDiscountCod + " CluesBucks+</font></b> extra on delivery"));
                else
                    itemHolder.tvVipClub.setText(Html.fromHtml("<b><font color ='#212121'>" + cartProduct.vipClubDiscountCod + " CluesBucks</font></b> extra on delivery"));
                itemHolder.ivVipClubInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TooltipHelper.showVipClubTooltip(activity, view, null, cartProduct.vipClubDiscountMsg);
                    }
                });

                // A lite discount hides the club icon; below, the icon and background are still
                // styled as gold or club from the cart content.
                if (cartProduct.vipClubDiscountLite) {
                    itemHolder.ivVipClub.setVisibility(View.GONE);
                }

                if (CartUtils.isVipGoldInCart(mCart)) {
                    itemHolder.ivVipClub.setImageResource(R.drawable.vip_gold);
                    itemHolder.llVipClub.setBackgroundColor(activity.getResources().getColor(R.color.bg_gold));
                } else {
                    itemHolder.ivVipClub.setImageResource(R.drawable.vip_club);
                    itemHolder.llVipClub.setBackgroundColor(activity.getResources().getColor(R.color.bg_club));
                }
            } else {
                itemHolder.tvVipClub.setText("");
                itemHolder.llVipClub.setVisibility(View.GONE);
            }

            // The expiry text is cleared when absent, so a recycled row does not keep a date from
            // another product.
            if (AppUtils2.isNotEmpty(cartProduct.sellerDiscountValidTill)) {
                itemHolder.tvSellerDiscountValidTill.setText("Expires on " + cartProduct.sellerDiscountValidTill);
            } else
                itemHolder.tvSellerDiscountValidTill.setText("");
            if (cartProduct.sellerDiscountAmount > 0) {
                itemHolder.llSellerDiscount.setVisibility(View.VISIBLE);
                itemHolder.tvSellerDiscount.setText("Extra Discount " + activity.getString(R.string.rupee_symbol) + cartProduct.sellerDiscountAmount);
            } else {
                itemHolder.llSellerDiscount.setVisibility(View.GONE);
            }
            // Shipping for the row is the per-unit amount times quantity, e.g. 40 x 3 = 120. A
            // value of 0 shows as 'Free' in the breakdown.
            int shippingAmount = cartProduct.shippingAmount * cartProduct.quantity;

            // The bulk discount link shows when either bulk or marketplace price tiers exist. Its
            // dialog uses the bulk tiers when present and the marketplace ones otherwise.
            if (AppUtils2.isNotEmpty(cartProduct.bulkdiscount_info) || AppUtils2.isNotEmpty(cartProduct.marketplace_info)) {
                itemHolder.cartItemBulkDiscount.setVisibility(View.VISIBLE);
                itemHolder.rl_BulkDiscountInfo.setVisibility(View.VISIBLE);
                itemHolder.cartItemBulkDiscountMinQty.setText("Min Qty: " + cartProduct.min_qty);

                itemHolder.cartItemBulkDiscount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils2.isNotEmpty(cartProduct.bulkdiscount_info)) {
                            CartUtils.showBulkDiscount(activity, cartProduct.bulkdiscount_info.price_info);
                        } else {
                            CartUtils.showBulkDiscount(activity, cartProduct.marketplace_info.price_info);
                        }
                    }
                });

            } else {
                // Without tiers, the link, the minimum quantity and their container are hidden.
                itemHolder.cartItemBulkDiscount.setVisibility(View.GONE);
                itemHolder.cartItemBulkDiscountMinQty.setVisibility(View.GONE);
                itemHolder.rl_BulkDiscountInfo.setVisibility(View.GONE);
            }

            // Instant pay shows no delete button.
            if (isInstantPay) {
                itemHolder.cartItemDelete.setVisibility(View.GONE);
            } else {
                itemHolder.cartItemDelete.setVisibility(View.VISIBLE);
            }

            // The product travels on the view's tag and is read back in the click, which builds
            // the list of items for the remove dialog.
            itemHolder.cartItemDelete.setTag(cartProduct);
            itemHolder.cartItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<CartProductBean> cartProductList = new ArrayList<>();
                    CartProductBean cartProduct = (CartProductBean) view.getTag();
                    if (!AppUtils2.isNotEmpty(cartProduct)) {
                        return;
                    }
                    ArrayList<CartProductVariantBean> variantList = cartProduct.cartProductVariantList;
                    boolean isMinQty = false;
                    int size = 1;
                    // Products with variants get one copy of the bean per variant, each carrying
                    // that variant's itemId and selected options, so two variants give two beans.
                    // A lone variant bean counts only if its variantDetails is non-empty.
                    // Otherwise variantBean stays null, the next line throws, the catch prints it,
                    // and nothing is added for that entry.
                    if (AppUtils2.isNotEmpty(variantList) || AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean)) {
                        if (AppUtils2.isNotEmpty(variantList))
                            size = variantList.size();
                        for (int j = 0; j < size; j++) {
                            try {
                                CartProductVariantBean variantBean = null;
                                CartProductBean bean = new CartProductBean(cartProduct);
                                if (AppUtils2.isNotEmpty(variantList))
                                    variantBean = variantList.get(j);
                                else {
                                    if (AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean.variantDetails)) {
                                        variantBean = cartProduct.cartProductVariantBean;
                                    }
                                }
                                bean.item_id = variantBean.itemId;
                                try {
                                    bean.selectedOptions = variantBean.variantDetails.getSelectedOptions();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // isMinQty ends up reflecting only the last variant processed:
                                // true when its amount parses to 0.
                                isMinQty = NumberUtils.parseIntOrZero(variantBean.amount) == 0;
                                cartProductList.add(bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A plain product is removed as one copy of itself with its own item id.
                        CartProductBean bean = new CartProductBean(cartProduct);
                        bean.item_id = cartProduct.item_id;
                        cartProductList.add(bean);
                        if (cartProduct.amount == 0) isMinQty = true;
                    }
                    // The address is copied into the cart, when present, before the remove dialog
                    // receives it.
                    if (address != null) {
                        mCart.userProfileId = address.id;
                        mCart.pincode = address.zipcode;
                    }
                    if (isMinQty)
                        CartUtils.showRemoveDialog(activity, mCart, cartProductList, "", false);
                    else
                        CartUtils.showRemoveDialog(activity, mCart, cartProductList, "", false);
                }
            });

            // isCollapsed is set by setMessages for unserviceable products in quick pay and stays
            // on the bean across rebinds.
            if (cartProduct.isCollapsed) {
                itemHolder.rlVariantInfo.setVisibility(View.GONE);
            } else
                itemHolder.rlVariantInfo.setVisibility(View.VISIBLE);

            // Restores the in-flight state from isQtyUpdating. Holders are recycled, so the
            // spinner state set in a click would otherwise be lost or show up in another row.
            if (cartProduct.isQtyUpdating) {
                itemHolder.cartItemQty.setVisibility(View.INVISIBLE);
                itemHolder.progress_bar.setVisibility(View.VISIBLE);
                itemHolder.cartItemQtyPlus.setEnabled(false);
                itemHolder.cartItemQtyMinus.setEnabled(false);
            } else {
                itemHolder.cartItemQty.setVisibility(View.VISIBLE);
                itemHolder.progress_bar.setVisibility(View.GONE);
                itemHolder.cartItemQtyPlus.setEnabled(true);
                itemHolder.cartItemQtyMinus.setEnabled(true);
            }
            // This check overrides the earlier enable state for minus. Minus works only above
            // min_qty and not at 1, and is faded to alpha 0.2 otherwise; for min_qty 2 and
            // quantity 2 it is disabled even while no update is running.
            if (cartProduct.quantity > cartProduct.min_qty && cartProduct.quantity != 1) {
                itemHolder.cartItemQtyMinus.setEnabled(true);
                itemHolder.cartItemQtyMinus.setAlpha(1f);
            } else {
                itemHolder.cartItemQtyMinus.setEnabled(false);
                itemHolder.cartItemQtyMinus.setAlpha(0.2f);
            }
            // The like and wishlist discount lines show only for positive amounts, each with the
            // title sent by the server.
            if (cartProduct.likeDiscountValue > 0) {
                itemHolder.llTotalLike.setVisibility(View.VISIBLE);
                itemHolder.tvTotalLikeDiscount.setText("- " + activity.getString(R.string.rupee_symbol) + cartProduct.likeDiscountValue);
                itemHolder.tvTotalLikeTitle.setText(cartProduct.likeDiscountTitle);
            } else {
                itemHolder.llTotalLike.setVisibility(View.GONE);
            }

            if (cartProduct.wishlistDiscount > 0) {
                itemHolder.llWishlistDiscount.setVisibility(View.VISIBLE);
                itemHolder.tvWishlistDiscount.setText("- " + activity.getString(R.string.rupee_symbol) + cartProduct.wishlistDiscount);
                itemHolder.tvWishlistDiscountTitle.setText(cartProduct.wishlistDiscountTitle);
            } else {
                itemHolder.llWishlistDiscount.setVisibility(View.GONE);
            }

            // The breakdown container is shown on every bind; the holder's click toggles whether
            // its inner part is open.
            itemHolder.llPriceBreakup.setVisibility(View.VISIBLE);
            if (shippingAmount == 0)
                itemHolder.tvTotalShipping.setText(Html.fromHtml("<font color='#50C25F'>Free"));
            else
                itemHolder.tvTotalShipping.setText(activity.getString(R.string.rupee_symbol) + shippingAmount);

            // The COD fee line requires a positive fee and a paymentOptionId equal to '61',
            // compared ignoring case.
            if (mCart.codApplicableFee > 0 && "61".equalsIgnoreCase(mCart.paymentOptionId)) {
                itemHolder.llCodFee.setVisibility(View.VISIBLE);
                itemHolder.tvCodFee.setText(activity.getString(R.string.rupee_symbol) + mCart.codApplicableFee);
            } else
                itemHolder.llCodFee.setVisibility(View.GONE);

            // When previousThirdPrice parses to a positive number, priceAmount above has already
            // had the pre-price discount taken off, so it is zeroed here and not subtracted again
            // in total.
            if (NumberUtils.parseIntOrZero(cartProduct.previousThirdPrice) > 0) {
                priceDiffAmount = 0;
            }
            // A positive seller discount is taken out of the pre-price discount, e.g. 60 - 30 =
            // 30, because total subtracts the seller discount on its own.
            if (priceDiffAmount > 0 && cartProduct.sellerDiscountAmount > 0) {
                priceDiffAmount = priceDiffAmount - cartProduct.sellerDiscountAmount;
            }

            if (cartProduct.sellerDiscountAmount <= 0) {
                itemHolder.llTotalDiscount.setVisibility(View.GONE);
            } else {
                itemHolder.llTotalDiscount.setVisibility(View.VISIBLE);
                itemHolder.tvTotalDiscount.setText("-" + activity.getString(R.string.rupee_symbol) + cartProduct.sellerDiscountAmount);
            }
            if (cartProduct.cartProductDiscount <= 0) {
                itemHolder.llCouponDiscount.setVisibility(View.GONE);
            } else {
                itemHolder.llCouponDiscount.setVisibility(View.VISIBLE);
                itemHolder.tvCouponDiscount.setText("-" + activity.getString(R.string.rupee_symbol) + cartProduct.cartProductDiscount);
            }
            if (cartProduct.shippingDiscount == 0) {
                itemHolder.llShipping.setVisibility(View.GONE);
            } else {
                itemHolder.llShipping.setVisibility(View.VISIBLE);
                itemHolder.tvShipping.setText("- " + activity.getString(R.string.rupee_symbol) + cartProduct.shippingDiscount);
            }
            itemHolder.tvTotalOrder.setText(activity.getString(R.string.rupee_symbol) + priceAmount);

            // The cart-level CB and CB+ lines are filled here, but outside instant pay they are
            // hidden again at the end of the bind, so they show only in instant pay.
            if (mCart.appliedCbTY > 0) {
                itemHolder.tvCluesBucks.setText("- " + activity.getString(R.string.rupee_symbol) + mCart.appliedCbTY);
                itemHolder.llTotalCb.setVisibility(View.VISIBLE);
            } else {
                itemHolder.llTotalCb.setVisibility(View.GONE);
            }

            if (mCart.appliedCbPlusTY > 0) {
                itemHolder.tvCluesBucksPlusTitle.setText(Html.fromHtml("Total CluesBucks+ used"));
                itemHolder.tvCluesBucksPlus.setText("- " + activity.getString(R.string.rupee_symbol) + mCart.appliedCbPlusTY);
                itemHolder.llTotalCbPlus.setVisibility(View.VISIBLE);
            } else {
                itemHolder.llTotalCbPlus.setVisibility(View.GONE);
            }

            // Row total: price plus shipping, minus the adjusted pre-price, shipping, wishlist,
            // seller and coupon discounts. Example: 600 + 120 - 30 - 20 - 10 - 30 - 50 = 580.
            int total = priceAmount + shippingAmount - priceDiffAmount - cartProduct.shippingDiscount - cartProduct.wishlistDiscount - cartProduct.sellerDiscountAmount - cartProduct.cartProductDiscount;

            // Instant pay shows the whole cart total in the row instead of the row's own total.
            if (isInstantPay) {
                itemHolder.tvGrandTotal.setText(activity.getString(R.string.rupee_symbol) + mCart.total);
            } else {
                itemHolder.tvGrandTotal.setText(activity.getString(R.string.rupee_symbol) + total);
            }

            if (!isInstantPay) {
                itemHolder.tvGrandTotalTitle.setText(activity.getString(R.string.total));
                itemHolder.llTotalCbPlus.setVisibility(View.GONE);
                itemHolder.llTotalCb.setVisibility(View.GONE);
            }
        }
        // Refreshes the footer totals on every bind. Before the footer has been bound,
        // footerHolder is null and updateGrandTotal returns.
        if (mCart != null)
            updateGrandTotal(footerHolder, mCart);
    }

    /**
     * Sets the header CB card's text and its redeem or remove button; carts with cartProductGroup
     * 3 hide the card. With nothing redeemed (cbUsed 0) and a positive address balance, the text
     * offers appliedCb + appliedCbPlus: 100 + 50 shows 'Use' plus the symbol and '150 CB/CB+
     * balance'. A sum of 0 or less disables the button. With cbUsed non-zero, the button becomes
     * Remove and the text shows the used amount.
     */
    private void setCluesBucks(TextView tvRedeem, TextView tvCb, View ivCbInfo, View cvCluesBucks) {
        if (mCart.cartProductGroup != 3) {
            if (mCart.cbUsed == 0) {
                tvRedeem.setText(activity.getString(R.string.redeem));
                try {
                    if (address != null && NumberUtils.parseIntOrZero(address.cluesBucks) > 0) {
                        // A zero cart total only fades the button; the click handler also refuses
                        // to redeem in that case.
                        if (mCart.total == 0) {
                            tvRedeem.setAlpha(0.4f);
                        } else {
                            tvRedeem.setAlpha(1f);
                        }
                        if ((mCart.appliedCb + mCart.appliedCbPlus) <= 0) {
                            tvCb.setText(Html.fromHtml("No CluesBucks Redeemable"));
                            ivCbInfo.setVisibility(View.GONE);
                            tvRedeem.setAlpha(0.4f);
                            tvRedeem.setEnabled(false);
                            tvRedeem.setText(activity.getString(R.string.redeem));
                            tvRedeem.setTextColor(activity.getResources().getColor(R.color.white));
                            tvRedeem.setBackgroundResource(R.drawable.bg_btn_orange_rounded);
                        } else {
                            tvRedeem.setAlpha(1f);
                            tvRedeem.setEnabled(true);
                            ivCbInfo.setVisibility(View.VISIBLE);
                            tvCb.setText(Html.fromHtml("<font color='#212121'>Use <b>" + activity.getString(R.string.rupee_symbol) + (mCart.appliedCb + mCart.appliedCbPlus) + " CB/CB+</b> balance</font>"));
                            tvRedeem.setText(activity.getString(R.string.redeem));
                            tvRedeem.setTextColor(activity.getResources().getColor(R.color.white));
                            tvRedeem.setBackgroundResource(R.drawable.bg_btn_orange_rounded);
                        }
                    } else {
                        // With no address or no balance, the button is faded but not disabled
                        // here; the click's balance check then blocks redemption.
                        tvCb.setText(activity.getString(R.string.no_clues_bucks_available));
                        ivCbInfo.setVisibility(View.GONE);
                        tvRedeem.setAlpha(0.4f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                tvRedeem.setText(activity.getString(R.string.remove));
                tvRedeem.setTextColor(activity.getResources().getColor(R.color.orange_text_color));
                tvRedeem.setBackgroundResource(R.drawable.bg_btn_orange_border);
                tvCb.setText(Html.fromHtml("<b>Used <font color='#16a6b1'>" + activity.getString(R.string.rupee_symbol) + mCart.cbUsed + " CB/CB+</font> <font color='#777777'> balance</font></b>"));
            }

            // The click toggles redemption. cbUsed is written into mCart before redeemCB sends
            // mCart to the server: the full address balance when redeeming, or 0 when removing. A
            // null address throws inside the try, and the click does nothing.
            tvRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCart != null) {
                        if (mCart.cbUsed == 0) {
                            try {
                                if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0 && mCart.total > 0) {
                                    mCart.cbUsed = NumberUtils.parseIntOrZero(address.cluesBucks);
                                    redeemCB(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mCart.cbUsed = 0;
                            redeemCB(true);
                        }
                    }
                }
            });
        } else {
            cvCluesBucks.setVisibility(View.GONE);
        }
    }

    /**
     * Re-fetches the cart after a coupon code was removed from appliedCoupon.cart. address must be
     * non-null here, because its id and zipcode are read without a check. Instant pay passes 4
     * instead of 1 as the last getCart argument. A loading dialog covers the request and is
     * dismissed on both outcomes; on error nothing else happens and the listener is not told.
     */
    private void removePromotions() {
        mCart.userProfileId = address.id;
        mCart.pincode = address.zipcode;
        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
        int quickPay = 1;
        if (isInstantPay) {
            quickPay = 4;
        }
        CartUtils.getCart(activity, ServiceUrls.cartUrl, mCart, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cart, int from, boolean isActive, boolean isFinal) {
                LoadingDialog.dismiss(progressDialog);
                // The host listener sees the response first, even a null cart. Only a non-null
                // cart replaces mCart here, and mCartItemList keeps the old list, unlike in
                // redeemCB.
                getCartListener.onGetCartResponse(cart, from, isActive, isFinal);
                if (cart != null) {
                    mCart = cart;
                    notifyDataSetChanged();
                    // Server errors are joined with newlines, skipping any error whose text is
                    // already contained in the message so far; errors 'A', 'B', 'A' give 'A' and
                    // 'B' on two lines. Without errors, a removal success toast shows.
                    if (cart.messages != null && cart.messages.errors != null && cart.messages.errors.size() > 0) {
                        String errorMsg = "";
                        for (String str : cart.messages.errors) {
                            if (errorMsg.equals("")) {
                                errorMsg = str;
                            } else if (!errorMsg.contains(str)) {
                                errorMsg = errorMsg + "\n" + str;
                            }
                        }
                        Toast.makeText(activity, "" + errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.coupon_removed_succ), Toast.LENGTH_SHORT).show();
                    }
                    // Local receivers of 'action_update_cart_product' get the new cart, tagged
                    // with page_name 'checkout'.
                    Intent intent = new Intent("action_update_cart_product");
                    intent.putExtra("cart_bean", mCart);
                    intent.putExtra("page_name", "checkout");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }

            @Override
            public void onGetCartError(int errorCode) {
                LoadingDialog.dismiss(progressDialog);
            }
        }, -1, quickPay);
    }

    /**
     * Opens the address book when pincode is empty, or AddAddressActivity with the current address
     * otherwise. Both start through startActivityForResult with request code 102, and the host
     * activity handles the result. The header passes null, so from there only the address book
     * path is taken.
     */
    private void changeAddress(String pincode) {
        if (!AppUtils2.isNotEmpty(pincode)) {
            Intent addressBookIntent = new Intent(activity, AddressBookActivity.class);
            addressBookIntent.putExtra("extra_is_from_checkout", true);
            addressBookIntent.putExtra("extra_cart", mCart);
            addressBookIntent.putExtra("is_instant_payment", isInstantPay);
            addressBookIntent.putExtra("extra_address", address);
            activity.startActivityForResult(addressBookIntent, 102);
        } else {
            Intent addressBookIntent = new Intent(activity, AddAddressActivity.class);
            addressBookIntent.putExtra("extra_address", address);
            addressBookIntent.putExtra("extra_cart", mCart);
            addressBookIntent.putExtra("extra_is_from_checkout", true);
            activity.startActivityForResult(addressBookIntent, 102);
        }
    }

    /**
     * Counts promotions whose isApplicable is non-zero, marketplace and category alike, and in
     * instant pay adds every bank offer. Example: marketplace flags 1, 0, 1 and one applicable
     * category promotion give 3; with two bank offers in instant pay, 5.
     */
    private int getOfferCount() {
        int count = 0;
        if (mCart != null) {
            if (mCart.marketPlacePromotion != null) {
                for (Promotion promotion : mCart.marketPlacePromotion) {
                    if (promotion.isApplicable != 0) {
                        count++;
                    }
                }
            }
            if (mCart.categoryPromotion != null) {
                for (Promotion promotion : mCart.categoryPromotion) {
                    if (promotion.isApplicable != 0) {
                        count++;
                    }
                }
            }
        }
        if (isInstantPay && bankOffers != null) {
            count += bankOffers.size();
        }
        return count;
    }

    /**
     * Builds per-variant quantity controls for products with a variant list or a single variant
     * bean, and hides the product-level quantity control. It starts an asynchronous product info
     * fetch, whose result decides the add-variant link and feeds showVariantOptions. llVariantInfo
     * is cleared, then each variant adds its option lines followed by its own control row. A
     * product without variants gets the plain quantity control instead.
     */
    private void handleVariantInfo(final CartItemViewHolder itemHolder, final int index, final CartProductBean cartProduct) {
        ArrayList<CartProductVariantBean> variantList = cartProduct.cartProductVariantList;
        if (AppUtils2.isNotEmpty(variantList) || AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean)) {
            // The fetch runs on each bind of this row and stores its result on
            // cartProduct.productInfoBean. Until it arrives, the add-variant click shows a toast.
            loadProductInfo(itemHolder, cartProduct);
            itemHolder.llVariantInfo.setVisibility(View.VISIBLE);
            itemHolder.tvAddVariant.setTag(cartProduct);
            itemHolder.tvAddVariant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils2.isNotEmpty(cartProduct.productInfoBean)) {
                        showVariantOptions(cartProduct.productInfoBean);
                    } else
                        Toast.makeText(activity, "Product information not found, try again.", Toast.LENGTH_LONG).show();
                }
            });
            itemHolder.rlQuantity.setVisibility(View.GONE);
            itemHolder.llVariantInfo.removeAllViews();
            // One row per list entry, or one for a lone variant bean with details, or none. A
            // variant list takes precedence over the single bean.
            int size;
            if (AppUtils2.isNotEmpty(variantList)) {
                size = variantList.size();
            } else if (AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean.variantDetails)) {
                size = 1;
            } else {
                size = 0;
            }
            for (int j = 0; j < size; j++) {
                CartProductVariantBean variantBean = null;
                if (AppUtils2.isNotEmpty(variantList))
                    variantBean = variantList.get(j);
                else if (AppUtils2.isNotEmpty(cartProduct.cartProductVariantBean.variantDetails))
                    variantBean = cartProduct.cartProductVariantBean;
                // Inflated without a parent, so the row's root layout params from XML are not
                // applied, and addView gives it default ones.
                View view = activity.getLayoutInflater().inflate(R.layout.bulk_variant_info, null);
                // The per-variant delete cross and its separators are shown only for products with
                // bulk discount info.
                if (!AppUtils2.isNotEmpty(cartProduct.bulkdiscount_info)) {
                    ImageView ivDelete = view.findViewById(R.id.img_cart_variant_cross);
                    ivDelete.setVisibility(View.GONE);
                    view.findViewById(R.id.lower_view).setVisibility(View.GONE);
                    view.findViewById(R.id.upper_view).setVisibility(View.GONE);
                }
                final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
                final TextView tvMinus = view.findViewById(R.id.tv_minus);
                final TextView tvPlus = view.findViewById(R.id.tv_plus);

                // The edit field carries its variant in the tag, so the focus listener reads the
                // bean it belongs to.
                final CustomEditText cvQuantity = view.findViewById(R.id.tv_quantity);
                cvQuantity.setTag(variantBean);
                cvQuantity.setText(variantBean.quantity);
                // Done on the keyboard clears focus, which fires the focus listener below and
                // submits the typed quantity.
                cvQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            cvQuantity.clearFocus();
                            AppUtils2.hideKeyboard(activity);
                            return true;
                        }
                        return false;
                    }
                });

                // On focus loss the typed value is checked. Empty or 0 restores the old quantity,
                // and an unchanged value does nothing. More than the variant's stock, or more than
                // maxPurchaseQty, restores the old value and shows a toast. Otherwise
                // AppUtils2.roundToMultiple applies qty_step and the value is sent with index -1;
                // for example, with stock 8, typing 10 reverts and shows 'Only 8 quantity left in
                // stock.'.
                cvQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocused) {
                        if (!isFocused) {
                            try {
                                String qty = ((EditText) view).getText().toString();
                                CartProductVariantBean variantBean = (CartProductVariantBean) view.getTag();
                                if (AppUtils2.isNotEmpty(qty) && NumberUtils.parseIntOrZero(qty) != 0) {
                                    int newQty = Integer.valueOf(qty);
                                    if (NumberUtils.parseIntOrZero(variantBean.quantity) != newQty) {
                                        if (newQty > NumberUtils.parseIntOrZero(variantBean.amount)) {
                                            ((EditText) view).setText("" + variantBean.quantity);
                                            Toast.makeText(activity, "Only " + variantBean.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                        } else if (mCart != null && newQty > mCart.maxPurchaseQty) {
                                            ((EditText) view).setText("" + variantBean.quantity);
                                            Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                        } else {
                                            CartProductBean updatedBean = new CartProductBean();
                                            updatedBean.quantity = AppUtils2.roundToMultiple(newQty, Integer.valueOf(cartProduct.qty_step));
                                            updatedBean.product_id = cartProduct.product_id;
                                            updatedBean.item_id = variantBean.itemId;
                                            updatedBean.selectedOptionsId = variantBean.variantDetails.selectedOptionsIdJson;

                                            cvQuantity.setVisibility(View.INVISIBLE);
                                            progressBar.setVisibility(View.VISIBLE);
                                            tvMinus.setEnabled(false);
                                            tvPlus.setEnabled(false);
                                            variantBean.isQtyUpdating = true;

                                            CartUtils.addToCart(activity, getCartListener, updatedBean, mCart, false, -1, false, 1, "", "");
                                        }
                                    }
                                } else
                                    ((EditText) view).setText("" + variantBean.quantity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Plus for one variant, using the variant's own quantity and stock but the
                // product's qty_step. Quantity 4 with step 2 becomes 6; with stock 5 that is too
                // many, so the product-level quantity is set to 5 and a toast shows, with no
                // request. Going over maxPurchaseQty returns early in the same way. Requests use
                // index 0.
                tvPlus.setTag(variantBean);
                tvPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartProductVariantBean variantBean = (CartProductVariantBean) v.getTag();

                        if (variantBean != null) {
                            int qty = NumberUtils.parseIntOrZero(variantBean.quantity);
                            int vAmount = NumberUtils.parseIntOrZero(variantBean.amount);
                            qty = (qty + Integer.valueOf(cartProduct.qty_step)) % Integer.valueOf(cartProduct.qty_step) == 0 ? qty + Integer.valueOf(cartProduct.qty_step) : qty;

                            if (qty > mCart.maxPurchaseQty) {
                                cartProduct.quantity = mCart.maxPurchaseQty;
                                Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (qty > vAmount) {
                                cartProduct.quantity = vAmount;
                                Toast.makeText(activity, "Only " + variantBean.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                            } else {
                                cvQuantity.setText("" + cartProduct.quantity);
                                cvQuantity.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                tvMinus.setEnabled(false);
                                tvPlus.setEnabled(false);
                                CartProductBean updatedBean = new CartProductBean();
                                updatedBean.quantity = qty;
                                updatedBean.product_id = cartProduct.product_id;
                                updatedBean.item_id = variantBean.itemId;
                                variantBean.isQtyUpdating = true;
                                updatedBean.selectedOptionsId = variantBean.variantDetails.selectedOptionsIdJson;
                                CartUtils.addToCart(activity, getCartListener, updatedBean, mCart, false, 0, false, 1, "", "");
                            }
                        }
                    }
                });

                // Minus for one variant: 4 with step 2 becomes 2. The cap and stock checks mirror
                // plus, and no removal prompt appears here. The check at the end of this loop
                // disables minus when the variant's quantity is 1 or the product is at min_qty.
                tvMinus.setTag(variantBean);
                tvMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartProductVariantBean variantBean = (CartProductVariantBean) v.getTag();
                        if (variantBean != null) {
                            int qty = NumberUtils.parseIntOrZero(variantBean.quantity);
                            int vAmount = NumberUtils.parseIntOrZero(variantBean.amount);
                            qty = (qty - Integer.valueOf(cartProduct.qty_step)) % Integer.valueOf(cartProduct.qty_step) == 0 ? qty - Integer.valueOf(cartProduct.qty_step) : qty;
                            if (qty > mCart.maxPurchaseQty) {
                                cartProduct.quantity = mCart.maxPurchaseQty;
                                Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (qty > vAmount) {
                                cartProduct.quantity = vAmount;
                                Toast.makeText(activity, "Only " + cartProduct.amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                            } else {
                                cvQuantity.setText("" + cartProduct.quantity);
                                cvQuantity.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                tvMinus.setEnabled(false);
                                tvPlus.setEnabled(false);

                                CartProductBean updatedBean = new CartProductBean();
                                updatedBean.quantity = qty;
                                updatedBean.product_id = cartProduct.product_id;
                                updatedBean.item_id = variantBean.itemId;

                                variantBean.isQtyUpdating = true;
                                updatedBean.selectedOptionsId = variantBean.variantDetails.selectedOptionsIdJson;

                                CartUtils.addToCart(activity, getCartListener, updatedBean, mCart, false, 0, false, 1, "", "");
                            }
                        }
                    }
                });

                // Removes one variant. A copy of the product, with item_id swapped for this
                // variant's itemId, goes to the remove dialog, flagged isMinQty when the product
                // quantity equals min_qty. A null address throws inside the try, and the click
                // does nothing.
                ImageView ivDelete = view.findViewById(R.id.img_cart_variant_cross);

                ivDelete.setTag(variantBean.itemId);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CartProductBean bean = new CartProductBean(cartProduct);
                            String itemId = (String) view.getTag();
                            ArrayList<CartProductBean> cartProductList = new ArrayList<>();
                            bean.item_id = itemId;
                            cartProductList.add(bean);
                            boolean isMinQty = false;
                            if (cartProduct.quantity == cartProduct.min_qty)
                                isMinQty = true;
                            mCart.userProfileId = address.id;
                            mCart.pincode = address.zipcode;
                            CartUtils.showRemoveDialog(activity, mCart, cartProductList, "", isMinQty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Each selected option becomes a 12 dp line with a bold key, e.g. 'Color: Red'.
                // The lines are added before the variant's control row, so the labels sit above
                // it.
                for (Map.Entry<String, String> entry : variantBean.variantDetails.getSelected_options().entrySet()) {
                    try {
                        TextView tvItem = new TextView(activity);
                        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        tvItem.setText(Html.fromHtml("<b>" + entry.getKey() + ":</b> " + entry.getValue()));
                        itemHolder.llVariantInfo.addView(tvItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                itemHolder.llVariantInfo.addView(view);

                // Restores this variant's spinner state from isQtyUpdating, as product rows do.
                if (variantBean.isQtyUpdating) {
                    cvQuantity.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    tvPlus.setEnabled(false);
                    tvMinus.setEnabled(false);
                } else {
                    cvQuantity.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tvPlus.setEnabled(true);
                    tvMinus.setEnabled(true);
                }
                // Overrides the enable state for minus: it is allowed only when this variant's
                // quantity is not 1 and the product quantity is above min_qty, and faded to 0.2
                // otherwise.
                if (NumberUtils.parseIntOrZero(variantBean.quantity) != 1 && cartProduct.quantity > cartProduct.min_qty) {
                    tvMinus.setEnabled(true);
                    tvMinus.setAlpha(1f);
                } else {
                    tvMinus.setEnabled(false);
                    tvMinus.setAlpha(0.2f);
                }
            }

            // The bulk tier hint appears under the variants when getBulkDiscountMsg finds a next
            // tier with a lower price.
            String message = getBulkDiscountMsg(cartProduct);
            if (AppUtils2.isNotEmpty(message)) {
                itemHolder.tvBulkDiscountMsg.setVisibility(View.VISIBLE);
                itemHolder.tvBulkDiscountMsg.setText(message);
            } else {
                itemHolder.tvBulkDiscountMsg.setVisibility(View.GONE);
            }

        } else {
            // Products without variants use the single quantity control and show no variant area.
            itemHolder.rlQuantity.setVisibility(View.VISIBLE);
            itemHolder.tvAddVariant.setVisibility(View.GONE);
            itemHolder.llVariantInfo.setVisibility(View.GONE);
            itemHolder.tvBulkDiscountMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a hint for the first tier, in list order, whose lowerLimit is above the current
     * quantity and whose price is below the previous tier's. Tiers 1 at 100 and 5 at 90 with
     * quantity 3 give (100 - 90) * 100 / 100 = 10, so 'If you buy 5 quantity you will get discount
     * of 10%'. A match on the first tier has no predecessor, and a zero previous price divides by
     * zero; both throw inside the try, and the loop moves on. Returns null when nothing matches or
     * there is no bulk info.
     */
    private String getBulkDiscountMsg(CartProductBean cartProduct) {
        String msg;
        BulkDiscountBean bean = cartProduct.bulkdiscount_info;

        if (bean != null) {
            List<PriceInfoBean> list = bean.price_info;
            for (int i = 0; i < list.size(); i++) {
                try {
                    PriceInfoBean pInfoBean = list.get(i);
                    if (cartProduct.quantity < NumberUtils.parseIntOrZero(pInfoBean.lowerLimit)) {
                        PriceInfoBean pInfoBeanPrevious = list.get(i - 1);
                        int discPercent = ((NumberUtils.parseIntOrZero(pInfoBeanPrevious.price) - NumberUtils.parseIntOrZero(pInfoBean.price)) * 100) / NumberUtils.parseIntOrZero(pInfoBeanPrevious.price);
                        if (discPercent > 0) {
                            msg = "If you buy " + pInfoBean.lowerLimit + " quantity you will get discount of " + discPercent + "%";
                            return msg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Finds all row views once. The quantity field's listeners are attached here, not in
     * onBindViewHolder, so they read the product index from the view tag set at bind time.
     */
    public class CartItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvWalletBal;
        TextView tvTotalPayable;
        View walletBal;
        protected View rlBox;
        protected View llPromotion;
        protected TextView tvPromotion;
        protected ImageView cartItemImage;
        protected TextView cartItemName, cartItemError, cartItemInfo, cartItemWarning, cartItemNotice;
        protected TextView tvVipClub;
        protected View ivVipClubInfo;
        protected ImageView ivVipClub;
        protected View llVipClub;
        TextView tvCodFee;
        View llCodFee;
        protected RelativeLayout rl_BulkDiscountInfo;
        protected TextView cartItemBulkDiscountMinQty;
        protected TextView cartItemBulkDiscount;
        protected TextView cartItemQtyMinus;
        protected CustomEditText cartItemQty;
        protected ProgressBar progress_bar;
        protected TextView cartItemQtyPlus;
        protected RelativeLayout rlQuantity;
        protected TextView cartItempPriceCrossQty;
        protected TextView cartItemShippingText;
        protected ImageView cartItemDelete;
        protected LinearLayout llVariantInfo;
        TextView tvBulkDiscountMsg;
        protected TextView tvAddVariant;
        View llTotalLike;
        TextView tvTotalLikeTitle, tvTotalLikeDiscount, tvWishlistDiscountTitle, tvWishlistDiscount;
        protected LinearLayout llPriceBreakup;
        View llPriceBreakupInside;
        ImageView indicatorPrice;
        protected View rlVariantInfo;
        protected View llSellerDiscount;
        protected TextView tvSellerDiscount;
        protected TextView tvSellerDiscountValidTill;
        View llShipping, llTotalOrderValue, llTotalDiscount, llCouponDiscount, llShippingCharges, llWishlistDiscount, llTotalCb, llTotalCbPlus;
        TextView tvTotalShipping, tvShipping, tvTotalDiscount, tvCouponDiscount, tvTotalOrder, tvCluesBucks, tvCluesBucksPlus, tvCluesBucksPlusTitle, tvGrandTotal, tvGrandTotalTitle;

        public CartItemViewHolder(View view) {
            super(view);
            tvWalletBal = view.findViewById(R.id.tv_wallet_balance_used);
            tvTotalPayable = view.findViewById(R.id.tv_total_payable);
            walletBal = view.findViewById(R.id.rl_wallet_bal);
            rlVariantInfo = view.findViewById(R.id.rl_variant_info);
            llSellerDiscount = view.findViewById(R.id.ll_seller_discount);
            tvSellerDiscount = view.findViewById(R.id.tv_seller_discount);
            tvSellerDiscountValidTill = view.findViewById(R.id.tv_valid_till);
            rlBox = view.findViewById(R.id.rl_box);
            llPromotion = view.findViewById(R.id.ll_promotion);
            tvPromotion = view.findViewById(R.id.tv_promotion);
            cartItemImage = view.findViewById(R.id.img_cart_item);
            cartItemName = view.findViewById(R.id.tv_cart_item_name);
            cartItemError = view.findViewById(R.id.tv_cart_item_error);
            cartItemInfo = view.findViewById(R.id.tv_cart_item_info);
            cartItemWarning = view.findViewById(R.id.tv_cart_item_warning);
            cartItemNotice = view.findViewById(R.id.tv_cart_item_notice);
            tvVipClub = view.findViewById(R.id.tv_vip_club);
            ivVipClubInfo = view.findViewById(R.id.iv_vip_club_info);
            ivVipClub = view.findViewById(R.id.iv_vip_club);
            llVipClub = view.findViewById(R.id.ll_vip_club);
            tvCodFee = view.findViewById(R.id.tv_cod_fee);
            llCodFee = view.findViewById(R.id.ll_cod_fee);
            rl_BulkDiscountInfo = view.findViewById(R.id.rl_bulk_discount_info);
            cartItemBulkDiscountMinQty = view.findViewById(R.id.tv_bulk_discount_qty);
            cartItemBulkDiscount = view.findViewById(R.id.tv_bulk_discount_dialog);
            cartItemQtyMinus = view.findViewById(R.id.tv_minus);
            cartItemQty = view.findViewById(R.id.tv_quantity);
            // Done clears focus, which runs the focus listener below to submit the typed quantity.
            cartItemQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        cartItemQty.clearFocus();
                        AppUtils2.hideKeyboard(activity);
                        return true;
                    }
                    return false;
                }
            });
            // Same checks as the variant field, against the product at the tagged index. Empty or
            // 0 reverts, and an unchanged value does nothing. Above stock or maxPurchaseQty, the
            // old value is restored with a toast. Otherwise the value is rounded with qty_step and
            // sent with index -1 while the spinner shows. A missing tag throws, and the exception
            // is printed.
            cartItemQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (!isFocused) {
                        try {
                            String qty = ((EditText) view).getText().toString();
                            int index = (int) view.getTag();
                            if (AppUtils2.isNotEmpty(qty) && NumberUtils.parseIntOrZero(qty) != 0) {
                                int newQty = Integer.valueOf(qty);
                                if (mCartItemList.get(index).quantity != newQty) {
                                    if (newQty > mCartItemList.get(index).amount) {
                                        ((EditText) view).setText("" + mCartItemList.get(index).quantity);
                                        Toast.makeText(activity, "Only " + mCartItemList.get(index).amount + " quantity left in stock.", Toast.LENGTH_LONG).show();
                                    } else if (mCart != null && newQty > mCart.maxPurchaseQty) {
                                        ((EditText) view).setText("" + mCartItemList.get(index).quantity);
                                        Toast.makeText(activity, "Maximum " + mCart.maxPurchaseQty + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                                    } else {
                                        CartProductBean cartProductBean = new CartProductBean();
                                        cartProductBean.quantity = AppUtils2.roundToMultiple(newQty, Integer.valueOf(mCartItemList.get(index).qty_step));
                                        cartProductBean.product_id = mCartItemList.get(index).product_id;
                                        cartProductBean.item_id = mCartItemList.get(index).item_id;
                                        cartProductBean.selectedOptionsId = mCartItemList.get(index).selectedOptionsId;
                                        cartItemQty.setVisibility(View.INVISIBLE);
                                        progress_bar.setVisibility(View.VISIBLE);
                                        cartItemQtyPlus.setEnabled(false);
                                        cartItemQtyMinus.setEnabled(false);
                                        mCartItemList.get(index).isQtyUpdating = true;
                                        CartUtils.addToCart(activity, getCartListener, cartProductBean, mCart, false, -1, false, 1, "", "");
                                    }
                                }
                            } else {
                                ((EditText) view).setText("" + mCartItemList.get(index).quantity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            progress_bar = view.findViewById(R.id.progress_bar);
            cartItemQtyPlus = view.findViewById(R.id.tv_plus);
            rlQuantity = view.findViewById(R.id.rl_quantity);

            cartItempPriceCrossQty = view.findViewById(R.id.tv_price_cross_qty);
            cartItemShippingText = view.findViewById(R.id.tv_shipping_cross_qty);
            cartItemDelete = view.findViewById(R.id.img_cart_item_delete);
            llVariantInfo = view.findViewById(R.id.ll_variant_info);
            tvBulkDiscountMsg = view.findViewById(R.id.tv_bulk_discount_msg);
            tvAddVariant = view.findViewById(R.id.tv_add_variant);
            llTotalLike = view.findViewById(R.id.ll_total_like);
            tvTotalLikeTitle = view.findViewById(R.id.tv_total_like_title);
            tvTotalLikeDiscount = view.findViewById(R.id.tv_total_like_discount);
            tvWishlistDiscountTitle = view.findViewById(R.id.tv_wishlist_discount_title);
            tvWishlistDiscount = view.findViewById(R.id.tv_wishlist_discount);
            llPriceBreakup = (LinearLayout) view.findViewById(R.id.ll_instant_pay_price);
            llPriceBreakupInside = view.findViewById(R.id.ll_instant_pay_price_inside);
            indicatorPrice = view.findViewById(R.id.iv_total_indicator);

            // The inner breakdown starts open for a zero-total cart or in instant pay, judged from
            // mCart when the holder is created. Recycled holders keep whatever state the user
            // toggled.
            if (mCart != null && (mCart.total == 0 || isInstantPay)) {
                llPriceBreakupInside.setVisibility(View.VISIBLE);
                indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowup);
            } else {
                llPriceBreakupInside.setVisibility(View.GONE);
                indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowdown);
            }
            // Tapping the breakdown toggles its inner part and flips the arrow.
            llPriceBreakup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (llPriceBreakupInside.getVisibility() == View.VISIBLE) {
                        llPriceBreakupInside.setVisibility(View.GONE);
                        indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowdown);
                    } else {
                        indicatorPrice.setImageResource(R.drawable.ic_instantpayment_arrowup);
                        llPriceBreakupInside.setVisibility(View.VISIBLE);
                    }
                }
            });
            llShipping = view.findViewById(R.id.ll_shipping_discount);
            llTotalOrderValue = view.findViewById(R.id.ll_total_order_value);
            llTotalDiscount = view.findViewById(R.id.ll_total_discount);
            llCouponDiscount = view.findViewById(R.id.ll_coupon_discount);
            llShippingCharges = view.findViewById(R.id.ll_shipping_charges);
            llWishlistDiscount = view.findViewById(R.id.ll_wishlist_discount);
            llTotalCb = view.findViewById(R.id.ll_total_cb);
            llTotalCbPlus = view.findViewById(R.id.ll_total_cb_plus);
            tvTotalShipping = view.findViewById(R.id.tv_total_shipping_value);
            tvShipping = view.findViewById(R.id.tv_shipping_discount);
            tvTotalDiscount = view.findViewById(R.id.tv_total_discount);
            tvCouponDiscount = view.findViewById(R.id.tv_coupon_discount);
            tvTotalOrder = view.findViewById(R.id.tv_total_order);
            tvCluesBucks = view.findViewById(R.id.tv_total_cb);
            tvCluesBucksPlus = view.findViewById(R.id.tv_total_cb_plus);
            tvCluesBucksPlusTitle = view.findViewById(R.id.tv_total_cb_plus_title);
            // The CB+ info icon and its title both open the same non-refundable tooltip, anchored
            // at the icon.
            view.findViewById(R.id.iv_cb_plus_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TooltipHelper.showVipClubTooltip(activity, view.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
                }
            });
            view.findViewById(R.id.tv_total_cb_plus_title1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TooltipHelper.showVipClubTooltip(activity, view.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
                }
            });
            tvGrandTotal = view.findViewById(R.id.tv_grand_total);
            tvGrandTotalTitle = view.findViewById(R.id.tv_grand_total_title);
        }
    }

    /**
     * Header views, looked up once. Listeners that do not depend on the bound cart are attached
     * here: the shipping location opens the address book, the WebView hides on load errors, the CB
     * card toggles its details, and the VIP gold switch adds the product.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvMsgCbInfo, tvCouponTitle;
        FlowLayout llCoupon;
        View llCoupons;
        RelativeLayout rlHappyHour;
        View llCodEnable;
        View rlUpgradeVipGold;
        TextView tvVipGoldInfo, tvVipGoldMrp, tvVipGoldPrice;
        View ivVipGoldInfo;
        View llShippingLocation;
        TextView tvShipTo, tvAddress;
        View llPromotionComm;
        TextView message;
        LinearLayout llPromotion;
        WebView wvCommunicationMsg;
        View cvCluesBucks;
        TextView tvCb;
        TextView tvRedeem;
        View ivCbInfo;
        Switch switchVipGold;

        public HeaderViewHolder(View view) {
            super(view);
            view.findViewById(R.id.rl_shippinglocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeAddress(null);
                }
            });
            tvMsgCbInfo = view.findViewById(R.id.tv_msg_cb_info);
            tvCouponTitle = view.findViewById(R.id.tv_coupon_title);
            llCoupon = view.findViewById(R.id.ll_coupon);
            llCoupons = view.findViewById(R.id.ll_coupons);
            rlHappyHour = view.findViewById(R.id.rl_happy_hour);
            llCodEnable = view.findViewById(R.id.ll_add_cod_enable);
            rlUpgradeVipGold = view.findViewById(R.id.rl_upgrade_vip_gold);
            tvVipGoldInfo = view.findViewById(R.id.tv_cart_vip_gold_info);
            tvVipGoldMrp = view.findViewById(R.id.tv_mrp);
            tvVipGoldPrice = view.findViewById(R.id.tv_price);
            ivVipGoldInfo = view.findViewById(R.id.iv_cart_vip_gold_info);
            llShippingLocation = view.findViewById(R.id.ll_shipping_location);
            tvShipTo = view.findViewById(R.id.tv_ship_to);
            tvAddress = view.findViewById(R.id.tv_address);
            llPromotionComm = view.findViewById(R.id.ll_promotion_comm);
            message = view.findViewById(R.id.tv_promotion);
            llPromotion = view.findViewById(R.id.ll_promotion);
            wvCommunicationMsg = (WebView) view.findViewById(R.id.wv_communication_msg);
            wvCommunicationMsg.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            cvCluesBucks = view.findViewById(R.id.cv_clues_bucks);
            tvCb = view.findViewById(R.id.tv_clues_bucks);
            tvRedeem = view.findViewById(R.id.tv_redeem);
            ivCbInfo = view.findViewById(R.id.iv_cb_info);
            // Details toggle only while the info icon is visible; setCluesBucks hides that icon
            // when nothing is redeemable.
            view.findViewById(R.id.cv_clues_bucks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ivCbInfo.getVisibility() == View.VISIBLE) {
                        if (tvMsgCbInfo.getVisibility() == View.GONE) {
                            tvMsgCbInfo.setVisibility(View.VISIBLE);
                            ((ImageView) ivCbInfo).setImageResource(R.drawable.ic_up_arrow);
                        } else {
                            tvMsgCbInfo.setVisibility(View.GONE);
                            ((ImageView) ivCbInfo).setImageResource(R.drawable.ic_down_arrow);
                        }
                    }
                }
            });
            // Checking the switch adds one unit of the product whose id is stored under
            // 'vip_gold_pid'. A loading dialog shows until the result or error is forwarded to
            // getCartListener. Unchecking sends nothing.
            switchVipGold = (Switch) view.findViewById(R.id.switch_vip_gold);
            switchVipGold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        CartProductBean cartProduct = new CartProductBean();
                        cartProduct.quantity = 1;
                        cartProduct.product_id = PrefsHelper.getString(activity, "vip_gold_pid", null);
                        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
                        CartUtils.addToCart(activity, new GetCartListener() {
                            @Override
                            public void onGetCartResponse(CartBean cart, int from, boolean isActive, boolean isFinal) {
                                getCartListener.onGetCartResponse(cart, from, isActive, isFinal);
                                LoadingDialog.dismiss(progressDialog);
                            }

                            @Override
                            public void onGetCartError(int errorCode) {
                                getCartListener.onGetCartError(errorCode);
                                LoadingDialog.dismiss(progressDialog);
                            }
                        }, cartProduct, mCart, false, -1, false, 1, "", "");
                    }

                }
            });
        }
    }

    /**
     * Footer views, looked up once, with the CB+ tooltips wired here. The CB card click calls
     * showCbInfo with the info icon view, and showCbInfo writes text only when the view is a
     * TextView.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        protected TextView cartGrandTotal;
        TextView tvTotalShipping;
        View llShippingDiscount;
        View llTotalOrderValue;
        View llTotalDiscount;
        View llShippingCharges, llTotalCb;
        View llTotalLikeDiscount;
        TextView tvTotalLikeDiscount, tvShippingDiscount, tvTotalDiscount, tvTotalOrder, tvCluesBucks;
        protected View vipClub;
        protected TextView tvVipClub;
        protected View tvVipClubTitle;
        protected View ivVipClub;
        LinearLayout llAppliedCb;
        TextView tvAppliedCb;
        View llAppliedCbPlus;
        TextView tvAppliedCbPlus, tvAppliedCbPlusTitle;
        TextView tvCouponTitle;
        FlowLayout llCoupon;
        View llCoupons, llGrandTotal;
        View lineUp, lineDown, cvCluesBucks;
        private TextView tvCb;
        private TextView tvRedeem;
        private View ivCbInfo;
        private TextView tvCbUseNext;
        private ImageView ivCbUseNext;
        private View rlCbUseNext;
        TextView tvLegalMsg;

        public FooterViewHolder(View view) {
            super(view);
            cartGrandTotal = view.findViewById(R.id.tv_grand_total);
            tvTotalShipping = view.findViewById(R.id.tv_total_shipping);
            llShippingDiscount = view.findViewById(R.id.ll_shipping_discount);
            llTotalOrderValue = view.findViewById(R.id.ll_total_order_value);
            llTotalDiscount = view.findViewById(R.id.ll_total_discount);
            llShippingCharges = view.findViewById(R.id.ll_shipping_charges);
            llTotalCb = view.findViewById(R.id.ll_total_cb);
            llTotalLikeDiscount = view.findViewById(R.id.ll_total_like_discount);
            tvTotalLikeDiscount = view.findViewById(R.id.tv_total_like_discount);
            tvShippingDiscount = view.findViewById(R.id.tv_shipping_discount);
            tvTotalDiscount = view.findViewById(R.id.tv_total_discount);
            tvTotalOrder = view.findViewById(R.id.tv_total_order);
            tvCluesBucks = view.findViewById(R.id.tv_total_cb);
            vipClub = view.findViewById(R.id.view_vip_club);
            tvVipClub = view.findViewById(R.id.tv_vip_club);
            tvVipClubTitle = view.findViewById(R.id.tv_vip_club_title);
            ivVipClub = view.findViewById(R.id.iv_vip_club);
            llAppliedCb = view.findViewById(R.id.ll_applied_cb);
            tvAppliedCb = view.findViewById(R.id.tv_applied_cb);
            llAppliedCbPlus = view.findViewById(R.id.ll_applied_cb_plus);
            tvAppliedCbPlus = view.findViewById(R.id.tv_total_cb_plus);
            tvAppliedCbPlusTitle = view.findViewById(R.id.tv_total_cb_plus_title);
            view.findViewById(R.id.iv_cb_plus_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TooltipHelper.showVipClubTooltip(activity, view.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
                }
            });
            view.findViewById(R.id.tv_total_cb_plus_title1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TooltipHelper.showVipClubTooltip(activity, view.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
                }
            });
            tvCouponTitle = view.findViewById(R.id.tv_coupon_title);
            llCoupon = view.findViewById(R.id.ll_coupon);
            llCoupons = view.findViewById(R.id.ll_coupons);
            llGrandTotal = view.findViewById(R.id.ll_grand_total);
            lineUp = view.findViewById(R.id.line_shadow_up);
            lineDown = view.findViewById(R.id.line_shadow_down);
            cvCluesBucks = view.findViewById(R.id.cv_clues_bucks);
            tvCb = view.findViewById(R.id.tv_clues_bucks);
            tvRedeem = view.findViewById(R.id.tv_redeem);
            ivCbInfo = view.findViewById(R.id.iv_cb_info);
            view.findViewById(R.id.cv_clues_bucks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCbInfo(ivCbInfo);
                }
            });
            tvCbUseNext = view.findViewById(R.id.tv_cb_use_next);
            ivCbUseNext = view.findViewById(R.id.iv_cb_use_next);
            rlCbUseNext = view.findViewById(R.id.rl_cb_use_next);
            tvLegalMsg = (TextView) view.findViewById(R.id.tv_legal_msg);
        }
    }

    /**
     * Recursive n!. A negative n is treated like 0 and returns 1, and int overflows past 12!.
     */
    public int factorial(int n) {
        if (n <= 0) return 1;
        else return (n * factorial(n - 1));
    }

    /**
     * Opens the variant picker for a product. Each option id maps to an empty selection in product
     * option order, which LinkedHashMap keeps, and the dialog starts on the first option, with a
     * color palette when showColorPallet is 1. A picked variant arrives as a new cart, gets the
     * address id and zipcode, and replaces the adapter's cart before a full rebind. Errors are
     * ignored; a product without options throws on get(0), and the exception is printed.
     */
    private void showVariantOptions(ProductInfoBean productInfoBean) {
        try {
            LinkedHashMap<String, String> optionsIdSelected = new LinkedHashMap<String, String>();
            ArrayList<ProductOptions> productOptions;
            productOptions = productInfoBean.productOptions;
            for (int i = 0; i < productOptions.size(); i++) {
                optionsIdSelected.put(productOptions.get(i).optionId, "");
            }

            new VariantDialogUtils(activity, productInfoBean, optionsIdSelected, new GetCartListener() {
                @Override
                public void onGetCartResponse(CartBean cart, int from, boolean isActive, boolean showPincode) {
                    if (cart != null) {
                        if (address != null) {
                            cart.userProfileId = address.id;
                            cart.pincode = address.zipcode;
                        }
                        setCart(cart, address);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onGetCartError(int from) {

                }
            }, mCart).showOption(productOptions.get(0).variants,
                    productOptions.get(0).optionName, productOptions.get(0).optionId, productOptions.get(0).showColorPallet == 1 ? true : false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches product info for a variant row and decides whether to show the add-variant link;
     * offline, it shows a toast and returns. The number of combinations is the product of each
     * option's variant count, with an empty option counted as 1, so 3 colors and 2 sizes give 6.
     * When the cart already holds that many variants (variantSize), the link is hidden.
     */
    private void loadProductInfo(final CartItemViewHolder holder, final CartProductBean cartProduct) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        ProductDetailUtils.getInstance(activity).getProductInfo(cartProduct.product_id, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                int printDifferent = 1;
                try {
                    ProductInfoBean infoBean = (ProductInfoBean) response;
                    cartProduct.productInfoBean = infoBean;
                    if (AppUtils2.isNotEmpty(infoBean)) {
                        try {
                            List<ProductOptions> productOptionsList = cartProduct.productInfoBean.productOptions;
                            for (int i = 0; i < productOptionsList.size(); i++) {
                                int num;
                                try {
                                    num = cartProduct.productInfoBean.productOptions.get(i).variants.size();
                                    int dem = cartProduct.productInfoBean.productOptions.get(i).variants.size() - 1;
                                    printDifferent = printDifferent * Math.max(num, 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For bulk discount products with a variant list, a missing combination
                        // shows the link. A synthetic 'Quantity' option with five choices is then
                        // appended to the fetched options, starting at 1 and growing by qtyStep,
                        // so step 5 gives 1, 6, 11, 16, 21. A qtyStep that parses to 0 gives five
                        // choices of 1.
                        if (AppUtils2.isNotEmpty(cartProduct.bulkdiscount_info)) {
                            try {
                                if (AppUtils2.isNotEmpty(cartProduct.cartProductVariantList) && printDifferent != cartProduct.variantSize) {
                                    holder.tvAddVariant.setVisibility(View.VISIBLE);
                                    ProductOptions bulkObj = new ProductOptions();
                                    bulkObj.optionId = "Quantity";
                                    bulkObj.optionName = "Quantity";
                                    bulkObj.optionText = "Quantity";
                                    int smallQty = 1;
                                    ArrayList<Variant> variants = new ArrayList<Variant>();
                                    while (variants.size() < 5) {
                                        Variant variant = new Variant();
                                        variant.variantId = "Quantity";
                                        variant.variantName = "" + smallQty;
                                        variant.variantId = "" + smallQty;
                                        variants.add(variant);
                                        smallQty += NumberUtils.parseIntOrZero(infoBean.qtyStep);
                                    }
                                    bulkObj.variants = variants;
                                    infoBean.productOptions.add(bulkObj);
                                } else {
                                    holder.tvAddVariant.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (AppUtils2.isNotEmpty(PrefsHelper.getBoolean(activity, "is_show_add_variant", false)) && cartProduct.variantSize != printDifferent) {
                            holder.tvAddVariant.setVisibility(View.VISIBLE);
                        } else holder.tvAddVariant.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed fetch shows a server error toast and logs the product id. The link keeps
            // its previous visibility, and the add-variant click then reports missing product
            // information.
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
                LogUtils.logException("Error in Loading Product Id" + cartProduct.product_id);
            }
        });
    }

    /**
     * Applies or removes CB by re-fetching the cart, with mCart.cbUsed already set by the caller.
     * The address id and zipcode are copied when present, and 'auto_apply_cb' is stored as the
     * opposite of isRemove. Instant pay passes 4 instead of 1 as the last getCart argument, and -2
     * goes where removePromotions passes -1.
     */
    private void redeemCB(final boolean isRemove) {
        if (address != null) {
            mCart.userProfileId = address.id;
            mCart.pincode = address.zipcode;
        }
        PrefsHelper.putBoolean(activity, "auto_apply_cb", !isRemove);
        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
        int quickPay = 1;
        if (isInstantPay) {
            quickPay = 4;
        }
        CartUtils.getCart(activity, ServiceUrls.cartUrl, mCart, new GetCartListener() {
            @Override
            public void onGetCartResponse(CartBean cart, int from, boolean isActive, boolean isFinal) {
                LoadingDialog.dismiss(progressDialog);
                // The host listener gets the response first. A non-null cart then replaces both
                // mCart and mCartItemList before a success toast and a full rebind; on error, only
                // the dialog is dismissed.
                getCartListener.onGetCartResponse(cart, from, isActive, isFinal);
                if (cart != null) {
                    mCart = cart;
                    mCartItemList = cart.cartProductList;
                    if (!isRemove)
                        Toast.makeText(activity, activity.getString(R.string.cb_applied_succ), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, activity.getString(R.string.cb_removed_succ), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onGetCartError(int errorCode) {
                LoadingDialog.dismiss(progressDialog);
            }
        }, -2, quickPay);
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range with the same flags, so a tap hands
     * the URL to DeepLinkingHandler with the current fragment instead of the span's default
     * handling. Taps do nothing when no current fragment is found, and any failure is logged.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan link) {
        try {
            int start = strBuilder.getSpanStart(link);
            int end = strBuilder.getSpanEnd(link);
            int flags = strBuilder.getSpanFlags(link);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    try {
                        Fragment currentFragment = AppUtils2.getCurrentFragment(activity);
                        if (AppUtils2.isNotEmpty(currentFragment) && link != null && link.getURL() != null) {
                            DeepLinkingHandler deepLinkingHandler = new DeepLinkingHandler(activity);
                            deepLinkingHandler.redirectToFragment(link.getURL(), currentFragment, true, "", true, false);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(link);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Renders server HTML into the TextView: 'Rs' becomes the rupee_symbol string, links are
     * rerouted through makeLinkClickable, and LinkMovementMethod lets the spans receive taps. A
     * null string leaves the view as it was, and errors are logged.
     */
    protected void setTextViewHTML(TextView text, String html) {
        if (html != null) {
            try {
                CharSequence sequence = Html.fromHtml(html.replaceAll("Rs", activity.getString(R.string.rupee_symbol)));
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
                // getSpans over the whole text collects every link before any is replaced.
                URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
                for (URLSpan span : urls) {
                    makeLinkClickable(strBuilder, span);
                }
                text.setText(strBuilder);
                text.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Shows the row's error, info, warning and notice lines, each only when non-empty. In quick
     * pay, an unserviceable product (isServiceable 0) with errors gets a fixed wishlist message
     * instead of the server errors and is collapsed. isCollapsed is set on the bean, so the
     * variant area stays hidden on later binds. Without a message bean, all four lines are hidden.
     */
    private void setMessages(CartProductBean cartProduct, CartItemViewHolder itemHolder) {
        CartProductMessageBean msgBean = cartProduct.cartProductMessageBean;
        if (AppUtils2.isNotEmpty(msgBean)) {
            if (AppUtils2.isNotEmpty(msgBean.getErrors())) {
                itemHolder.cartItemError.setVisibility(View.VISIBLE);
                if (isQuickPay && cartProduct.isServiceable == 0) {
                    cartProduct.isCollapsed = true;
                    itemHolder.rlVariantInfo.setVisibility(View.GONE);
                    itemHolder.cartItemError.setText("This product will move to wishlist because the pincode is not serviceable.");
                } else
                    itemHolder.cartItemError.setText(msgBean.getErrors());

            } else {
                itemHolder.cartItemError.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(msgBean.info)) {
                itemHolder.cartItemInfo.setVisibility(View.VISIBLE);
                itemHolder.cartItemInfo.setText(msgBean.info);
            } else {
                itemHolder.cartItemInfo.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(msgBean.warnings)) {
                itemHolder.cartItemWarning.setVisibility(View.VISIBLE);
                itemHolder.cartItemWarning.setText(msgBean.warnings);
            } else {
                itemHolder.cartItemWarning.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(msgBean.notice)) {
                itemHolder.cartItemNotice.setVisibility(View.VISIBLE);
                itemHolder.cartItemNotice.setText(msgBean.notice);
            } else {
                itemHolder.cartItemNotice.setVisibility(View.GONE);
            }
        } else {
            itemHolder.cartItemError.setVisibility(View.GONE);
            itemHolder.cartItemInfo.setVisibility(View.GONE);
            itemHolder.cartItemWarning.setVisibility(View.GONE);
            itemHolder.cartItemNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the footer reward block from cashbackMsg and cashbackMsgTitle. With VIP club content
     * and non-zero COD reward points, the icon, title color and dotted background switch between
     * the gold and club styles. Without VIP club content but with points, the icon is hidden.
     * tvVipClubTitle must be a TextView and ivVipClub an ImageView for these casts.
     */
    private void setRewardPoints(View view, TextView tvVipClub, View ivVipClub, View tvVipClubTitle) {
        if (mCart != null) {
            // hidden only when neither the message nor its title is present
            boolean isHide = true;
            if (AppUtils2.isNotEmpty(mCart.cashbackMsg)) {
                tvVipClub.setText(Html.fromHtml(mCart.cashbackMsg));
                tvVipClub.setVisibility(View.VISIBLE);
                isHide = false;
            } else {
                tvVipClub.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(mCart.cashbackMsgTitle)) {
                TextView tvTitle = (TextView) tvVipClubTitle;
                tvTitle.setText(mCart.cashbackMsgTitle);
                tvVipClubTitle.setVisibility(View.VISIBLE);
                isHide = false;
            } else {
                tvVipClubTitle.setVisibility(View.GONE);
            }

            if (isHide) {
                view.setVisibility(View.GONE);
            } else
                view.setVisibility(View.VISIBLE);
        }

        if (CartUtils.isVipClubInCart(mCart)) {
            if (mCart != null && mCart.cartRewardPointsCod != 0) {
                if (CartUtils.isVipGoldInCart(mCart)) {
                    ((ImageView) ivVipClub).setImageResource(R.drawable.vip_gold);
                    ((TextView) tvVipClubTitle).setTextColor(activity.getResources().getColor(R.color.gold));
                    view.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_gold);
                } else {
                    ((ImageView) ivVipClub).setImageResource(R.drawable.vip_club);
                    ((TextView) tvVipClubTitle).setTextColor(activity.getResources().getColor(R.color.teal_color));
                    view.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_club);
                }
            }
        } else if (mCart != null && mCart.cartRewardPointsCod != 0) {
            ivVipClub.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the footer's grand total. onBindViewHolder passes the field cart as the parameter, so
     * both refer to the same object. Instant pay shows mCart.total. With CB auto-apply, the
     * applied CB and CB+ lines follow the same llTotalCb rule as the footer bind, and
     * totalAppliedCB is taken off the total only when no TY amounts are applied, so a total of
     * 1000 with 150 applied shows 850. Without auto-apply, the plain total shows and the applied
     * and use-next lines are hidden.
     */
    private void updateGrandTotal(FooterViewHolder footerHolder, final CartBean mCart) {
        if (mCart == null || footerHolder == null || footerHolder.cartGrandTotal == null || this.mCart == null)
            return;
        if (isInstantPay) {
            footerHolder.cartGrandTotal.setText(activity.getString(R.string.rupee_symbol) + mCart.total);
        } else if (CartUtils.isCbAutoApply(activity)) {
            if (mCart.appliedCb > 0 && footerHolder.llTotalCb.getVisibility() == View.GONE) {
                footerHolder.tvAppliedCb.setText("- " + activity.getString(R.string.rupee_symbol) + this.mCart.appliedCb);
                footerHolder.llAppliedCb.setVisibility(View.VISIBLE);
            } else {
                footerHolder.llAppliedCb.setVisibility(View.GONE);
            }
            if (mCart.appliedCbPlus > 0 && footerHolder.llTotalCb.getVisibility() == View.GONE) {
                footerHolder.tvAppliedCbPlus.setText("- " + activity.getString(R.string.rupee_symbol) + this.mCart.appliedCbPlus);
                footerHolder.tvAppliedCbPlusTitle.setText(Html.fromHtml("Total CluesBucks+ used"));
                footerHolder.llAppliedCbPlus.setVisibility(View.VISIBLE);
            } else {
                footerHolder.llAppliedCbPlus.setVisibility(View.GONE);
            }

            int grantTotal = 0;
            if (this.mCart.totalAppliedCB > 0 && (this.mCart.appliedCbTY + this.mCart.appliedCbPlusTY) == 0 && footerHolder.llTotalCb.getVisibility() == View.GONE) {
                grantTotal = this.mCart.totalAppliedCB;
            }
            footerHolder.cartGrandTotal.setText(activity.getString(R.string.rupee_symbol) + (this.mCart.total - grantTotal));

        } else {
            footerHolder.cartGrandTotal.setText(activity.getString(R.string.rupee_symbol) + this.mCart.total);
            footerHolder.rlCbUseNext.setVisibility(View.GONE);
            footerHolder.llAppliedCbPlus.setVisibility(View.GONE);
            footerHolder.llAppliedCb.setVisibility(View.GONE);
        }
        // Instant pay gives the reward block a transparent background and 10 dp of vertical
        // padding.
        if (isInstantPay) {
            footerHolder.vipClub.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            final int padding = AppUtils2.dpToPx(activity, 10);
            footerHolder.vipClub.setPadding(0, padding, 0, padding);
        }

        // The reward text is refreshed after every total update.
        setRewardPoints(footerHolder.vipClub, footerHolder.tvVipClub, footerHolder.ivVipClub, footerHolder.tvVipClubTitle);
    }

    /**
     * Builds the CB detail text. A positive appliedCb adds a line with the applicable amount, e.g.
     * 100, next to the available totalCb, e.g. 300. A positive appliedCbPlus adds the CB+ line and
     * a line giving the percent redemption limit. When both are zero the text becomes empty, and a
     * null cart throws and the exception is printed.
     */
    private void showCbInfo(View view) {
        try {
            String used = "";
            if (mCart.appliedCb > 0)
                used = "<font color='#212121'>Applicable CluesBucks:</font> <font color='#50C25F'>" + mCart.appliedCb + "</font> ( Available <b><font color='#212121'>" + mCart.totalCb + "</font></b>)<br>";
            if (mCart.appliedCbPlus > 0) {
                used = used + "<font color='#212121'>Applicable CluesBucks+:</font> <font color='#50C25F'>" + mCart.appliedCbPlus + "</font> ( Available <b><font color='#212121'>" + mCart.totalCbPlus + "</font></b>)";
                used = used + "<br><br>" + mCart.percent + "% redemption limit applicable for <b>CluesBucks+</b>";
            }

            if (view instanceof TextView)
                ((TextView) view).setText(Html.fromHtml(used));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
