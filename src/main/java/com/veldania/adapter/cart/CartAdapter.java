/*
 * Binds a shopping cart to a RecyclerView as an optional header row, one row per product and a
 * closing footer, and turns taps in those rows into cart requests, dialogs and screen launches.
 * setCart supplies the cart and address that every bind reads; the bank offer, product info,
 * wallet, pincode and instant payment setters adjust what the rows show. Quantity changes, coupon
 * removal and balance redemption go through CartApi2, and results reach either the constructor's
 * CartItemListener or local callbacks that store the new cart and call notifyDataSetChanged. The
 * item count, view types and the index shift in onBindViewHolder all depend on hasHeaderRow, so
 * they must change together.
 */
package com.veldania.adapter.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.CouponActivity;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartMessage;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.Variant;
import com.veldania.dialog.BulkDiscountDialog;
import com.veldania.listener.CartItemListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.ItemViewHolder;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ProductOptionsDialog;
import com.veldania.utils.WordUtils;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.CustomEditText;
import com.veldania.view.FlowLayout;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Row types are 0 for the header, 1 for a product and 2 for the footer. The footer holder is kept
 * in a field so that product rows can refresh its totals after they bind.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives cart results from quantity changes sent by product rows, and from the balance,
     * coupon and VIP gold requests, which forward to it before updating this adapter.
     */
    CartItemListener listener;
    private Activity activity;
    /**
     * When true, the header always shows, variant rows and the quantity stepper are skipped, and
     * totals are taken straight from cart.total. The constructor and setPincodeUnserviceable force
     * pincodeUnserviceable off while it is set.
     */
    private boolean instantPayment;
    /**
     * Switches the header from the offer list to the shipping address and coupon block, and lets
     * bindProductMessages mark erroring items with sellerId 0 as moved to the wishlist.
     */
    private boolean pincodeUnserviceable;
    private List<CartProductBean> products;
    private CartBean cart;
    /**
     * -1 hides the wallet rows in instant payment; any value from 0 up is shown as wallet used
     * against cart.total, capped at that total.
     */
    private int walletBalance = -1;
    private boolean loggedIn;
    private Address address;
    private ArrayList<BankOffers> bankOffers;
    /**
     * Set each time the footer binds. Product binds pass it to bindFooterTotals, which returns at
     * once while it is still null.
     */
    private CartFooterHolder footerHolder;
    /**
     * Source of the header's VIP gold upgrade card: its shortDescription splits on the pipe
     * character into text and tooltip, and its first priceList entry and its mrp give the two
     * prices shown.
     */
    private ProductInfoBean productInfo;
    private boolean vipGoldEnabled;
    /**
     * Read once from preferences; when non-empty it forces the header row and is loaded into the
     * header's WebView.
     */
    private String cartCommUrl;
    /**
     * Written by addOffersToLayout and read right after it by the header bind, for the offers
     * count line and for the single-offer text.
     */
    private int promotionCount;
    private String lastPromotionText;

    /**
     * Preferences are read once here, so later changes to the login flag, the VIP gold flag or the
     * message URL only take effect in a new adapter. Instant payment overrides the unserviceable
     * flag because that mode already shows the address block.
     */
    public CartAdapter(CartItemListener listener, Activity activity, boolean pincodeUnserviceable, boolean instantPayment) {
        this.listener = listener;
        this.activity = activity;
        this.instantPayment = instantPayment;
        this.pincodeUnserviceable = pincodeUnserviceable;
        if (this.instantPayment) {
            this.pincodeUnserviceable = false;
        }

        cartCommUrl = PrefsHelper.getString(activity, "config_cart_comm_url", null);
        loggedIn = PrefsHelper.getBoolean(activity, "login_status_new", false);
        vipGoldEnabled = PrefsHelper.getBoolean(activity, "vip_gold_enabled", false);
    }

    /**
     * Builds an HTML summary with one line for the non-CB+ balance when appliedNonCbPlus is
     * positive, and lines for CB+ and its redemption percent when appliedCbPlus is positive; with
     * neither, the text becomes empty. A view that is not a TextView is left untouched, and any
     * failure, such as a null cart, is caught and printed.
     */
    private void updateCbText(View view) {
        try {
            String cbPlusString = "";
            if (cart.appliedNonCbPlus > 0) {
                cbPlusString += "<font color='#212121'>Applicable CluesBucks:</font> <font color='#50C25F'>" + cart.appliedNonCbPlus + "</font> ( Available <b><font color='#212121'>" + cart.nonCbPlusTotal + "</font></b>)<br>";
            }
            if (cart.appliedCbPlus > 0) {
                cbPlusString += "<font color='#212121'>Applicable CluesBucks+:</font> <font color='#50C25F'>" + cart.appliedCbPlus + "</font> ( Available <b><font color='#212121'>" + cart.totalCbPlus + "</font></b>)";
                cbPlusString += "<br><br>" + cart.redemptionPercent + "% redemption limit applicable for <b>CluesBucks+</b>";
            }

            if (view instanceof TextView) {
                ((TextView) view).setText(Html.fromHtml(cbPlusString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds an insertion-ordered map with every option name mapped to an empty selection, so the
     * dialog walks the options in the order the product lists them, then opens the sheet for the
     * first option. An empty option list throws on get(0) and lands in the catch, so no dialog
     * opens.
     */
    private void showOptionsDialog(ProductInfoBean productInfo) {
        try {
            LinkedHashMap<String, String> selectedValues = new LinkedHashMap<>();
            ArrayList<ProductOptions> variants = productInfo.productOptions;
            for (int i = 0; i < variants.size(); i++) {
                selectedValues.put(variants.get(i).optionName, "");
            }

            ProductOptionsDialog dio = new ProductOptionsDialog(activity, productInfo, selectedValues, new CartItemListener() {
                @Override
                public void onCartUpdated(CartBean cartBean, int totalItems, boolean showCartNotification, boolean previsousCartConsumed) {
                    // A new cart from the dialog gets the address id and zipcode in cartId and
                    // userId, the pairing used before the other cart requests here, and then every
                    // row rebinds; errors are ignored.
                    if (cartBean != null) {
                        if (address != null) {
                            cartBean.cartId = address.id;
                            cartBean.userId = address.zipcode;
                        }
                        setCart(cartBean, address);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onCartError(int type) {

                }
            }, cart);
            // Only the first option's sheet is opened here; showColorPallet equal to 1 asks the
            // dialog for its colour swatch style.
            ProductOptions option = variants.get(0);
            dio.showVariantSheet(option.variants, option.optionText, option.optionName, variants.get(0).showColorPallet == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the footer's grand total and applied balance rows, then the VIP card. It is called at
     * the end of the footer bind and again after every product bind, so the values it writes are
     * the ones left on screen for the views it touches.
     */
    private void bindFooterTotals(CartFooterHolder holder, CartBean cart) {
        if (cart == null || holder == null) {
            return;
        }

        // Grand Total
        if (holder.grandTotalText != null && this.cart != null) {
            if (instantPayment) {
                holder.grandTotalText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
            } else {
                // With auto apply on, balance deductions show in the footer only while the
                // per-item balance row totalCbLayout is hidden, so the same amount does not appear
                // in two places.
                if (CartHelper.isAutoApplyEnabled(activity)) {
                    if (cart.appliedNonCbPlus > 0 && holder.totalCbLayout.getVisibility() == View.GONE) {
                        holder.appliedCbText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.appliedNonCbPlus));
                        holder.appliedCbContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.appliedCbContainer.setVisibility(View.GONE);
                    }

                    if (cart.appliedCbPlus > 0 && holder.totalCbLayout.getVisibility() == View.GONE) {
                        holder.totalCbPlusText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.appliedCbPlus));
                        holder.totalCbPlusTitle.setText(Html.fromHtml("Total CluesBucks+ used"));
                        holder.appliedCbPlusLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.appliedCbPlusLayout.setVisibility(View.GONE);
                    }

                    // The combined applied amount is subtracted from the shown total only when
                    // both split amounts are zero and the balance row is hidden. Example: total
                    // 1200 and totalAppliedCluesBucks 200 with split amounts 0 give cod 200, so
                    // 1000 is formatted as the grand total.
                    int cod = 0;
                    if (this.cart.totalAppliedCluesBucks > 0 && this.cart.appliedSegregationNonCbPlus + this.cart.appliedSegregationCbPlus == 0 && holder.totalCbLayout.getVisibility() == View.GONE) {
                        cod = this.cart.totalAppliedCluesBucks;
                    }
                    holder.grandTotalText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.total - cod));
                } else {
                    holder.grandTotalText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.total));
                    holder.cbUseNextLayout.setVisibility(View.GONE);
                    holder.appliedCbPlusLayout.setVisibility(View.GONE);
                    holder.appliedCbContainer.setVisibility(View.GONE);
                }
            }

            // Instant payment removes the VIP card's background colour and gives it 10dp padding
            // above and below.
            if (instantPayment) {
                holder.vipClubLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                int padding = AppUtils2.dpToPxTyped(activity, 10.0f);
                holder.vipClubLayout.setPadding(0, padding, 0, padding);
            }

            bindVipViews(holder.vipClubLayout, holder.vipClubText, holder.vipClubIcon, holder.vipClubTitle);
        }
    }

    /**
     * The inflate call uses the container only for layout params; the row is then added
     * explicitly, so each call appends one row below the previous one.
     */
    private void addPromotionView(LinearLayout llPromotion, String title) {
        View promotionView = LayoutInflater.from(llPromotion.getContext()).inflate(R.layout.item_promotion, llPromotion, false);
        TextView tvPromotion = (TextView) promotionView.findViewById(R.id.tv_promotion);
        setHtmlText(tvPromotion, title.replaceAll("Rs", activity.getString(R.string.rupee_symbol)));
        llPromotion.addView(promotionView);
    }

    /**
     * A non-empty argument opens the add-address form with the current address; anything else
     * opens the address book. Both pass the cart and the from-checkout flag and use request code
     * 119, so the result arrives in the host activity's onActivityResult. The header's shipping
     * row passes null and so takes the address book branch.
     */
    private void openAddressScreen(String view) {
        if (AppUtils2.isNotEmpty(view)) {
            Intent intent = new Intent(activity, AddAddressActivity.class);
            intent.putExtra("extra_address", address);
            intent.putExtra("extra_cart", cart);
            intent.putExtra("extra_is_from_checkout", true);
            activity.startActivityForResult(intent, 119);
        } else {
            // Go to Address Book
            Intent intent = new Intent(activity, AddressBookActivity.class);
            intent.putExtra("extra_is_from_checkout", true);
            intent.putExtra("extra_cart", cart);
            intent.putExtra("is_instant_payment", instantPayment);
            intent.putExtra("extra_address", address);
            activity.startActivityForResult(intent, 119);
        }
    }

    /**
     * Rebuilds the container from scratch and counts rows in the order cart messages, promotions,
     * applied promotions, so lastPromotionText ends as the last message of the last non-empty
     * list. Example: two cart messages and one applied promotion give promotionCount 3 and the
     * applied promotion's text. Nothing changes when cart is null.
     */
    private void addOffersToLayout(LinearLayout llPromotion) {
        if (cart != null) {
            llPromotion.removeAllViews();
            promotionCount = 0;
            if (cart.cartMessages != null && cart.cartMessages.size() > 0) {
                for (CartMessage cartMessage : cart.cartMessages) {
                    promotionCount++;
                    addPromotionView(llPromotion, cartMessage.message);
                    lastPromotionText = cartMessage.message;
                }
            }

            if (cart.promotions != null && cart.promotions.size() > 0) {
                for (Promotion promotion : cart.promotions) {
                    promotionCount++;
                    addPromotionView(llPromotion, promotion.message);
                    lastPromotionText = promotion.message;
                }
            }

            if (cart.appliedPromotions != null && cart.appliedPromotions.size() > 0) {
                for (Promotion promotion : cart.appliedPromotions) {
                    promotionCount++;
                    addPromotionView(llPromotion, promotion.message);
                    lastPromotionText = promotion.message;
                }
            }
        }
    }

    /**
     * Recursive factorial that returns 1 for zero and for negative input; int results pass
     * Integer.MAX_VALUE from 13 upward.
     */
    private int factorial(int t) {
        if (t <= 0)
            return 1;
        else {
            return t * factorial(t - 1);
        }
    }

    /**
     * Finds the first price tier whose minimum quantity is above the item's quantity and compares
     * its price with the tier before it, returning a buy-more hint when the drop is a positive
     * whole percent. Example: tiers (min 1, price 100) and (min 5, price 90) with quantity 2 give
     * (100 − 90) × 100 / 100 = 10, so the hint names 5 and 10%. Integer division truncates, so a
     * drop under 1% reads 0 and the loop moves on. Null means no hint.
     */
    private String bulkDiscountMessage(final CartProductBean item) {
        BulkDiscountBean bulkDiscountBean = item.bulkDiscount;
        if (bulkDiscountBean != null) {
            List<PriceInfoBean> prices = bulkDiscountBean.priceTiers;
            for (int i = 0; i < prices.size(); i++) {
                // The catch keeps the loop going when a tier cannot be compared, for instance the
                // first tier, which has no tier before it, or a previous price that parses to
                // zero.
                try {
                    PriceInfoBean price = prices.get(i);
                    if (item.quantity < NumberUtils.parseIntOrZero(price.minQuantity)) {
                        PriceInfoBean nextPrice = prices.get(i - 1);
                        int discount = ((NumberUtils.parseIntOrZero(nextPrice.price) - NumberUtils.parseIntOrZero(price.price)) * 100)
                                / NumberUtils.parseIntOrZero(nextPrice.price);
                        if (discount > 0) {
                            return "If you buy " + price.minQuantity + " quantity you will get discount of " + discount + "%";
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
     * Counts promotions and applied promotions whose isApplicable is non-zero, plus every bank
     * offer in instant payment. The header and footer coupon titles use it only when no coupon
     * code is applied.
     */
    private int countOffers() {
        int offersCount = 0;
        if (cart != null) {
            if (cart.promotions != null) {
                for (Promotion p : cart.promotions) {
                    if (p.isApplicable != 0) {
                        offersCount++;
                    }
                }
            }

            if (cart.appliedPromotions != null) {
                for (Promotion p : cart.appliedPromotions) {
                    if (p.isApplicable != 0) {
                        offersCount++;
                    }
                }
            }
        }

        // Bank Offers
        if(instantPayment) {
            offersCount += bankOffers != null ? bankOffers.size() : 0;
        }

        return offersCount;
    }

    /**
     * One row per product plus the footer, plus one more when the header shows. Example: three
     * products with a header give 5 rows, header at 0, products at 1 to 3 and footer at 4. Before
     * a cart with products is set the list is empty, so no footer binds either.
     */
    @Override
    public int getItemCount() {
        if (products != null) {
            if(hasHeaderRow()) {
                return products.size() + 2;
            } else {
                return products.size() + 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Products with a variant list, or a single variant, get one stepper row per variant with its
     * attributes listed above it, and the plain stepper is hidden; other products keep the plain
     * stepper. Each variant row's field and buttons carry the variant as their tag, which the
     * focus and click handlers read back. A product info fetch also starts on each bind, and its
     * result decides whether the add-variant link shows.
     */
    private void bindVariants(final CartItemHolder holder, int position, final CartProductBean cartItem) {
        ArrayList<CartProductVariantBean> variants = cartItem.variants;

        if ((AppUtils2.isNotEmpty(variants)) || AppUtils2.isNotEmpty(cartItem.variant)) {
            loadVariants(holder, cartItem);

            holder.variantInfoContainer.setVisibility(View.VISIBLE);
            holder.addVariantText.setTag(cartItem);
            holder.addVariantText.setOnClickListener(view -> onOptionsClick(cartItem, view));
            holder.quantityLayout.setVisibility(View.GONE);
            holder.variantInfoContainer.removeAllViews();

            // With a variant list each entry gets a row; otherwise the single variant gets one row
            // only when its details are non-empty, and none when they are empty.
            int size = 0;
            if (AppUtils2.isNotEmpty(variants)) {
                size = variants.size();
            } else if (AppUtils2.isNotEmpty(cartItem.variant.details)) {
                size = 1;
            }
            for (int i = 0; i < size; i++) {
                CartProductVariantBean variant = null;
                if (AppUtils2.isNotEmpty(variants)) {
                    variant = variants.get(i);
                } else if (AppUtils2.isNotEmpty(cartItem.variant.details)) {
                    variant = cartItem.variant;
                }

                View v = activity.getLayoutInflater().inflate(R.layout.bulk_variant_info, holder.variantInfoContainer, false);
                // Without a bulk discount the remove cross and the two divider views are hidden,
                // leaving just the stepper.
                if (!AppUtils2.isNotEmpty(cartItem.bulkDiscount)) {
                    v.findViewById(R.id.img_cart_variant_cross).setVisibility(View.GONE);
                    v.findViewById(R.id.lower_view).setVisibility(View.GONE);
                    v.findViewById(R.id.upper_view).setVisibility(View.GONE);
                }
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
                final TextView tvMinus = (TextView) v.findViewById(R.id.tv_minus);
                final TextView tvPlus = (TextView) v.findViewById(R.id.tv_plus);
                final CustomEditText tvQuantity = (CustomEditText) v.findViewById(R.id.tv_quantity);

                // Stored as the tag so the focus handler can recover the variant from the field.
                // The handlers parse variantName as this variant's quantity and code as its stock.
                tvQuantity.setTag(variant);
                if (variant != null) {
                    tvQuantity.setText(variant.variantName);
                }

                tvQuantity.setOnEditorActionListener((textView, actionId, event) -> onQuantityEditorAction(tvQuantity, textView, actionId, event));
                tvQuantity.setOnFocusChangeListener((view, b) -> onQuantityFocusChanged(cartItem, tvQuantity, progressBar, tvMinus, tvPlus, view, b));

                tvPlus.setTag(variant);
                tvPlus.setOnClickListener(view -> onQuantityPlusClick(cartItem, tvQuantity, progressBar, tvMinus, tvPlus, view));

                tvMinus.setTag(variant);
                tvMinus.setOnClickListener(view -> onQuantityMinusClick(cartItem, tvQuantity, progressBar, tvMinus, tvPlus, view));

                ImageView cross = (ImageView) v.findViewById(R.id.img_cart_variant_cross);
                if (variant != null) {
                    // The cross carries the variant's colorName string, which onBuyNowClick puts
                    // into the copy's imageUrl.
                    cross.setTag(variant.colorName);
                }
                cross.setOnClickListener(view -> onBuyNowClick(cartItem, view));

                if (variant != null) {
                    // One bold key line per attribute is added before the stepper row, so the
                    // container stacks attributes then controls for each variant in turn.
                    for (Map.Entry<String, String> media : variant.details.getAttributes().entrySet()) {
                        try {
                            TextView tv = new TextView(activity);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            String name = "<b>" + media.getKey() + ":</b> ";
                            tv.setText(Html.fromHtml(name + media.getValue()));
                            holder.variantInfoContainer.addView(tv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    holder.variantInfoContainer.addView(v);

                    // Loader
                    if (variant.updating) {
                        // updating is set when a request for this variant is sent, so a rebind
                        // while the request runs keeps the spinner up and both buttons off.
                        tvQuantity.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        tvPlus.setEnabled(false);
                        tvMinus.setEnabled(false);
                    } else {
                        tvQuantity.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        tvPlus.setEnabled(true);
                        tvMinus.setEnabled(true);
                    }

                    // Enable the minus button only above the minimum quantity
                    if ((NumberUtils.parseIntOrZero(variant.variantName) != 1) && (cartItem.quantity > cartItem.minQuantity)) {
                        // This block runs after the loader block and decides the minus button's
                        // final state: enabled only when this variant's quantity is not 1 and the
                        // item is above its minimum. Example: minQuantity 2 with quantity 4
                        // enables it; quantity 2 dims it to 0.2 alpha.
                        tvMinus.setEnabled(true);
                        tvMinus.setAlpha(1.0f);
                    } else {
                        tvMinus.setEnabled(false);
                        tvMinus.setAlpha(0.2f);
                    }
                }
            }

            // The hint shows only when bulkDiscountMessage finds a tier with a positive percent.
            String bulkDiscountMsg = bulkDiscountMessage(cartItem);
            if (AppUtils2.isNotEmpty(bulkDiscountMsg)) {
                holder.bulkDiscountMsgText.setVisibility(View.VISIBLE);
                holder.bulkDiscountMsgText.setText(bulkDiscountMsg);
            } else {
                holder.bulkDiscountMsgText.setVisibility(View.GONE);
            }
        } else {

            // Plain products show the stepper and hide the variant link, the variant rows and the
            // hint, resetting views recycled from a variant product.
            holder.quantityLayout.setVisibility(View.VISIBLE);
            holder.addVariantText.setVisibility(View.GONE);

            holder.variantInfoContainer.setVisibility(View.GONE);
            holder.bulkDiscountMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * The header shows when there is a message URL, any promotion, an unserviceable pincode,
     * instant payment or a signed-in user. getItemCount, getItemViewType, isFooterPosition and the
     * index shift in onBindViewHolder all call this, so they agree on whether row 0 is the header.
     */
    private boolean hasHeaderRow() {
        return AppUtils2.isNotEmpty(cartCommUrl)
                || hasPromotions()
                || pincodeUnserviceable || instantPayment
                || loggedIn;
    }

    /**
     * Returns 0 for the header, 2 for the footer and 1 for products, matching onCreateViewHolder.
     * The instant payment branch yields the same result as the other branch, since hasHeaderRow is
     * true whenever instantPayment is.
     */
    @Override
    public int getItemViewType(int position) {
        if(instantPayment) {
            if (position == 0) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (hasHeaderRow() && position == 0) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * The footer is the last row: index products.size() + 1 with a header and products.size()
     * without one.
     */
    private boolean isFooterPosition(int position) {
        if(hasHeaderRow()) {
            return position == products.size() + 1;
        }
        return position == products.size();
    }

    /**
     * Counts promotions and applied promotions whatever their isApplicable value, and is false in
     * the unserviceable and instant payment modes, where the header shows the address instead.
     */
    private boolean hasPromotions() {
        if (pincodeUnserviceable || instantPayment) {
            return false;
        }

        int promotionCount = 0;
        if (cart != null) {
            if (cart.promotions != null) {
                promotionCount += cart.promotions.size();
            }
            if (cart.appliedPromotions != null) {
                promotionCount += cart.appliedPromotions.size();
            }
        }
        return promotionCount > 0;
    }

    /**
     * The option sheet needs the productInfo that bindProductInfo stores on the item; until the
     * fetch from loadVariants returns, a toast asks the user to try again.
     */
    private void onOptionsClick(CartProductBean item, View v) {
        if (AppUtils2.isNotEmpty(item.productInfo)) {
            showOptionsDialog(item.productInfo);
        } else {
            Toast.makeText(activity, "Product information not found, try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Done on the keyboard clears focus, which fires onQuantityFocusChanged with false and so
     * submits the typed quantity.
     */
    private boolean onQuantityEditorAction(CustomEditText tvQuantity, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            tvQuantity.clearFocus();
            AppUtils2.hideKeyboard(activity);
            return true;
        }
        return false;
    }

    /**
     * Submits a typed variant quantity when the field loses focus. Blank or zero input restores
     * the variant's current quantity, an unchanged number sends nothing, and a number above the
     * variant stock or above cart.maxQuantity is reverted with a toast, stock being checked first.
     * Otherwise the value goes through roundToMultiple with selectedQty and is sent with position
     * -1 while the row shows its spinner.
     */
    private void onQuantityFocusChanged(CartProductBean item, CustomEditText tvQuantity,
                                        ProgressBar progressBar, TextView tvMinus, TextView tvPlus,
                                        View v, boolean b) {
        if (!b) {
            try {
                String qtyString = ((EditText) v).getText().toString();
                CartProductVariantBean currentVariantBean = (CartProductVariantBean) v.getTag();
                if (!AppUtils2.isNotEmpty(qtyString) || NumberUtils.parseIntOrZero(qtyString) == 0) {
                    ((EditText) v).setText(currentVariantBean.variantName + "");
                } else {
                    int quantity = NumberUtils.parseIntOrZero(qtyString);

                    if (NumberUtils.parseIntOrZero(currentVariantBean.variantName) != quantity) {
                        if (quantity > NumberUtils.parseIntOrZero(currentVariantBean.code)) {
                            ((EditText) v).setText(currentVariantBean.variantName + "");
                            Toast.makeText(activity, "Only " + currentVariantBean.code + " quantity left in stock.", Toast.LENGTH_LONG).show();
                        } else if (cart != null && quantity > cart.maxQuantity) {
                            ((EditText) v).setText(currentVariantBean.variantName + "");
                            Toast.makeText(activity, "Maximum " + cart.maxQuantity + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                        } else {
                            // The request bean carries only what addToCart reads here: the new
                            // quantity, the product id, the variant's colorName in imageUrl and
                            // its JSON details in extras.
                            CartProductBean updatePro = new CartProductBean();
                            updatePro.quantity = AppUtils2.roundToMultiple(quantity, NumberUtils.parseIntOrZero(item.selectedQty));
                            updatePro.productId = item.productId;
                            updatePro.imageUrl = currentVariantBean.colorName;
                            updatePro.extras = currentVariantBean.details.jsonDetails;

                            // Loader
                            tvQuantity.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            tvPlus.setEnabled(false);
                            tvMinus.setEnabled(false);
                            // Marking the variant lets later binds keep the spinner until a new
                            // cart replaces it.
                            currentVariantBean.updating = true;
                            CartApi2.addToCart(activity, listener, updatePro, cart, false, -1, false, 1, "", "");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds selectedQty to the variant's quantity; a sum that is not a multiple of the step falls
     * back to the current quantity. The result is checked against cart.maxQuantity first and the
     * variant stock second, and exceeding either sets the item quantity to that limit and shows a
     * toast without a request. Example: quantity 4, step 2, stock 10 and maximum 20 send 6.
     */
    private void onQuantityPlusClick(CartProductBean cartItem, CustomEditText tvQuantity, ProgressBar progressBar, TextView tvMinus, TextView tvPlus, View v) {
        CartProductVariantBean variant = (CartProductVariantBean) v.getTag();
        if (variant != null) {
            int currentQuantity = NumberUtils.parseIntOrZero(variant.variantName);
            int availableQuantity = NumberUtils.parseIntOrZero(variant.code);

            int updatedQuantity = currentQuantity + NumberUtils.parseIntOrZero(cartItem.selectedQty);

            if (updatedQuantity % NumberUtils.parseIntOrZero(cartItem.selectedQty) != 0) {
                updatedQuantity = currentQuantity;
            }

            if (updatedQuantity > cart.maxQuantity) {
                cartItem.quantity = cart.maxQuantity;
                Toast.makeText(activity, "Maximum " + cart.maxQuantity + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
            } else if (updatedQuantity > availableQuantity) {
                cartItem.quantity = availableQuantity;
                Toast.makeText(activity, "Only " + variant.code + " quantity left in stock.", Toast.LENGTH_LONG).show();
            } else {
                // The item-level quantity is written into the field before it is hidden behind the
                // spinner.
                tvQuantity.setText(cartItem.quantity + "");

                // Loader
                tvQuantity.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvPlus.setEnabled(false);
                tvMinus.setEnabled(false);

                CartProductBean updatePro = new CartProductBean();
                updatePro.quantity = updatedQuantity;
                updatePro.productId = cartItem.productId;
                updatePro.imageUrl = variant.colorName;

                variant.updating = true;
                updatePro.extras = variant.details.jsonDetails;

                // Position 0 is passed here, while the typed path passes -1.
                CartApi2.addToCart(activity, listener, updatePro, cart, false, 0, false, 1, "", "");
            }
        }
    }

    /**
     * Subtracts selectedQty from the variant's quantity with the same multiple-of-step rule and
     * limit checks as the plus handler, then sends the result. Example: quantity 6 with step 2
     * sends 4. bindVariants disables this button when the variant quantity is 1 or the item is at
     * its minimum.
     */
    private void onQuantityMinusClick(CartProductBean cartItem, CustomEditText tvQuantity, ProgressBar progressBar, TextView tvMinus, TextView tvPlus, View v) {
        CartProductVariantBean variant = (CartProductVariantBean) v.getTag();
        if (variant != null) {
            int currentQuantity = NumberUtils.parseIntOrZero(variant.variantName);
            int availableQuantity = NumberUtils.parseIntOrZero(variant.code);

            int updatedQuantity = currentQuantity - NumberUtils.parseIntOrZero(cartItem.selectedQty);

            if (updatedQuantity % NumberUtils.parseIntOrZero(cartItem.selectedQty) != 0) {
                updatedQuantity = currentQuantity;
            }

            if (updatedQuantity > cart.maxQuantity) {
                cartItem.quantity = cart.maxQuantity;
                Toast.makeText(activity, "Maximum " + cart.maxQuantity + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
            } else if (updatedQuantity > availableQuantity) {
                cartItem.quantity = availableQuantity;
                Toast.makeText(activity, "Only " + cartItem.stock + " quantity left in stock.", Toast.LENGTH_LONG).show();
            } else {
                tvQuantity.setText(cartItem.quantity + "");

                // Loader
                tvQuantity.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tvPlus.setEnabled(false);
                tvMinus.setEnabled(false);

                CartProductBean updatePro = new CartProductBean();
                updatePro.quantity = updatedQuantity;
                updatePro.productId = cartItem.productId;
                updatePro.imageUrl = variant.colorName;

                variant.updating = true;
                updatePro.extras = variant.details.jsonDetails;

                CartApi2.addToCart(activity, listener, updatePro, cart, false, 0, false, 1, "", "");
            }
        }
    }

    /**
     * Hands a copy of the item, with the tapped variant's colorName as imageUrl, to the dialog
     * CartHelper shows; the last argument is true when the item sits at its minimum quantity. The
     * cart is stamped with the address id and zipcode first, so with a null address the catch ends
     * the tap before the dialog opens.
     */
    private void onBuyNowClick(CartProductBean cartItem, View v) {
        try {
            CartProductBean cartPro2 = new CartProductBean(cartItem);
            String code = (String) v.getTag();

            ArrayList<CartProductBean> unconsumedProducts = new ArrayList<>();
            cartPro2.imageUrl = code;
            unconsumedProducts.add(cartPro2);

            boolean outofstock = cartItem.quantity == cartItem.minQuantity;
            cart.cartId = address.id;
            cart.userId = address.zipcode;
            CartHelper.getInstance().showOutOfStockDialog(activity, cart, unconsumedProducts, "", outofstock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the fetch started in loadVariants. It stores the product info on the item and
     * multiplies the variant counts of every option, counting an empty option as 1, to get the
     * number of combinations; comparing that with variantCount decides whether the add-variant
     * link shows. Example: 3 colours and 2 sizes give 6, so with variantCount 4 the link appears.
     */
    private void bindProductInfo(CartProductBean cartItem, CartItemHolder holder, ProductInfoBean productInfoBean, int position) {
        try {
            cartItem.productInfo = productInfoBean;
            if (AppUtils2.isNotEmpty(productInfoBean)) {
                int mulb = 1;
                try {
                    for (int i = 0; i < cartItem.productInfo.productOptions.size(); i++) {
                        try {
                            ArrayList<Variant> variants = cartItem.productInfo.productOptions.get(i).variants;
                            int r = cartItem.productInfo.productOptions.get(i).variants.size() - 1;
                            int nfac = factorial(variants.size());
                            int rfac = factorial(r);
                            int matchnr = Math.max(variants.size(), 1);
                            mulb *= matchnr;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (AppUtils2.isNotEmpty(cartItem.bulkDiscount)) {
                    try {
                        // For bulk discount products with a variant list and missing combinations,
                        // a Quantity option with five choices is appended to productOptions so the
                        // option sheet can pick a quantity too. Choices start at 1 and step by
                        // deliveryDate parsed as a number: a step of 2 gives 1, 3, 5, 7, 9, and a
                        // step of 0 gives five choices of 1.
                        if (AppUtils2.isNotEmpty(cartItem.variants) && mulb != cartItem.variantCount) {
                            holder.addVariantText.setVisibility(View.VISIBLE);
                            ProductOptions qo = new ProductOptions();
                            qo.optionName = "Quantity";
                            qo.optionText = "Quantity";
                            qo.optionType = "Quantity";
                            ArrayList<Variant> options = new ArrayList<Variant>();
                            int qty = 1;
                            while (options.size() < 5) {
                                Variant v = new Variant();
                                v.variantId = "Quantity";
                                v.variantName = qty + "";
                                v.variantId = qty + "";
                                options.add(v);
                                qty += NumberUtils.parseIntOrZero(productInfoBean.deliveryDate);
                            }
                            qo.variants = options;
                            productInfoBean.productOptions.add(qo);

                        } else {
                            holder.addVariantText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (AppUtils2.isNotEmpty(PrefsHelper.getBoolean(activity, "is_show_add_variant", false)) && cartItem.variantCount != mulb) {
                    // Products without a bulk discount show the link only with the
                    // is_show_add_variant preference passing and the same combination count
                    // mismatch.
                    holder.addVariantText.setVisibility(View.VISIBLE);
                } else {
                    holder.addVariantText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the code from the applied list inside the current cart, then refetches the cart so the
     * server recomputes the prices without it.
     */
    private void removeCouponOnClick(AppliedCoupon couponHeader, String coupon, View v) {
        couponHeader.codes.remove(coupon);
        refreshCartAfterCoupon();
    }

    /**
     * Opens the coupon screen with request code 120 when a cart exists and either instant payment
     * is on or CartHelper allows coupons for this cart; bank offers, cart and address travel as
     * extras and the result comes back through the host activity.
     */
    private void openCouponsOnClick(View v) {
        if(cart != null && (instantPayment || CartHelper.isCouponApplyAllowed(activity, cart))) {
            Intent intent = new Intent(activity, CouponActivity.class);
            intent.putParcelableArrayListExtra("bank_offer", bankOffers);
            intent.putExtra("cart_bean", cart);
            intent.putExtra("extra_address", address);
            intent.putExtra("is_instant_payment", instantPayment);
            activity.startActivityForResult(intent, 120);
        }
    }

    /**
     * Bound to the delete icon, whose tag is the item. It builds one copy of the item per variant,
     * each with that variant's colorName in imageUrl and its product id in deliveryDate, or a
     * single copy for a plain item, and passes the list to the dialog CartHelper shows.
     */
    private void onCheckoutClick(View v) {
        ArrayList<CartProductBean> unconsumedProducts = new ArrayList<>();
        CartProductBean cartItem = (CartProductBean) v.getTag();
        if (!AppUtils2.isNotEmpty(cartItem)) {
            return;
        }

        ArrayList<CartProductVariantBean> variants = cartItem.variants;
        boolean outofstock = false;
        if ((AppUtils2.isNotEmpty(variants)) || AppUtils2.isNotEmpty(cartItem.variant)) {
            int size = 0;

            if (AppUtils2.isNotEmpty(variants)) {
                size = variants.size();
            } else {
                size = 1;
            }

            // A failure while building one copy is printed and skipped, so the remaining copies
            // still reach the dialog.
            for (int i = 0; i < size; i++) {
                try {
                    CartProductBean cartPro2 = new CartProductBean(cartItem);
                    CartProductVariantBean variant = null;
                    if (AppUtils2.isNotEmpty(variants)) {
                        variant = variants.get(i);
                    } else {
                        if (AppUtils2.isNotEmpty(cartItem.variant.details)) {
                            variant = cartItem.variant;
                        }
                    }

                    if (variant != null) {
                        cartPro2.imageUrl = variant.colorName;
                        try {
                            cartPro2.deliveryDate = variant.details.getProductId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        outofstock = NumberUtils.parseIntOrZero(variant.code) == 0;
                    }

                    unconsumedProducts.add(cartPro2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            CartProductBean cartPro2 = new CartProductBean(cartItem);
            cartPro2.imageUrl = cartItem.imageUrl;
            unconsumedProducts.add(cartPro2);

            if (cartItem.stock == 0) {
                outofstock = true;
            }
        }

        // A null address only skips the stamping here, so the dialog still opens.
        if (address != null) {
            cart.cartId = address.id;
            cart.userId = address.zipcode;
        }

        if (outofstock) {
            CartHelper.getInstance().showOutOfStockDialog(activity, cart, unconsumedProducts, "", false);
        } else {
            CartHelper.getInstance().showOutOfStockDialog(activity, cart, unconsumedProducts, "", false);
        }
    }

    /**
     * Footer counterpart of removeCouponOnClick, with the same removal and refetch.
     */
    private void removeCouponAfterApply(AppliedCoupon couponHeader, String coupon, View v) {
        couponHeader.codes.remove(coupon);
        refreshCartAfterCoupon();
    }

    /**
     * Footer counterpart of openCouponsOnClick, with the same conditions, extras and request code.
     */
    private void openCouponsFromFooter(View v) {
        if(cart != null && (instantPayment || CartHelper.isCouponApplyAllowed(activity, cart))) {
            Intent intent = new Intent(activity, CouponActivity.class);
            intent.putParcelableArrayListExtra("bank_offer", bankOffers);
            intent.putExtra("cart_bean", cart);
            intent.putExtra("extra_address", address);
            intent.putExtra("is_instant_payment", instantPayment);
            activity.startActivityForResult(intent, 120);
        }
    }

    /**
     * The cast requires the host to be a BaseActivity; its top fragment is popped before the
     * product page opens with Cart as the source.
     */
    private void onProductInfoClick(CartProductBean cartItem, View v) {
        ((BaseActivity) activity).popLastFragment();
        AppUtils2.openProductDetail(activity, cartItem.productId, cartItem.sku, "", "Cart");
    }

    private void onProductLinkClick(CartProductBean cartItem, View v) {
        ((BaseActivity) activity).popLastFragment();
        AppUtils2.openProductDetail(activity, cartItem.productId, cartItem.sku, "", "Cart");
    }

    /**
     * Steps the plain quantity down by selectedQty, keeping the old value when the result is not a
     * multiple of the step. When an address is known and the item is at its minimum or the result
     * is 0, the dialog CartHelper shows opens instead of a request. Example: quantity 2 with step
     * 2 gives 0 and opens the dialog; quantity 6 gives 4, which is sent with the row's position.
     */
    private void onMinusClick(CartProductBean cartItem, CartItemHolder holder, View v) {
        // The tag is the adjusted product index set in onBindViewHolder, not the adapter position.
        int position = (int) v.getTag();
        int quantity = cartItem.quantity;
        int updatedQuantity = quantity - Integer.valueOf(cartItem.selectedQty).intValue();
        if (updatedQuantity % Integer.valueOf(cartItem.selectedQty).intValue() == 0) {
            quantity = updatedQuantity;
        }

        if (address != null && (cartItem.quantity == cartItem.minQuantity || quantity == 0)) {
            ArrayList<CartProductBean> unconsumedProducts = new ArrayList<>();
            unconsumedProducts.add(cartItem);
            cart.cartId = address.id;
            cart.userId = address.zipcode;
            CartHelper.getInstance().showOutOfStockDialog(activity, cart, unconsumedProducts, "", false);
        } else {
            holder.quantityEdit.setText(quantity + "");

            // Loader
            holder.quantityEdit.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.plusButton.setEnabled(false);
            holder.minusButton.setEnabled(false);

            CartProductBean updateCartPro = new CartProductBean();
            updateCartPro.quantity = quantity;
            updateCartPro.productId = cartItem.productId;
            updateCartPro.imageUrl = cartItem.imageUrl;
            updateCartPro.extras = cartItem.extras;

            cartItem.updating = true;
            CartApi2.addToCart(activity, listener, updateCartPro, cart, false, position, false, 1, "", "");
        }
    }

    /**
     * Steps the plain quantity up by selectedQty and checks it against cart.maxQuantity, then the
     * item stock; over either limit the item quantity is set to that limit and a toast is shown,
     * with no request. Example: quantity 4, step 2, stock 5 and maximum 10 give 6, above stock, so
     * quantity becomes 5.
     */
    private void onPlusClick(CartProductBean cartItem, CartItemHolder holder, View v) {
        final int position = (int) v.getTag();
        int quantity = cartItem.quantity;
        final int maxQuantity = cartItem.stock;

        int updatedQuantity = Integer.valueOf(cartItem.selectedQty).intValue() + quantity;
        if (updatedQuantity % Integer.valueOf(cartItem.selectedQty).intValue() == 0) {
            quantity = updatedQuantity;
        }

        if (quantity > cart.maxQuantity) {
            cartItem.quantity = cart.maxQuantity;
            Toast.makeText(activity, "Maximum " + cart.maxQuantity + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
        } else if (quantity > maxQuantity) {
            cartItem.quantity = maxQuantity;
            Toast.makeText(activity, "Only " + cartItem.stock + " quantity left in stock.", Toast.LENGTH_LONG).show();
        } else {
            holder.quantityEdit.setText(cartItem.quantity + "");

            // Loader
            holder.quantityEdit.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.plusButton.setEnabled(false);
            holder.minusButton.setEnabled(false);

            CartProductBean updateCartPro = new CartProductBean();
            updateCartPro.quantity = quantity;
            updateCartPro.productId = cartItem.productId;
            updateCartPro.imageUrl = cartItem.imageUrl;

            // Loader
            cartItem.updating = true;
            updateCartPro.extras = cartItem.extras;

            CartApi2.addToCart(activity, listener, updateCartPro, cart, false, position, false, 1, "", "");
        }
    }

    /**
     * Shows the item's returnPolicy text in a tooltip anchored on the tapped icon.
     */
    private void onCbInfoClick(CartProductBean item, View v) {
        TooltipHelper.showVipClubTooltip(activity, v, null, item.returnPolicy);
    }

    /**
     * Shows the bulk discount tiers, or the wholesale tiers when there is no bulk discount;
     * onBindViewHolder wires this tap only for items with a bulk discount.
     */
    private void onShippingInfoClick(CartProductBean item, View v) {
        if (AppUtils2.isNotEmpty(item.bulkDiscount)) {
            new BulkDiscountDialog().showBulkDiscountDialog(activity, item.bulkDiscount.priceTiers);
        } else {
            new BulkDiscountDialog().showBulkDiscountDialog(activity, item.wholesale.priceTiers);
        }
    }

    /**
     * cart.status doubles as the redeemed amount, with 0 meaning nothing is applied. A tap with
     * nothing applied sets it to the address's balance and applies it, provided both the balance
     * and cart.total are positive; a tap with an amount applied resets it to 0 and removes it.
     * Example: balance 250, total 900, status 0 give status 250 and applyCbCredit(false).
     */
    private void onRedeemClick(View v) {
        // Redeem Click
        if (cart != null) {
            if (cart.status == 0) {
                try {
                    if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0 && cart.total > 0) {
                        cart.status = NumberUtils.parseIntOrZero(address.cluesBucks);
                        applyCbCredit(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cart.status = 0;
                applyCbCredit(true);
            }
        }
    }

    /**
     * Without a network only a toast is shown; otherwise the full product info is fetched and
     * handed to bindProductInfo together with this row's holder and item.
     */
    private void loadVariants(CartItemHolder holder, CartProductBean cartItem) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        VeldaniaApiClient.getInstance().fetchFullProductInfo(activity, cartItem.productId, (result, statusCode) -> bindProductInfo(cartItem, holder, result, statusCode));
    }

    /**
     * Replaces one URL span with a clickable span over the same range and flags, so a tap routes
     * the URL through DeepLinkHandler with the current fragment rather than opening it as a plain
     * link. The range is read before the old span is removed, because getSpanStart returns -1 for
     * a span that is no longer attached.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        try {

            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        // Nothing happens when no fragment is current or the span has no URL.
                        Fragment fragment = AppUtils2.getCurrentFragment(activity);
                        if (AppUtils2.isNotEmpty(fragment) && span != null && span.getURL() != null) {
                            DeepLinkHandler deepLinkHandler = new DeepLinkHandler(activity);
                            deepLinkHandler.handleDeepLink(span.getURL(), fragment, true, "", true, false);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Branches on the holder's class rather than on the view type, so the blank fallback holder
     * from onCreateViewHolder binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CartHeaderHolder) {
            try {
                CartHeaderHolder holder = (CartHeaderHolder) viewHolder;
                // showHappyHours receives the five happy hour values in this fixed order: type
                // name, start time, end time, show-timer value and amount.
                String[] happyHour = new String[5];
                happyHour[0] = cart.happyHourCbTypeName;
                happyHour[1] = cart.happyHourStartTime;
                happyHour[2] = cart.happyHourEndTime;
                happyHour[3] = cart.happyHourShowTimer;
                happyHour[4] = cart.happyHourCbValue;
                AppUtils.showHappyHours(activity, holder.happyHourLayout, happyHour);

                // Outside the unserviceable and instant payment modes the header lists offers;
                // inside them it shows the shipping address instead.
                if (!pincodeUnserviceable && !instantPayment) {
                    holder.shippingLocationLayout.setVisibility(View.GONE);
                    addOffersToLayout(holder.promotionContainer);
                    // More than one offer row turns promotionText into a collapsible summary whose
                    // arrow follows the container's visibility. With one row or none, the
                    // container is emptied and hidden and the text shows the last offer directly,
                    // links included.
                    if (holder.promotionContainer.getChildCount() > 1) {
                        holder.promotionText.setOnClickListener(v -> {
                            if (holder.promotionContainer.getChildCount() > 0) {
                                if (holder.promotionContainer.getVisibility() == View.VISIBLE) {
                                    holder.promotionContainer.setVisibility(View.GONE);
                                    holder.promotionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                                } else {
                                    holder.promotionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                                    holder.promotionContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        holder.promotionText.setText(promotionCount + " Offers Applicable For This Order");
                        holder.promotionText.setTextColor(-10040320);
                        if (holder.promotionContainer.getVisibility() == View.VISIBLE) {
                            holder.promotionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                        } else {
                            holder.promotionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                        }
                    } else {
                        holder.promotionText.setTextColor(-8355712);
                        holder.promotionContainer.removeAllViews();
                        holder.promotionContainer.setVisibility(View.GONE);
                        setHtmlText(holder.promotionText, lastPromotionText);
                        holder.promotionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    holder.shippingLocationLayout.setVisibility(View.VISIBLE);
                    bindShippingAddress(holder);
                }

                // VIP Gold upgrade
                if (!instantPayment && vipGoldEnabled && !cart.hasVipGold && !CartHelper.hasLcgTag(cart) && AppUtils2.isNotEmpty(productInfo)) {
                    // The upgrade card needs instant payment off, the feature flag on, a cart
                    // without VIP gold or the tag CartHelper checks, and product info from
                    // setProductInfo. Example: a shortDescription of Text|Tip shows Text and uses
                    // Tip as the tooltip; without a pipe the tooltip is empty.
                    try {
                        holder.vipGoldLayout.setVisibility(View.VISIBLE);
                        String[] vipGoldInfo = productInfo.shortDescription.split("\\|");
                        String vipGoldTip = vipGoldInfo.length > 1 ? vipGoldInfo[1] : "";
                        holder.vipGoldInfoText.setText("" + vipGoldInfo[0]);
                        holder.priceText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(productInfo.priceList.get(0).price));
                        holder.mrpText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(productInfo.mrp));
                        holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.vipGoldInfoIcon.setOnClickListener(v -> TooltipHelper.showVipClubTooltip(activity, holder.vipGoldInfoIcon, "", vipGoldTip));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else {
                    holder.vipGoldLayout.setVisibility(View.GONE);
                    // Without the card, codLayout shows only for a VIP gold cart holding exactly
                    // one product.
                    if (cart.hasVipGold && products.size() == 1) {
                        holder.codLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.codLayout.setVisibility(View.GONE);
                    }
                }

                // The WebViewClient set in CartHeaderHolder hides this view if loading fails.
                if (AppUtils2.isNotEmpty(cartCommUrl)) {
                    holder.communicationWebView.setVisibility(View.VISIBLE);
                    holder.communicationWebView.loadUrl(cartCommUrl);
                } else {
                    holder.communicationWebView.setVisibility(View.GONE);
                }

                // Unchecking fires onVipGoldToggled with false, which sends nothing, so the switch
                // resets without a request.
                if (!cart.hasVipGold) {
                    holder.vipGoldSwitch.setChecked(false);
                }

                if (hasPromotions()) {
                    holder.promotionLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.promotionLayout.setVisibility(View.GONE);
                }

                // Signed-in users get the balance card; bindRedeemButton chooses its text and
                // button from cbStatus and cart.status.
                if (loggedIn) {
                    holder.cbLayout.setVisibility(View.VISIBLE);
                    updateCbText(holder.cbInfoText);
                    bindRedeemButton(holder.redeemButton, holder.cbText, holder.cbInfoIcon, holder.cbLayout);
                } else {
                    holder.cbLayout.setVisibility(View.GONE);
                }

                // Coupons
                if (!pincodeUnserviceable && !instantPayment) {
                    holder.couponsLayout.setVisibility(View.GONE);
                } else {
                    // Header coupon block, shown in the unserviceable and instant payment modes
                    // and hidden otherwise; the footer builds the same block the same way.
                    AppliedCoupon appliedCoupon = cart.appliedCoupon;
                    holder.couponContainer.removeAllViews();
                    // With codes applied, the title counts them, singular for one and with
                    // Coupon/Offer wording in instant payment, and each code gets a chip with its
                    // own remove link. The grey arrow shows only when more coupons can be opened.
                    if (appliedCoupon != null && appliedCoupon.codes != null && appliedCoupon.codes.size() > 0) {
                        if (appliedCoupon.codes.size() == 1) {
                            if (instantPayment) {
                                holder.couponTitle.setText(appliedCoupon.codes.size() + " Coupon/Offer Applied");
                            } else {
                                holder.couponTitle.setText(appliedCoupon.codes.size() + " Offer Applied");
                            }
                        } else if (instantPayment) {
                            holder.couponTitle.setText(appliedCoupon.codes.size() + " Coupons/Offers Applied");
                        } else {
                            holder.couponTitle.setText(appliedCoupon.codes.size() + " Offers Applied");
                        }

                        if (!instantPayment && !CartHelper.isCouponApplyAllowed(activity, cart)) {
                            holder.couponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, 0, 0);
                        } else {
                            holder.couponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, R.drawable.ic_arrow_grey, 0);
                        }

                        for (String coupon : appliedCoupon.codes) {
                            View couponView = LayoutInflater.from(activity).inflate(R.layout.layout_coupon, holder.couponContainer, false);
                            TextView couponText = (TextView) couponView.findViewById(R.id.tv_coupon);
                            couponView.findViewById(R.id.tv_remove).setOnClickListener(v -> removeCouponOnClick(appliedCoupon, coupon, v));
                            couponText.setText(coupon);
                            holder.couponContainer.addView(couponView);
                        }
                    } else {
                        // Without applied codes the title counts applicable offers from
                        // countOffers, using the Coupons/Offers wording when bank offers exist,
                        // and falls back to the apply-coupon string at zero.
                        int offersCount = countOffers();
                        if (offersCount > 0) {
                            if (offersCount == 1) {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    holder.couponTitle.setText(offersCount + " Coupons/Offers Applicable");
                                } else {
                                    holder.couponTitle.setText(offersCount + " Offer Applicable For This Order");
                                }
                            } else {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    holder.couponTitle.setText(offersCount + " Coupons/Offers Applicable");
                                } else {
                                    holder.couponTitle.setText(offersCount + " Offers Applicable For This Order");
                                }
                            }
                        } else {
                            holder.couponTitle.setText(activity.getString(R.string.apply_coupon));
                        }
                    }
                    holder.couponTitle.setOnClickListener(v -> openCouponsOnClick(v));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else if (viewHolder instanceof CartFooterHolder) {
            CartFooterHolder holder = (CartFooterHolder) viewHolder;
            // Saved so product rows can call bindFooterTotals later; it always points at the last
            // footer holder bound.
            footerHolder = holder;
            if (cart != null) {
                if (!instantPayment) {
                    // The discount row shows the order discount minus the like discount, which has
                    // its own row. Example: orderDiscount 300 and totalLikeDiscount 100 show
                    // deductions of 200 and 100.
                    if (cart.orderDiscount - cart.totalLikeDiscount <= 0) {
                        holder.totalDiscountLayout.setVisibility(View.GONE);
                    } else {
                        holder.totalDiscountLayout.setVisibility(View.VISIBLE);
                        footerHolder.totalDiscountText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.orderDiscount - cart.totalLikeDiscount));
                    }

                    if (cart.totalLikeDiscount > 0) {
                        footerHolder.totalLikeDiscountText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.totalLikeDiscount));
                        footerHolder.totalLikeDiscountLayout.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.totalLikeDiscountLayout.setVisibility(View.GONE);
                    }

                    if (cart.totalShipping == 0) {
                        footerHolder.totalShippingText.setText("Free");
                    } else {
                        footerHolder.totalShippingText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.totalShipping));
                    }

                    if (cart.shippingDiscount == 0) {
                        footerHolder.shippingDiscountLayout.setVisibility(View.GONE);
                    } else {
                        footerHolder.shippingDiscountLayout.setVisibility(View.VISIBLE);
                        footerHolder.shippingDiscountText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.shippingDiscount));
                    }

                    footerHolder.totalOrderText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.subtotal));

                    // bindFooterTotals at the end of this bind writes these two rows again outside
                    // instant payment: with auto apply on, the first row uses appliedNonCbPlus
                    // instead of totalAppliedCluesBucks, and with it off both rows are hidden.
                    if (cart.totalAppliedCluesBucks > 0 && footerHolder.totalCbLayout.getVisibility() == View.GONE) {
                        footerHolder.appliedCbText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.totalAppliedCluesBucks));
                        footerHolder.appliedCbContainer.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.appliedCbContainer.setVisibility(View.GONE);
                    }

                    if (cart.appliedCbPlus > 0 && footerHolder.totalCbLayout.getVisibility() == View.GONE) {
                        footerHolder.totalCbPlusText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.appliedCbPlus));
                        footerHolder.totalCbPlusTitle.setText(Html.fromHtml("Total CluesBucks+ used"));
                        footerHolder.appliedCbPlusLayout.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.appliedCbPlusLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Instant payment hides the whole breakdown and the grand total, leaving the
                    // coupon block and the VIP card.
                    holder.totalCbLayout.setVisibility(View.GONE);
                    footerHolder.shippingChargesLayout.setVisibility(View.GONE);
                    footerHolder.totalDiscountLayout.setVisibility(View.GONE);
                    footerHolder.totalOrderValueLayout.setVisibility(View.GONE);
                    footerHolder.shippingDiscountLayout.setVisibility(View.GONE);
                    footerHolder.totalLikeDiscountLayout.setVisibility(View.GONE);
                    if (instantPayment) {
                        footerHolder.legalMsgText.setVisibility(View.GONE);
                        footerHolder.grandTotalLayout.setVisibility(View.GONE);
                        footerHolder.shadowDownLine.setVisibility(View.GONE);
                        footerHolder.shadowUpLine.setVisibility(View.GONE);
                    }
                }

                // Coupons
                if (!pincodeUnserviceable && !instantPayment) {
                    footerHolder.couponsLayout.setVisibility(View.GONE);
                } else {
                    AppliedCoupon appliedCoupon = cart.appliedCoupon;
                    footerHolder.couponContainer.removeAllViews();
                    if (appliedCoupon != null && appliedCoupon.codes != null && appliedCoupon.codes.size() > 0) {
                        if (appliedCoupon.codes.size() == 1) {
                            if (instantPayment) {
                                footerHolder.couponTitle.setText(appliedCoupon.codes.size() + " Coupon/Offer Applied");
                            } else {
                                footerHolder.couponTitle.setText(appliedCoupon.codes.size() + " Offer Applied");
                            }
                        } else if (instantPayment) {
                            footerHolder.couponTitle.setText(appliedCoupon.codes.size() + " Coupons/Offers Applied");
                        } else {
                            footerHolder.couponTitle.setText(appliedCoupon.codes.size() + " Offers Applied");
                        }

                        if (!instantPayment && !CartHelper.isCouponApplyAllowed(activity, cart)) {
                            footerHolder.couponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, 0, 0);
                        } else {
                            footerHolder.couponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, R.drawable.ic_arrow_grey, 0);
                        }

                        for (String coupon : appliedCoupon.codes) {
                            View couponView = LayoutInflater.from(activity).inflate(R.layout.layout_coupon, footerHolder.couponContainer, false);
                            TextView couponText = (TextView) couponView.findViewById(R.id.tv_coupon);
                            couponView.findViewById(R.id.tv_remove).setOnClickListener(v -> removeCouponAfterApply(appliedCoupon, coupon, v));
                            couponText.setText(coupon);
                            footerHolder.couponContainer.addView(couponView);
                        }
                    } else {
                        int offersCount = countOffers();
                        if (offersCount > 0) {
                            if (offersCount == 1) {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    footerHolder.couponTitle.setText(offersCount + " Coupons/Offers Applicable");
                                } else {
                                    footerHolder.couponTitle.setText(offersCount + " Offer Applicable For This Order");
                                }
                            } else {
                                if (bankOffers != null && bankOffers.size() > 0) {
                                    footerHolder.couponTitle.setText(offersCount + " Coupons/Offers Applicable");
                                } else {
                                    footerHolder.couponTitle.setText(offersCount + " Offers Applicable For This Order");
                                }
                            }
                        } else {
                            footerHolder.couponTitle.setText(activity.getString(R.string.apply_coupon));
                        }
                    }
                    footerHolder.couponTitle.setOnClickListener(v -> openCouponsFromFooter(v));
                }

                // The footer's balance card is always hidden, so redemption happens only from the
                // header; instant payment keeps only the bottom 10dp of padding.
                int padding = AppUtils2.dpToPx(activity, 10.0f);
                footerHolder.cbLayout.setVisibility(View.GONE);
                if (instantPayment) {
                    footerHolder.couponsLayout.setPadding(0, 0, 0, padding);
                } else {
                    footerHolder.couponsLayout.setPadding(0, padding, 0, padding);
                }
                bindFooterTotals(footerHolder, cart);
            }
        } else if (viewHolder instanceof CartItemHolder) {
            CartItemHolder holder = (CartItemHolder) viewHolder;
            // The condition reduces to hasHeaderRow(), which already includes instantPayment, and
            // turns the adapter position into a product index. Example: with a header, position 1
            // becomes product 0.
            if (hasHeaderRow() && !instantPayment || instantPayment) {
                position--;
            }
            CartProductBean cartItem = products.get(position);
            if (cartItem != null) {
                try {
                    List<ImageBean> images = cartItem.images;
                    if (images != null && images.size() > 0) {
                        ImageBean image = cartItem.images.get(0);
                        RequestManager.loadImage(activity, image.url, holder.itemImage);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                holder.itemImage.setOnClickListener(v -> onProductInfoClick(cartItem, v));
                holder.itemNameText.setOnClickListener(v -> onProductLinkClick(cartItem, v));
                holder.itemNameText.setText(cartItem.sku);
                holder.bulkDiscountMsgText.setVisibility(View.GONE);

                try {
                    // Variant rows and the product info fetch are skipped in instant payment,
                    // where the stepper is hidden too.
                    if (!instantPayment) {
                        bindVariants(holder, position, cartItem);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // Wallet balance for instant payment
                if (instantPayment) {
                    holder.quantityLayout.setVisibility(View.GONE);
                    // Wallet used is capped at the cart total. Example: total 800 with a balance
                    // of 1000 shows 800 used and 0 payable; a balance of 300 shows 300 used and
                    // 500 payable. The default -1 hides these rows.
                    int walletUsed = walletBalance;
                    if (walletUsed > -1) {
                        int grandTotal = cart.total;
                        int payable;
                        if (walletUsed >= grandTotal) {
                            walletUsed = grandTotal;
                            payable = 0;
                        } else {
                            payable = grandTotal - walletUsed;
                        }
                        holder.walletLayout.setVisibility(View.VISIBLE);
                        holder.walletBalanceUsedText.setText("-" + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(walletUsed));
                        holder.totalPayableText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(payable));
                    } else {
                        holder.walletLayout.setVisibility(View.GONE);
                    }
                }

                bindProductMessages(cartItem, holder);

                // The adjusted index becomes the tag that the plus, minus and typed-quantity
                // handlers use to find the product.
                holder.quantityEdit.setTag(Integer.valueOf(position));
                holder.minusButton.setTag(Integer.valueOf(position));
                holder.plusButton.setTag(Integer.valueOf(position));
                holder.quantityEdit.setText("" + cartItem.quantity);
                holder.minusButton.setOnClickListener(v -> onMinusClick(cartItem, holder, v));
                holder.plusButton.setOnClickListener(v -> onPlusClick(cartItem, holder, v));
                holder.priceCrossQtyText.setText("Deal Price");

                int discount = cartItem.viewCount;
                // orderValue starts as price times quantity; when color is non-empty, viewCount is
                // subtracted and a positive warrantyMonths is added back.
                int orderValue = cartItem.price * cartItem.quantity;
                if (AppUtils2.isNotEmpty(cartItem.color)) {
                    orderValue -= discount;
                }
                if (AppUtils2.isNotEmpty(cartItem.color)) {
                    int extraDiscount = cartItem.warrantyMonths;
                    if (extraDiscount > 0) {
                        orderValue += extraDiscount;
                    }
                }

                // A zero maxOrder or a single unit shows the plain label; otherwise the per-unit
                // fee and quantity are shown. Example: maxOrder 40 and quantity 3 show 40 x 3, and
                // shipping below becomes 120.
                if (cartItem.maxOrder == 0) {
                    holder.shippingCrossQtyText.setText("Shipping Fee");
                } else if (cartItem.quantity == 1) {
                    holder.shippingCrossQtyText.setText("Shipping Fee");
                } else {
                    holder.shippingCrossQtyText.setText("Shipping Fee: " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.maxOrder) + " x " + cartItem.quantity);
                }

                // VIP Club
                if (cartItem.orderLimit > 0 && !instantPayment) {
                    // Each item's VIP card shows orderLimit as an amount credited on delivery,
                    // worded CB+ for featured items, and takes the gold style when CartHelper
                    // finds the gold tag on the cart.
                    holder.vipClubLayout.setVisibility(View.VISIBLE);
                    if (cartItem.isFeatured) {
                        holder.vipClubText.setText(Html.fromHtml("<b><font color ='#212121'>" + AppUtils2.formatThousands(cartItem.orderLimit) + " CluesBucks+</font></b> extra on delivery"));
                    } else {
                        holder.vipClubText.setText(Html.fromHtml("<b><font color ='#212121'>" + AppUtils2.formatThousands(cartItem.orderLimit) + " CluesBucks</font></b> extra on delivery"));
                    }
                    holder.vipClubInfoIcon.setOnClickListener(v -> onCbInfoClick(cartItem, v));
                    if (cartItem.isNew) {
                        holder.vipClubIcon.setVisibility(View.GONE);
                    }
                    if (CartHelper.hasLcgTag(cart)) {
                        holder.vipClubIcon.setImageResource(R.drawable.vip_gold);
                        holder.vipClubLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_gold));
                    } else {
                        holder.vipClubIcon.setImageResource(R.drawable.vip_club);
                        holder.vipClubLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_club));
                    }
                } else {
                    holder.vipClubText.setText("");
                    holder.vipClubLayout.setVisibility(View.GONE);
                }

                if (AppUtils2.isNotEmpty(cartItem.shippingNote)) {
                    holder.validTillText.setText("Expires on " + cartItem.shippingNote);
                } else {
                    holder.validTillText.setText("");
                }

                if (cartItem.warrantyMonths > 0) {
                    holder.sellerDiscountLayout.setVisibility(View.VISIBLE);
                    holder.sellerDiscountText.setText("Extra Discount " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.warrantyMonths));
                } else {
                    holder.sellerDiscountLayout.setVisibility(View.GONE);
                }

                // Per-item shipping is maxOrder times quantity; it feeds the shipping line and the
                // item total.
                int shipping = cartItem.maxOrder * cartItem.quantity;

                // Bulk discount
                if (!AppUtils2.isNotEmpty(cartItem.bulkDiscount) && !AppUtils2.isNotEmpty(cartItem.wholesale) && cartItem.minQuantity <= 1) {
                    holder.bulkDiscountDialogText.setVisibility(View.GONE);
                    holder.bulkDiscountQtyText.setVisibility(View.GONE);
                    holder.bulkDiscountLayout.setVisibility(View.GONE);
                } else {
                    // The bulk box shows for a bulk discount, a wholesale price list or a minimum
                    // above 1; only a bulk discount adds the tier dialog link.
                    holder.bulkDiscountLayout.setVisibility(View.VISIBLE);
                    holder.bulkDiscountQtyText.setText("Min Qty: " + cartItem.minQuantity);
                    if (AppUtils2.isNotEmpty(cartItem.bulkDiscount)) {
                        holder.bulkDiscountDialogText.setVisibility(View.VISIBLE);
                        holder.bulkDiscountDialogText.setOnClickListener(v -> onShippingInfoClick(cartItem, v));
                    } else {
                        holder.bulkDiscountDialogText.setVisibility(View.GONE);
                    }
                }

                if (instantPayment) {
                    holder.deleteIcon.setVisibility(View.GONE);
                } else {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                }
                holder.deleteIcon.setTag(cartItem);
                // The tap passes the tagged item to onCheckoutClick, which builds the list for the
                // dialog CartHelper shows.
                holder.deleteIcon.setOnClickListener(v -> onCheckoutClick(v));

                // movedToWishlist may have just been set by bindProductMessages, so this check
                // must stay after that call.
                if (cartItem.movedToWishlist) {
                    holder.variantInfoLayout.setVisibility(View.GONE);
                } else {
                    holder.variantInfoLayout.setVisibility(View.VISIBLE);
                }

                // Loader
                if (cartItem.updating) {
                    holder.quantityEdit.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.plusButton.setEnabled(false);
                    holder.minusButton.setEnabled(false);
                } else {
                    holder.quantityEdit.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.plusButton.setEnabled(true);
                    holder.minusButton.setEnabled(true);
                }

                // Runs after the loader block and decides the minus button's final state: enabled
                // only above the minimum and not at a quantity of 1.
                int quantity = cartItem.quantity;
                if (quantity > cartItem.minQuantity && quantity != 1) {
                    holder.minusButton.setEnabled(true);
                    holder.minusButton.setAlpha(1.0f);
                } else {
                    holder.minusButton.setEnabled(false);
                    holder.minusButton.setAlpha(0.2f);
                }

                if (cartItem.discountAmount > 0) {
                    holder.totalLikeLayout.setVisibility(View.VISIBLE);
                    holder.totalLikeDiscountText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.discountAmount));
                    holder.totalLikeTitleText.setText(cartItem.badge);
                } else {
                    holder.totalLikeLayout.setVisibility(View.GONE);
                }

                if (cartItem.stockStatus > 0) {
                    holder.wishlistDiscountLayout.setVisibility(View.VISIBLE);
                    holder.wishlistDiscountText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.stockStatus));
                    holder.wishlistDiscountTitleText.setText(cartItem.slug);
                } else {
                    holder.wishlistDiscountLayout.setVisibility(View.GONE);
                }

                holder.instantPayPriceLayout.setVisibility(View.VISIBLE);
                // A zero shipping total reads Free in green.
                if (shipping == 0) {
                    holder.totalShippingValueText.setText(Html.fromHtml("<font color='#50C25F'>Free"));
                } else {
                    holder.totalShippingValueText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(shipping));
                }

                // COD fee
                if (cart.codFee > 0 && "61".equalsIgnoreCase(cart.currency)) {
                    holder.codFeeLayout.setVisibility(View.VISIBLE);
                    holder.codFeeText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.codFee));
                } else {
                    holder.codFeeLayout.setVisibility(View.GONE);
                }

                // A color that parses to a positive number zeroes discount; a positive
                // warrantyMonths is then subtracted from whatever remains.
                if (NumberUtils.parseIntOrZero(cartItem.color) > 0) {
                    discount = 0;
                }
                if (discount > 0) {
                    int extraDiscount = cartItem.warrantyMonths;
                    if (extraDiscount > 0) {
                        discount -= extraDiscount;
                    }
                }

                if (cartItem.warrantyMonths <= 0) {
                    holder.totalDiscountLayout.setVisibility(View.GONE);
                } else {
                    holder.totalDiscountLayout.setVisibility(View.VISIBLE);
                    holder.totalDiscountText.setText("-" + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.warrantyMonths));
                }

                if (cartItem.couponDiscount <= 0) {
                    holder.couponDiscountLayout.setVisibility(View.GONE);
                } else {
                    holder.couponDiscountLayout.setVisibility(View.VISIBLE);
                    holder.couponDiscountText.setText("-" + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.couponDiscount));
                }

                if (cartItem.weight == 0) {
                    holder.shippingDiscountLayout.setVisibility(View.GONE);
                } else {
                    holder.shippingDiscountLayout.setVisibility(View.VISIBLE);
                    holder.shippingDiscountText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cartItem.weight));
                }

                holder.totalOrderText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(orderValue));

                if (cart.appliedSegregationNonCbPlus > 0) {
                    holder.totalCbText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.appliedSegregationNonCbPlus));
                    holder.totalCbLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.totalCbLayout.setVisibility(View.GONE);
                }

                if (cart.appliedSegregationCbPlus > 0) {
                    holder.totalCbPlusTitleText.setText(Html.fromHtml("Total CluesBucks+ used"));
                    holder.totalCbPlusText.setText("- " + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.appliedSegregationCbPlus));
                    holder.totalCbPlusLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.totalCbPlusLayout.setVisibility(View.GONE);
                }

                // Example with color empty and parsing to 0: price 500, quantity 2, viewCount 100,
                // maxOrder 40, couponDiscount 50 and the other amounts 0 give orderValue 1000,
                // shipping 80 and discount 100, so total = 1000 + 80 − 100 − 50 = 930. Instant
                // payment shows cart.total instead.
                int total = orderValue + shipping - discount - cartItem.weight - cartItem.stockStatus - cartItem.warrantyMonths - cartItem.couponDiscount;
                if (instantPayment) {
                    holder.grandTotalText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                } else {
                    holder.grandTotalText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(total));
                }

                if (!instantPayment) {
                    holder.grandTotalTitleText.setText(activity.getString(R.string.total));
                    holder.totalCbPlusLayout.setVisibility(View.GONE);
                    holder.totalCbLayout.setVisibility(View.GONE);
                }
            }

            // Refreshes the footer after every product bind; bindFooterTotals returns at once when
            // no footer has bound yet.
            if (cart != null) {
                bindFooterTotals(footerHolder, cart);
            }
        }
    }

    /**
     * View types 0, 2 and 1 inflate the header, footer and product layouts. Any other type, or an
     * inflation failure, which is logged with the type, yields a blank ItemViewHolder that
     * onBindViewHolder leaves alone.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        try {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_header, parent, false);
                holder = new CartHeaderHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_footer, parent, false);
                holder = new CartFooterHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_cardview, parent, false);
                holder = new CartItemHolder(view);
            } else {
                holder = new ItemViewHolder(new View(activity));
            }
            return holder;
        } catch (Exception ex) {
            LogUtils.logCrashlytics("CartAdapter onCreateViewHolder View Type = " + viewType);
            LogUtils.logException(ex);
        }

        return new ItemViewHolder(new View(activity));
    }

    /**
     * Stores the auto-apply preference as the opposite of remove, shows a loading dialog and
     * refetches the cart with calling area 4 in instant payment and 1 otherwise. On success the
     * listener hears first, then this adapter takes the new cart and its products, toasts and
     * rebinds. On error only the dialog closes, and cart.status keeps the value onRedeemClick gave
     * it.
     */
    private void applyCbCredit(boolean remove) {
        if (address != null) {
            cart.cartId = address.id;
            cart.userId = address.zipcode;
        }
        PrefsHelper.putBoolean(activity, "auto_apply_cb", !remove);

        LoadingDialog dialog = LoadingDialog.show(activity, "", "");
        int cartCallingArea = instantPayment ? 4 : 1;
        CartApi2.fetchCartWithService(activity, ServiceUrls.cartUrl, cart, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cartBean, int totalItems, boolean showCartNotification, boolean previsousCartConsumed) {
                LoadingDialog.dismiss(dialog);

                // The outer listener is told before this adapter swaps its own cart, so screens
                // holding the cart see the new one too.
                listener.onCartUpdated(cartBean, totalItems, showCartNotification, previsousCartConsumed);

                // Update Adapter
                if (cartBean != null) {
                    cart = cartBean;
                    products = cartBean.products;
                    if (!remove) {
                        Toast.makeText(activity, activity.getString(R.string.cb_applied_succ), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.cb_removed_succ), Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onCartError(int type) {
                LoadingDialog.dismiss(dialog);
            }

        }, -2, cartCallingArea);
    }

    /**
     * Refetches the cart after a code was removed from its applied list. On success the listener
     * is told, the new cart is stored and every row rebinds, then the server's errors or a removal
     * toast are shown and a local broadcast carries the cart to other screens. Unlike
     * applyCbCredit, the product list is not replaced here.
     */
    private void refreshCartAfterCoupon() {
        cart.cartId = address.id;
        cart.userId = address.zipcode;

        LoadingDialog dialog = LoadingDialog.show(activity, "", "");
        int cartCallingArea = instantPayment ? 4 : 1;
        CartApi2.fetchCartWithService(activity, ServiceUrls.cartUrl, cart, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cartBean, int totalItems, boolean showCartNotification, boolean previsousCartConsumed) {
                LoadingDialog.dismiss(dialog);

                listener.onCartUpdated(cartBean, totalItems, showCartNotification, previsousCartConsumed);
                // Update Adapter : Coupons
                if (cartBean != null) {
                    cart = cartBean;
                    notifyDataSetChanged();

                    // Error messages are joined one per line, skipping any message already
                    // contained in the text built so far. Example: A, A, B give A and B on two
                    // lines. The check is a substring test, so a message found inside an earlier
                    // one is dropped too.
                    if (cartBean.messages != null && cartBean.messages.errors != null && cartBean.messages.errors.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String message : cartBean.messages.errors) {
                            if (sb.toString().equals("")) {
                                sb = new StringBuilder(message);
                            } else if (!sb.toString().contains(message)) {
                                sb.append("\n").append(message);
                            }
                        }
                        Toast.makeText(activity, sb + "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.coupon_removed_succ), Toast.LENGTH_SHORT).show();
                    }

                    // Update Cart
                    Intent notifyCartScreenIntent = new Intent("action_update_cart_product");
                    // Receivers of action_update_cart_product get the new cart together with the
                    // page name checkout.
                    notifyCartScreenIntent.putExtra("cart_bean", cart);
                    notifyCartScreenIntent.putExtra("page_name", "checkout");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(notifyCartScreenIntent);
                }
            }

            @Override
            public void onCartError(int type) {
                LoadingDialog.dismiss(dialog);
            }

        }, -1, cartCallingArea);
    }

    /**
     * Builds the header's ship-to line and one-line address. Outside instant payment it starts
     * with Ship To and the capitalised address type; in instant payment it drops both and appends
     * the phone. Nothing changes when address is null.
     */
    private void bindShippingAddress(CartAdapter.CartHeaderHolder holder) {
        String shipTo = "";
        if (!instantPayment) {
            shipTo = "Ship To: ";
        }

        if (address != null) {
            if (AppUtils2.isNotEmpty(address.addressType) && !instantPayment) {
                shipTo += WordUtils.capitalize(address.addressType) + ", ";
            }

            if (AppUtils2.isNotEmpty(address.lastName)) {
                shipTo += address.firstName + " " + address.lastName;
            } else {
                shipTo += address.firstName;
            }

            if (instantPayment) {
                holder.shipToText.setText(Html.fromHtml("<b>" + shipTo + "</b> (" + address.phone + ")"));
            } else {
                holder.shipToText.setText(Html.fromHtml("<b>" + shipTo + "</b>"));
            }

            String addressString = "";
            // state is looked up in AppConfig.stateCodes and, when found, replaced by the
            // stateNames entry at the same index, so the two lists must stay aligned; an unknown
            // code is printed as it is.
            int stateindex = AppConfig.stateCodes.indexOf(address.state);
            String stateName = address.state;
            if (stateindex >= 0) {
                if (AppUtils2.isNotEmpty(address.address2)) {
                    addressString = address.address1 + ", " + address.address2 + ", " + address.city + ", " + AppConfig.stateNames.get(stateindex) + ", " + address.zipcode;
                } else {
                    addressString = address.address1 + ", " + address.city + ", " + AppConfig.stateNames.get(stateindex) + ", " + address.zipcode;
                }
            } else {
                if (AppUtils2.isNotEmpty(address.address2)) {
                    addressString = address.address1 + ", " + address.address2 + ", " + address.city + ", " + stateName + ", " + address.zipcode;
                } else {
                    addressString = address.address1 + ", " + address.city + ", " + stateName + ", " + address.zipcode;
                }
            }

            holder.addressText.setText(addressString);

            // Save the name for the thank-you page
            String name = "";
            if (AppUtils2.isNotEmpty(address.lastName)) {
                name = address.firstName + " " + address.lastName;
            } else {
                name = address.firstName;
            }
            // Side effect of binding: the full name is stored under user_name_on_thank_you for a
            // later screen.
            PrefsHelper.putString(activity, "user_name_on_thank_you", name);
        }
    }

    /**
     * cbStatus 3 hides the whole card. Otherwise status 0 shows a Redeem button with the
     * applicable amount, appliedNonCbPlus plus appliedCbPlus, and any other status shows a Remove
     * button with that status as the used amount. Example: 150 and 50 applicable read as 200
     * CB/CB+ to use; a sum of 0 disables the button and says nothing is redeemable.
     */
    private void bindRedeemButton(TextView redeem, TextView cbText, View cbInfo, View cbLayout) {
        if (cart.cbStatus != 3) {
            if (cart.status == 0) {
                // Redeem
                redeem.setText(activity.getString(R.string.redeem));
                try {
                    if (address != null && NumberUtils.parseIntOrZero(address.cluesBucks) > 0) {
                        // A zero total dims the button without disabling it; onRedeemClick does
                        // nothing while the total is 0.
                        if (cart.total == 0) {
                            redeem.setAlpha(0.4f);
                        } else {
                            redeem.setAlpha(1.0f);
                        }
                        String displayCbAvailableString = "";

                        // Applicable CB
                        if (cart.appliedNonCbPlus + cart.appliedCbPlus <= 0) {
                            displayCbAvailableString = "No CluesBucks Redeemable";
                            cbText.setText(Html.fromHtml(displayCbAvailableString));
                            cbInfo.setVisibility(View.GONE);
                            redeem.setAlpha(0.4f);
                            redeem.setEnabled(false);
                            redeem.setText(activity.getString(R.string.redeem));
                            redeem.setTextColor(activity.getResources().getColor(R.color.white));
                            redeem.setBackgroundResource(R.drawable.bg_btn_orange_rounded);
                        } else {
                            redeem.setAlpha(1.0f);
                            redeem.setEnabled(true);
                            cbInfo.setVisibility(View.VISIBLE);
                            String rupeeSymbol = activity.getString(R.string.rupee_symbol);
                            displayCbAvailableString = "<font color='#212121'>Use <b>" + rupeeSymbol + AppUtils2.formatThousands(cart.appliedNonCbPlus + cart.appliedCbPlus) + " CB/CB+</b> balance</font>";
                            cbText.setText(Html.fromHtml(displayCbAvailableString));

                            redeem.setText(activity.getString(R.string.redeem));
                            redeem.setTextColor(activity.getResources().getColor(R.color.white));
                            redeem.setBackgroundResource(R.drawable.bg_btn_orange_rounded);
                        }
                    } else {
                        // No balance on the address dims the button but leaves it enabled;
                        // onRedeemClick then does nothing because the balance is not positive.
                        cbText.setText(activity.getString(R.string.no_clues_bucks_available));
                        cbInfo.setVisibility(View.GONE);
                        redeem.setAlpha(0.4f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Remove
                redeem.setText(activity.getString(R.string.remove));
                redeem.setTextColor(activity.getResources().getColor(R.color.orange_text_color));
                redeem.setBackgroundResource(R.drawable.bg_btn_orange_border);

                String used = "Used";
                String rupeeSymbol = "<font color='#16a6b1'>" + activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.status) + " CB/CB+</font>";
                String balance = "<font color='#777777'> balance</font>";
                cbText.setText(Html.fromHtml("<b>" + used + " " + rupeeSymbol + " " + balance + "</b>"));
            }

            redeem.setOnClickListener(v -> onRedeemClick(v));
        } else {
            cbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the product's error, info, warning and notice lines, each hidden when empty, and hides
     * all four when the item has no message bean.
     */
    private void bindProductMessages(CartProductBean cartItem, CartItemHolder holder) {
        CartProductMessageBean cartProductMessageBean = cartItem.productMessage;
        if (AppUtils2.isNotEmpty(cartProductMessageBean)) {
            if (AppUtils2.isNotEmpty(cartProductMessageBean.error)) {
                holder.itemErrorText.setVisibility(View.VISIBLE);

                // With an unserviceable pincode, an erroring item with sellerId 0 is marked
                // movedToWishlist and its variant area hidden, and a fixed notice replaces the
                // server error; onBindViewHolder reads the flag right after this call.
                if(pincodeUnserviceable && cartItem.sellerId == 0) {
                    // Product marked for removal
                    cartItem.movedToWishlist = true;
                    holder.variantInfoLayout.setVisibility(View.GONE);
                    holder.itemErrorText.setText("This product will move to wishlist because the pincode is not serviceable.");
                } else {
                    holder.itemErrorText.setText(cartProductMessageBean.error);
                }
            } else {
                holder.itemErrorText.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(cartProductMessageBean.info)) {
                holder.itemInfoText.setVisibility(View.VISIBLE);
                holder.itemInfoText.setText(cartProductMessageBean.info);
            } else {
                holder.itemInfoText.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(cartProductMessageBean.warning)) {
                holder.itemWarningText.setVisibility(View.VISIBLE);
                holder.itemWarningText.setText(cartProductMessageBean.warning);
            } else {
                holder.itemWarningText.setVisibility(View.GONE);
            }
            if (AppUtils2.isNotEmpty(cartProductMessageBean.notice)) {
                holder.itemNoticeText.setVisibility(View.VISIBLE);
                holder.itemNoticeText.setText(cartProductMessageBean.notice);
            } else {
                holder.itemNoticeText.setVisibility(View.GONE);
            }
        } else {
            holder.itemErrorText.setVisibility(View.GONE);
            holder.itemInfoText.setVisibility(View.GONE);
            holder.itemWarningText.setVisibility(View.GONE);
            holder.itemNoticeText.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the cart's VIP text and title when present and hides the card when both are empty. The
     * icon and title colour then follow CartHelper's tags: with the hasLcTag tag and a non-zero
     * vipClubAmount, gold styling for the gold tag and club styling otherwise; without that tag
     * and with a non-zero amount the icon is hidden.
     */
    private void bindVipViews(View vipClubLayout, TextView vipClubText,
                              View vipClubIcon, View vipClubTitle) {
        if (cart != null) {
            boolean disableVipcard = true;
            if (AppUtils2.isNotEmpty(cart.vipClubText)) {
                vipClubText.setText(Html.fromHtml(cart.vipClubText));
                vipClubText.setVisibility(View.VISIBLE);
                disableVipcard = false;
            } else {
                vipClubText.setVisibility(View.GONE);
            }

            if (AppUtils2.isNotEmpty(cart.vipClubTitle)) {
                ((TextView) vipClubTitle).setText(cart.vipClubTitle);
                vipClubTitle.setVisibility(View.VISIBLE);
                disableVipcard = false;
            } else {
                vipClubTitle.setVisibility(View.GONE);
            }

            if (disableVipcard) {
                vipClubLayout.setVisibility(View.GONE);
            } else {
                vipClubLayout.setVisibility(View.VISIBLE);
            }
        }

        if (CartHelper.hasLcTag(cart)) {
            if (cart != null && cart.vipClubAmount != 0) {
                // VIP CLUB
                if (CartHelper.hasLcgTag(cart)) {
                    ((ImageView) vipClubIcon).setImageResource(R.drawable.vip_gold);
                    ((TextView) vipClubTitle).setTextColor(activity.getResources().getColor(R.color.gold));
                    vipClubLayout.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_gold);
                } else {
                    ((ImageView) vipClubIcon).setImageResource(R.drawable.vip_club);
                    ((TextView) vipClubTitle).setTextColor(activity.getResources().getColor(R.color.teal_color));
                    vipClubLayout.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_club);
                }
            }
        } else {
            if (cart != null && cart.vipClubAmount != 0) {
                vipClubIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setBankOffers(ArrayList<BankOffers> bankOffers) {
        this.bankOffers = bankOffers;
    }

    /**
     * The cart and product list are replaced only when both are non-null, while the address is
     * always replaced, even with null. No rebind happens here; callers in this class call
     * notifyDataSetChanged themselves.
     */
    public void setCart(CartBean cart, Address address) {
        if (cart != null && cart.products != null) {
            this.cart = cart;
            products = cart.products;

            AppUtils2.hideKeyboard(activity);
        }

        this.address = address;
    }

    /**
     * Instant payment keeps this false, as in the constructor; rows are not rebound until the next
     * notify.
     */
    public void setPincodeUnserviceable(boolean pincodeUnserviceable) {
        this.pincodeUnserviceable = pincodeUnserviceable;
        if (instantPayment) {
            this.pincodeUnserviceable = false;
        }
    }

    /**
     * Turning instant payment on here leaves pincodeUnserviceable as it was, unlike the
     * constructor.
     */
    public void setInstantPayment(boolean instantPayment) {
        this.instantPayment = instantPayment;
    }

    public void setProductInfo(ProductInfoBean productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * Triggers a full rebind so instant payment rows show the new wallet split.
     */
    public void setWalletBalance(int walletBalance) {
        this.walletBalance = walletBalance;
        notifyDataSetChanged();
    }

    /**
     * Turns an HTML promotion into styled text with working links: Rs becomes the rupee symbol,
     * each link is rerouted by makeLinkClickable, and LinkMovementMethod lets the TextView pass
     * taps to the spans. A null promotion leaves the view's text as it was.
     */
    private void setHtmlText(TextView tvPromotion, String promotion) {
        if (promotion != null) {
            try {
                Spanned spannedText = Html.fromHtml(promotion.replaceAll("Rs", activity.getString(R.string.rupee_symbol)));
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(spannedText);
                URLSpan[] urls = strBuilder.getSpans(0, spannedText.length(), URLSpan.class);
                for (final URLSpan span : urls) {
                    makeLinkClickable(strBuilder, span);
                }
                tvPromotion.setText(strBuilder);
                tvPromotion.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Holds the header views and wires the handlers that need no cart data: the shipping row opens
     * the address book, the balance card toggles its breakdown, and the VIP gold switch adds the
     * upgrade product.
     */
    class CartHeaderHolder extends RecyclerView.ViewHolder {
        RelativeLayout happyHourLayout;
        final CartAdapter adapter = CartAdapter.this;
        View cbLayout, cbInfoIcon, vipGoldLayout;
        TextView cbText, vipGoldInfoText, redeemButton, cbInfoText, priceText, mrpText;
        View vipGoldInfoIcon, couponsLayout, shippingLocationLayout, promotionLayout;
        TextView addressText, shipToText, couponTitle;
        FlowLayout couponContainer;
        Switch vipGoldSwitch;
        View codLayout;
        TextView promotionText;
        LinearLayout promotionContainer;
        WebView communicationWebView;

        CartHeaderHolder(View itemView) {
            super(itemView);

            happyHourLayout = itemView.findViewById(R.id.rl_happy_hour);

            itemView.findViewById(R.id.rl_shipping_location).setOnClickListener(v -> openAddressScreen(null));
            shippingLocationLayout = itemView.findViewById(R.id.ll_shipping_location);
            shipToText = (TextView) itemView.findViewById(R.id.tv_ship_to);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            promotionLayout = itemView.findViewById(R.id.ll_promotion_comm);
            promotionText = (TextView) itemView.findViewById(R.id.tv_promotion);
            promotionContainer = (LinearLayout) itemView.findViewById(R.id.ll_promotion);
            communicationWebView = itemView.findViewById(R.id.wv_communication_msg);
            // A load error hides the message view, so a failed page leaves no empty area in the
            // header.
            communicationWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            cbLayout = itemView.findViewById(R.id.cv_clues_bucks);
            cbText = (TextView) itemView.findViewById(R.id.tv_clues_bucks);
            redeemButton = itemView.findViewById(R.id.tv_redeem);
            cbInfoText = (TextView) itemView.findViewById(R.id.tv_msg_cb_info);
            codLayout = itemView.findViewById(R.id.ll_add_cod_enable);
            cbInfoIcon = itemView.findViewById(R.id.iv_cb_info);
            vipGoldLayout = itemView.findViewById(R.id.rl_upgrade_vip_gold);
            vipGoldInfoText = (TextView) itemView.findViewById(R.id.tv_cart_vip_gold_info);
            mrpText = (TextView) itemView.findViewById(R.id.tv_mrp);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            vipGoldInfoIcon = itemView.findViewById(R.id.iv_cart_vip_gold_info);
            couponsLayout = itemView.findViewById(R.id.ll_coupons);
            couponTitle = (TextView) itemView.findViewById(R.id.tv_coupon_title);
            couponContainer = (FlowLayout) itemView.findViewById(R.id.ll_coupon);
            vipGoldSwitch = (Switch) itemView.findViewById(R.id.switch_vip_gold);

            itemView.findViewById(R.id.cv_clues_bucks).setOnClickListener(v -> toggleCbInfo(v));
            vipGoldSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVipGoldToggled(buttonView, isChecked));
        }

        /**
         * Toggles the breakdown text only while the info icon is visible, which bindRedeemButton
         * allows when some balance is applicable; the arrow follows the new state.
         */
        private void toggleCbInfo(View v) {
            if (cbInfoIcon.getVisibility() == View.VISIBLE) {
                if (cbInfoText.getVisibility() == View.GONE) {
                    cbInfoText.setVisibility(View.VISIBLE);
                    ((ImageView) cbInfoIcon).setImageResource(R.drawable.ic_up_arrow);
                } else {
                    cbInfoText.setVisibility(View.GONE);
                    ((ImageView) cbInfoIcon).setImageResource(R.drawable.ic_down_arrow);
                }
            }
        }

        /**
         * Checking the switch adds one unit of the product id stored under vip_gold_pid; the
         * result goes to the adapter's listener and the loading dialog closes on success or error.
         * Unchecking sends nothing.
         */
        private void onVipGoldToggled(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                CartProductBean cpb = new CartProductBean();
                cpb.quantity = 1;
                cpb.productId = PrefsHelper.getString(activity, "vip_gold_pid", null);
                LoadingDialog dialog = LoadingDialog.show(activity, "", "");
                CartApi2.addToCart(activity, new CartItemListener() {
                    @Override
                    public void onCartUpdated(CartBean cartBean, int totalItems, boolean showCartNotification, boolean previsousCartConsumed) {
                        LoadingDialog.dismiss(dialog);
                        listener.onCartUpdated(cartBean, totalItems, showCartNotification, previsousCartConsumed);
                    }

                    @Override
                    public void onCartError(int type) {
                        LoadingDialog.dismiss(dialog);
                    }
                }, cpb, cart, false, -1, false, 1, "", "");
            }
        }
    }

    /**
     * Holds the footer views; its tooltips and the balance tap are wired once here, and
     * onBindViewHolder and bindFooterTotals fill the values.
     */
    class CartFooterHolder extends RecyclerView.ViewHolder {
        private View cbInfoIcon;
        private View cbUseNextLayout;
        TextView grandTotalText, legalMsgText;
        TextView totalShippingText, totalCbPlusText, totalDiscountText, totalOrderText;
        TextView shippingDiscountText, appliedCbText, totalCbPlusTitle, totalLikeDiscountText;
        TextView couponTitle, vipClubText;
        View shippingDiscountLayout, shippingChargesLayout,totalLikeDiscountLayout;
        View totalOrderValueLayout, totalDiscountLayout, vipClubLayout, vipClubIcon, vipClubTitle;
        LinearLayout appliedCbContainer;
        View appliedCbPlusLayout;
        View totalCbLayout, cbLayout;
        FlowLayout couponContainer;
        View couponsLayout, grandTotalLayout, shadowUpLine, shadowDownLine;

        CartFooterHolder(View itemView) {
            super(itemView);
            grandTotalText = (TextView) itemView.findViewById(R.id.tv_grand_total);
            totalShippingText = (TextView) itemView.findViewById(R.id.tv_total_shipping);
            shippingDiscountLayout = itemView.findViewById(R.id.ll_shipping_discount);
            totalOrderValueLayout = itemView.findViewById(R.id.ll_total_order_value);
            totalDiscountLayout = itemView.findViewById(R.id.ll_total_discount);
            shippingChargesLayout = itemView.findViewById(R.id.ll_shipping_charges);
            totalCbLayout = itemView.findViewById(R.id.ll_total_cb);
            totalLikeDiscountLayout = itemView.findViewById(R.id.ll_total_like_discount);
            totalLikeDiscountText=  itemView.findViewById(R.id.tv_total_like_discount);
            shippingDiscountText = (TextView) itemView.findViewById(R.id.tv_shipping_discount);
            totalDiscountText = (TextView) itemView.findViewById(R.id.tv_total_discount);
            totalOrderText = (TextView) itemView.findViewById(R.id.tv_total_order);
            vipClubLayout = itemView.findViewById(R.id.view_vip_club);
            vipClubText = (TextView) itemView.findViewById(R.id.tv_vip_club);
            vipClubTitle = itemView.findViewById(R.id.tv_vip_club_title);
            vipClubIcon = itemView.findViewById(R.id.iv_vip_club);
            appliedCbContainer = (LinearLayout) itemView.findViewById(R.id.ll_applied_cb);
            appliedCbText = (TextView) itemView.findViewById(R.id.tv_applied_cb);
            appliedCbPlusLayout = itemView.findViewById(R.id.ll_applied_cb_plus);
            totalCbPlusText = (TextView) itemView.findViewById(R.id.tv_total_cb_plus);
            totalCbPlusTitle = (TextView) itemView.findViewById(R.id.tv_total_cb_plus_title);
            itemView.findViewById(R.id.iv_cb_plus_info).setOnClickListener(view -> onCbPlusInfoClick(itemView, view));
            itemView.findViewById(R.id.tv_total_cb_plus_title1).setOnClickListener(view -> onCbPlusTitleClick(itemView, view));

            couponTitle = (TextView) itemView.findViewById(R.id.tv_coupon_title);
            couponContainer = (FlowLayout) itemView.findViewById(R.id.ll_coupon);
            couponsLayout = itemView.findViewById(R.id.ll_coupons);
            grandTotalLayout = itemView.findViewById(R.id.ll_grand_total);
            shadowUpLine = itemView.findViewById(R.id.line_shadow_up);
            shadowDownLine = itemView.findViewById(R.id.line_shadow_down);

            cbLayout = itemView.findViewById(R.id.cv_clues_bucks);
            cbInfoIcon = itemView.findViewById(R.id.iv_cb_info);
            itemView.findViewById(R.id.cv_clues_bucks).setOnClickListener(v -> onCbInfoClick(v));
            cbUseNextLayout = itemView.findViewById(R.id.rl_cb_use_next);
            legalMsgText = (TextView) itemView.findViewById(R.id.tv_legal_msg);
        }

        /**
         * Both CB+ taps show the same non-refundable text, anchored on the info icon whichever
         * view was tapped.
         */
        private void onCbPlusInfoClick(View mainLayout, View v) {
            TooltipHelper.showVipClubTooltip(activity, mainLayout.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
        }

        private void onCbPlusTitleClick(View mainLayout, View v) {
            TooltipHelper.showVipClubTooltip(activity, mainLayout.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
        }

        private void onCbInfoClick(View v) {
            updateCbText(cbInfoIcon);
        }
    }

    /**
     * Holds one product row and wires its typed-quantity handling, its expandable price breakdown
     * and its CB+ tooltips.
     */
    class CartItemHolder extends RecyclerView.ViewHolder {
        CustomEditText quantityEdit;
        TextView minusButton, plusButton;
        ImageView deleteIcon;
        ImageView itemImage, instantPayIndicator;
        TextView bulkDiscountDialogText, addVariantText;
        TextView itemNameText, totalShippingValueText, grandTotalTitleText;
        TextView vipClubText, shippingCrossQtyText, priceCrossQtyText;
        TextView totalDiscountText, couponDiscountText, wishlistDiscountText, totalCbText, sellerDiscountText;
        TextView bulkDiscountQtyText, shippingDiscountText, totalOrderText, itemErrorText, itemInfoText, itemWarningText, itemNoticeText;
        TextView totalCbPlusTitleText, totalCbPlusText, grandTotalText, totalLikeTitleText;
        TextView validTillText, totalLikeDiscountText;
        LinearLayout variantInfoContainer, instantPayPriceLayout;
        View couponDiscountLayout, shippingDiscountLayout, totalDiscountLayout, wishlistDiscountLayout;
        View totalCbLayout, totalCbPlusLayout, vipClubLayout, quantityLayout;
        View walletLayout, variantInfoLayout, sellerDiscountLayout, totalLikeLayout;
        View instantPayPriceInside;
        ImageView vipClubIcon;
        TextView codFeeText;
        View codFeeLayout;
        TextView totalPayableText, walletBalanceUsedText, wishlistDiscountTitleText;
        RelativeLayout bulkDiscountLayout;
        TextView bulkDiscountMsgText;
        ProgressBar progressBar;
        View vipClubInfoIcon;

        CartItemHolder(View itemView) {
            super(itemView);
            walletBalanceUsedText = itemView.findViewById(R.id.tv_wallet_balance_used);
            totalPayableText = itemView.findViewById(R.id.tv_total_payable);
            walletLayout = itemView.findViewById(R.id.rl_wallet_bal);
            variantInfoLayout = itemView.findViewById(R.id.rl_variant_info);

            sellerDiscountLayout = itemView.findViewById(R.id.ll_seller_discount);
            sellerDiscountText = (TextView) itemView.findViewById(R.id.tv_seller_discount);
            validTillText = (TextView) itemView.findViewById(R.id.tv_valid_till);

            itemImage = itemView.findViewById(R.id.img_cart_item);
            itemNameText = (TextView) itemView.findViewById(R.id.tv_cart_item_name);
            itemErrorText = (TextView) itemView.findViewById(R.id.tv_cart_item_error);
            itemInfoText = (TextView) itemView.findViewById(R.id.tv_cart_item_info);
            itemWarningText = (TextView) itemView.findViewById(R.id.tv_cart_item_warning);
            itemNoticeText = (TextView) itemView.findViewById(R.id.tv_cart_item_notice);
            vipClubText = (TextView) itemView.findViewById(R.id.tv_vip_club);
            vipClubInfoIcon = itemView.findViewById(R.id.iv_vip_club_info);

            vipClubIcon = itemView.findViewById(R.id.iv_vip_club);
            vipClubLayout = itemView.findViewById(R.id.ll_vip_club);

            codFeeText = (TextView) itemView.findViewById(R.id.tv_cod_fee);
            codFeeLayout = itemView.findViewById(R.id.ll_cod_fee);

            bulkDiscountLayout = itemView.findViewById(R.id.rl_bulk_discount_info);
            bulkDiscountQtyText = (TextView) itemView.findViewById(R.id.tv_bulk_discount_qty);
            bulkDiscountDialogText = (TextView) itemView.findViewById(R.id.tv_bulk_discount_dialog);
            minusButton = itemView.findViewById(R.id.tv_minus);
            quantityEdit = itemView.findViewById(R.id.tv_quantity);
            quantityEdit.setOnEditorActionListener((v, actionId, event) -> onQuantityEditorAction(v, actionId, event));
            quantityEdit.setOnFocusChangeListener((v, hasFocus) -> onQuantityFocusChanged(v, hasFocus));

            progressBar = itemView.findViewById(R.id.progress_bar);
            plusButton = itemView.findViewById(R.id.tv_plus);
            quantityLayout = itemView.findViewById(R.id.rl_quantity);
            priceCrossQtyText = (TextView) itemView.findViewById(R.id.tv_price_cross_qty);
            shippingCrossQtyText = (TextView) itemView.findViewById(R.id.tv_shipping_cross_qty);
            deleteIcon = itemView.findViewById(R.id.img_cart_item_delete);
            variantInfoContainer = itemView.findViewById(R.id.ll_variant_info);
            bulkDiscountMsgText = itemView.findViewById(R.id.tv_bulk_discount_msg);
            addVariantText = itemView.findViewById(R.id.tv_add_variant);

            totalLikeLayout = itemView.findViewById(R.id.ll_total_like);
            totalLikeTitleText = (TextView) itemView.findViewById(R.id.tv_total_like_title);
            totalLikeDiscountText = (TextView) itemView.findViewById(R.id.tv_total_like_discount);
            wishlistDiscountTitleText = (TextView) itemView.findViewById(R.id.tv_wishlist_discount_title);
            wishlistDiscountText = (TextView) itemView.findViewById(R.id.tv_wishlist_discount);
            instantPayPriceLayout = itemView.findViewById(R.id.ll_instant_pay_price);
            instantPayPriceInside = itemView.findViewById(R.id.ll_instant_pay_price_inside);
            instantPayIndicator = itemView.findViewById(R.id.iv_total_indicator);

            // The breakdown starts open when the cart total is 0 or instant payment is on, judged
            // by the cart when the holder is created; binds never touch it, so a recycled holder
            // keeps the state last toggled.
            if (cart != null && (cart.total == 0 || instantPayment)) {
                instantPayPriceInside.setVisibility(View.VISIBLE);
                instantPayIndicator.setImageResource(R.drawable.ic_instantpayment_arrowup);
            } else {
                instantPayPriceInside.setVisibility(View.GONE);
                instantPayIndicator.setImageResource(R.drawable.ic_instantpayment_arrowdown);
            }

            instantPayPriceLayout.setOnClickListener(v -> onInstantPayToggle(v));

            shippingDiscountLayout = itemView.findViewById(R.id.ll_shipping_discount);
            totalDiscountLayout = itemView.findViewById(R.id.ll_total_discount);
            couponDiscountLayout = itemView.findViewById(R.id.ll_coupon_discount);
            wishlistDiscountLayout = itemView.findViewById(R.id.ll_wishlist_discount);
            totalCbLayout = itemView.findViewById(R.id.ll_total_cb);
            totalCbPlusLayout = itemView.findViewById(R.id.ll_total_cb_plus);
            totalShippingValueText = (TextView) itemView.findViewById(R.id.tv_total_shipping_value);
            shippingDiscountText = (TextView) itemView.findViewById(R.id.tv_shipping_discount);
            totalDiscountText = (TextView) itemView.findViewById(R.id.tv_total_discount);
            couponDiscountText = (TextView) itemView.findViewById(R.id.tv_coupon_discount);
            totalOrderText = (TextView) itemView.findViewById(R.id.tv_total_order);
            totalCbText = (TextView) itemView.findViewById(R.id.tv_total_cb);
            totalCbPlusText = (TextView) itemView.findViewById(R.id.tv_total_cb_plus);
            totalCbPlusTitleText = (TextView) itemView.findViewById(R.id.tv_total_cb_plus_title);
            itemView.findViewById(R.id.iv_cb_plus_info).setOnClickListener(view -> onCbPlusInfoClick(itemView, view));
            itemView.findViewById(R.id.tv_total_cb_plus_title1).setOnClickListener(view -> onCbPlusTitleClick(itemView, view));
            grandTotalText = (TextView) itemView.findViewById(R.id.tv_grand_total);
            grandTotalTitleText = (TextView) itemView.findViewById(R.id.tv_grand_total_title);
        }

        /**
         * Done clears focus, which makes onQuantityFocusChanged submit the value.
         */
        private boolean onQuantityEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                quantityEdit.clearFocus();
                AppUtils2.hideKeyboard(activity);
                return true;
            }
            return false;
        }

        /**
         * Submits a typed quantity for a plain product, found through the position tag. Blank or
         * zero input restores the current quantity, an unchanged value sends nothing, and values
         * above stock or cart.maxQuantity are reverted with a toast, stock first. Otherwise the
         * value is rounded against selectedQty and sent with position -1. Example: stock 10,
         * maximum 20 and input 12 revert and report 10 left in stock.
         */
        private void onQuantityFocusChanged(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    String qtyString = ((EditText) v).getText().toString();
                    int position = (int) v.getTag();
                    if (!AppUtils2.isNotEmpty(qtyString) || NumberUtils.parseIntOrZero(qtyString) == 0) {
                        ((EditText) v).setText(products.get(position).quantity + "");
                    } else {
                        int quantity = NumberUtils.parseIntOrZero(qtyString);

                        if (products.get(position).quantity == quantity) {
                            // User do not changed the quantity
                        } else {
                            int maxQuantity = products.get(position).stock;
                            if (quantity > maxQuantity) {
                                ((EditText) v).setText(products.get(position).quantity + "");
                                Toast.makeText(activity, "Only " + products.get(position).stock + " quantity left in stock.", Toast.LENGTH_LONG).show();
                            } else if (cart != null && quantity > cart.maxQuantity) {
                                ((EditText) v).setText(products.get(position).quantity + "");
                                Toast.makeText(activity, "Maximum " + cart.maxQuantity + " quantity can be add to cart for this product.", Toast.LENGTH_LONG).show();
                            } else {
                                CartProductBean updatePro = new CartProductBean();
                                updatePro.quantity = AppUtils2.roundToMultiple(quantity, NumberUtils.parseIntOrZero(products.get(position).selectedQty));
                                updatePro.productId = products.get(position).productId;
                                updatePro.imageUrl = products.get(position).imageUrl;
                                updatePro.extras = products.get(position).extras;

                                // Loader
                                quantityEdit.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                plusButton.setEnabled(false);
                                minusButton.setEnabled(false);

                                products.get(position).updating = true;
                                CartApi2.addToCart(activity, listener, updatePro, CartAdapter.this.cart, false, -1, false, 1, "", "");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Expands or collapses the price breakdown and flips the arrow to match.
         */
        private void onInstantPayToggle(View v) {
            // Instant Payment
            if (instantPayPriceInside.getVisibility() == View.VISIBLE) {
                instantPayPriceInside.setVisibility(View.GONE);
                instantPayIndicator.setImageResource(R.drawable.ic_instantpayment_arrowdown);
            } else {
                instantPayIndicator.setImageResource(R.drawable.ic_instantpayment_arrowup);
                instantPayPriceInside.setVisibility(View.VISIBLE);
            }
        }

        private void onCbPlusInfoClick(View mainLayout, View v) {
            TooltipHelper.showVipClubTooltip(activity, mainLayout.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
        }

        private void onCbPlusTitleClick(View mainLayout, View v) {
            TooltipHelper.showVipClubTooltip(activity, mainLayout.findViewById(R.id.iv_cb_plus_info), "", activity.getString(R.string.non_refund_cb_info));
        }
    }
}
