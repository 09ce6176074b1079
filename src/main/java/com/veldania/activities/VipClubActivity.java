/*
 * Shows the user's loyalty membership screen. onCreate binds the views and starts fetchCBDetails,
 * and the RetentionBean it returns is stored in a field and drawn by doAfterFetchData as a
 * gold-member, club-member or non-member layout. For club members, and for gold members close to
 * expiry, a second request loads the gold product, and doAfterGetVipGoldData fills the buy box
 * with its price. The click handler reads the same retentionBean field, so the balance tooltips do
 * nothing until a fetch has parsed. Tapping the buy box adds the gold product to the cart and
 * opens checkout.
 */
package com.veldania.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.RetentionBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.myaccount.CluesBuckActivity;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.TooltipHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles its own clicks: every clickable view registered in onCreate routes to onClick, which
 * dispatches on the view id.
 */
public class VipClubActivity extends VeldaniaBaseActivity implements View.OnClickListener{

    /**
     * Read once in onCreate from CartUtils. doAfterFetchData tests the gold flag first, so a user
     * flagged as both is drawn as gold.
     */
    private boolean isVipClubMember=false, isVipGoldMember=false;
    /**
     * Null until fetchCBDetails gets a response. A failed parse also leaves it null, which makes
     * doAfterFetchData and the tooltip handlers do nothing.
     */
    private RetentionBean retentionBean;
    private TextView tvCb, tvCbPlus, tvVipClub, tvStatus, tvPrice, tvMrp, tvOff, tvValidity, tvExpireIn, tvBuyVipGold, tvExpireOn, tvUseCb, tvGetCb;
    private TextView tvVipClubBenefit1Dot, tvVipClubBenefit2Dot, tvVipGoldBenefit1Dot, tvVipGoldBenefit2Dot;
    private TextView tvVipClubBenefit1, tvVipClubBenefit2, tvVipGoldBenefit1, tvVipGoldBenefit2, tvExtraOff;
    private View ivCbInfo, ivCbPlusInfo;
    private ImageView ivVipClub, ivVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_vip_club);

        // A missing name falls back to an empty string, so no greeting is set and the layout's own
        // text stays.
        String name = PrefsHelper.getString(this, "user_name", "");
        if(AppUtils2.isNotEmpty(name)) {
            // Keeps only the text before the first space, so a two-word stored name is greeted by
            // its first word alone.
            name = name.split(" ")[0];
            TextView tvName = ((TextView) findViewById(R.id.tv_name));
            tvName.setText("Hi "+name+",");
        }

        // The segment flags are captured before the fetch starts, so the rendered layout reflects
        // the segment at creation time. Lines further down call CartUtils again instead of reading
        // these fields.
        isVipClubMember = CartUtils.isLcSegment(this);
        isVipGoldMember = CartUtils.isVipGoldSegment(this);

        tvExtraOff = (TextView) findViewById(R.id.tv_extra_off);
        tvExpireOn = (TextView) findViewById(R.id.tv_expire_on);
        tvUseCb = (TextView) findViewById(R.id.tv_use_cb);
        tvGetCb = (TextView) findViewById(R.id.tv_get_cb);
        tvCb = (TextView) findViewById(R.id.tv_cb);
        tvCbPlus = (TextView) findViewById(R.id.tv_cb_plus);
        tvVipClub = (TextView) findViewById(R.id.tv_vip_club);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        ivVipClub = (ImageView) findViewById(R.id.iv_vip_club);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvMrp = (TextView) findViewById(R.id.tv_mrp);
        tvOff = (TextView) findViewById(R.id.tv_off);
        tvValidity = (TextView) findViewById(R.id.tv_validity);
        ivCbInfo = findViewById(R.id.iv_cb_info);
        ivCbPlusInfo = findViewById(R.id.iv_cb_plus_info);
        tvBuyVipGold = (TextView) findViewById(R.id.tv_buy_vip_gold);
        tvExpireIn = (TextView) findViewById(R.id.tv_expire_in);
        TextView tvKnowMore = (TextView) findViewById(R.id.tv_known_more);

        tvVipClubBenefit1 = (TextView) findViewById(R.id.tv_vip_club_benefit_1);
        tvVipClubBenefit2 = (TextView) findViewById(R.id.tv_vip_club_benefit_2);
        tvVipGoldBenefit1 = (TextView) findViewById(R.id.tv_vip_gold_benefit_1);
        tvVipGoldBenefit2 = (TextView) findViewById(R.id.tv_vip_gold_benefit_2);

        tvVipClubBenefit1Dot = (TextView) findViewById(R.id.tv_vip_club_benefit_1_dot);
        tvVipClubBenefit2Dot = (TextView) findViewById(R.id.tv_vip_club_benefit_2_dot);
        tvVipGoldBenefit1Dot = (TextView) findViewById(R.id.tv_vip_gold_benefit_1_dot);
        tvVipGoldBenefit2Dot = (TextView) findViewById(R.id.tv_vip_gold_benefit_2_dot);

        // Fetches the membership data. All rendering waits for its callback, so the views bound
        // above must already be assigned by the time it returns.
        fetchCBDetails();

        findViewById(R.id.cv_clues_bucks).setOnClickListener(this);
        findViewById(R.id.rl_faq).setOnClickListener(this);
        findViewById(R.id.ll_continue_shopping).setOnClickListener(this);
        findViewById(R.id.rl_buy_vip_gold).setOnClickListener(this);
        ivCbInfo.setOnClickListener(this);
        ivCbPlusInfo.setOnClickListener(this);
        tvCb.setOnClickListener(this);
        tvCbPlus.setOnClickListener(this);

        // Only the link label depends on the segment here. The rest of the segment-specific layout
        // is set later in doAfterFetchData.
        if(CartUtils.isVipGoldSegment(this)) {
            tvKnowMore.setText(getString(R.string.know_more_about_vip_gold));
        } else {
            tvKnowMore.setText(getString(R.string.know_more_about_vip_club));
        }
    }

    /**
     * Draws the layout for the parsed RetentionBean. Each branch reads only its own config
     * section: configLcg for gold, configLc for club and configDefault otherwise. A branch either
     * reveals the content itself or leaves that to a product callback.
     */
    private void doAfterFetchData() {

        // With no bean nothing is drawn. onFetchFailed has already hidden the spinner in that
        // case.
        if(retentionBean != null) {
            if(retentionBean.balanceDetails != null) {
                tvCb.setText(retentionBean.balanceDetails.cb + " CluesBucks");
                // The plus balance goes through Html.fromHtml, but the plain balance does not.
                tvCbPlus.setText(Html.fromHtml(retentionBean.balanceDetails.cbPlus + " CluesBucks+"));
            }
            // Gold members get the gold background, the shared not-active-or-gold block and no
            // continue-shopping link.
            if(isVipGoldMember) {
                setToolBar(getString(R.string.vip_gold_membership));
                findViewById(R.id.ll_membership).setBackgroundResource(R.drawable.bg_vip_gold);
                findViewById(R.id.ll_continue_shopping).setVisibility(View.GONE);
                findViewById(R.id.ll_vip_club_not_active_or_gold).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_vip_club_active).setVisibility(View.GONE);
                tvVipClub.setText(R.string.vip_gold);
                ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.vip_gold_benifits));
                tvVipClub.setTextColor(getResources().getColor(R.color.orange));
                ivVipClub.setImageResource(R.drawable.vip_gold);
                ivVip.setImageResource(R.drawable.vip_gold);
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(getResources().getColor(R.color.green));

                tvExtraOff.setText(Html.fromHtml(retentionBean.configLcg.title));

                // A value of 0 days replaces the countdown line with "Expiring Today".
                if(retentionBean.configLcg.expireInDays == 0) {
                    tvExpireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + retentionBean.configLcg.expireOn + "</b><br><b>Expiring Today</b>"));
                } else {
                    tvExpireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + retentionBean.configLcg.expireOn + "</b><br><b>" + retentionBean.configLcg.expireInDays + " days left</b></font>"));
                }

                tvUseCb.setText(Html.fromHtml("Redeem upto <b>" + retentionBean.configLcg.percent + "% CluesBucks+</b> on every purchase."));
                tvGetCb.setText(Html.fromHtml("Get <b>" + retentionBean.configLcg.issuancePercent+ "% extra CluesBucks+</b> on every order."));

                // Below 6 days the renewal price is loaded. For example, 3 shows "Expire in 3
                // Days", and 0 is then overwritten with "Expiring Today". At 6 or more the product
                // is not fetched, so the buy box keeps its layout visibility, because only
                // doAfterGetVipGoldData makes it visible.
                if(retentionBean.configLcg.expireInDays < 6) {
                    tvExpireIn.setText("Expire in " + retentionBean.configLcg.expireInDays + " Days");

                    if(retentionBean.configLcg.expireInDays == 0) {
                        tvExpireIn.setText("Expiring Today");
                    }

                    // The stored gold product id is read into price. When it is missing or empty,
                    // no request is made.
                    final String price = PrefsHelper.getString(this, "vip_gold_pid", null);
                    if(AppUtils2.isNotEmpty(price)) {
                        // The spinner is cleared only inside onResponse, so the content stays
                        // hidden until this product call answers.
                        ProductDetailUtils.getProductInfoForVipGold(this, price, new NetworkRequestListener<ProductInfoBean>() {
                            @Override
                            public void onResponse(ProductInfoBean response, int type) {
                                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                                doAfterGetVipGoldData(response);
                            }
                        });
                    } else {
                        // Without a product id there is nothing more to wait for, so the content
                        // is revealed straight away.
                        findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                } else {

                    findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

            } else if(isVipClubMember) {
                setToolBar(getString(R.string.vip_club_membership));
                findViewById(R.id.ll_membership).setBackgroundResource(R.drawable.bg_non_vip_gold);
                findViewById(R.id.ll_continue_shopping).setVisibility(View.GONE);
                findViewById(R.id.ll_vip_club_not_active_or_gold).setVisibility(View.GONE);
                findViewById(R.id.ll_vip_club_active).setVisibility(View.VISIBLE);
                ivVip.setImageResource(R.drawable.vip_club);

                tvExtraOff.setText(Html.fromHtml(retentionBean.configLc.title));

                // Three wordings are used: 0 days means expiring today, below 6 adds an order-now
                // prompt, and anything else shows the plain countdown.
                if (retentionBean.configLc.expireInDays == 0) {
                    tvExpireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + retentionBean.configLc.expireOn + "</b><br><b>Expiring Today</b></font>"));
                } else if (retentionBean.configLc.expireInDays < 6) {
                    tvExpireOn.setText(Html.fromHtml("Your membership will expire on <b><font color=\"#FEDA4F\">" + retentionBean.configLc.expireOn + "</font></b><br>Order now to continue membership<br><b><font color=\"#FEDA4F\">" + retentionBean.configLc.expireInDays + " days left</font></b>"));
                } else {
                    tvExpireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + retentionBean.configLc.expireOn + "</b><br><b>" + retentionBean.configLc.expireInDays + " days left</b></font>"));
                }

                tvVipClubBenefit1Dot.setText(Html.fromHtml("<font color='#16a6b1'><b>\u2022</b>"));
                tvVipClubBenefit2Dot.setText(Html.fromHtml("<font color='#16a6b1'><b>\u2022</b>"));
                tvVipClubBenefit1.setText(Html.fromHtml("Redeem upto " + retentionBean.configLc.percent + "% CluesBucks+ on every purchase."));
                tvVipClubBenefit2.setText(Html.fromHtml("Get " + retentionBean.configLc.issuancePercent + "% extra CluesBucks+ on every order."));

                // A stored 0 is treated like a missing value. A stored 25 shows 25%, while a
                // missing or 0 value shows 20%, and the second value falls back to 30% the same
                // way.
                int vgp = PrefsHelper.getInt(this, "vip_gold_percent", 20);
                vgp = vgp == 0 ? 20 : vgp;
                int vgip = PrefsHelper.getInt(this, "vip_gold_insure_percent", 30);
                vgip = vgip == 0 ? 30 : vgip;
                tvVipGoldBenefit1Dot.setText(Html.fromHtml("<font color='#F16900'><b>\u2022</b>"));
                tvVipGoldBenefit2Dot.setText(Html.fromHtml("<font color='#F16900'><b>\u2022</b>"));
                tvVipGoldBenefit1.setText(Html.fromHtml("Redeem upto " + vgp + "% CluesBucks+ on every purchase."));
                tvVipGoldBenefit2.setText(Html.fromHtml("Get " + vgip + "% extra CluesBucks+ on every order."));

                // Unlike the gold branch, this branch loads the gold product whatever the number
                // of days left, because the buy box is the upgrade offer.
                final String price_pid = PrefsHelper.getString(this, "vip_gold_pid", null);
                if(AppUtils2.isNotEmpty(price_pid)) {
                    ProductDetailUtils.getProductInfoForVipGold(this, price_pid, new NetworkRequestListener<ProductInfoBean>() {
                        @Override
                        public void onResponse(ProductInfoBean response, int type) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                            doAfterGetVipGoldData(response);
                        }
                    });
                } else {
                    findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

            } else {
                setToolBar(getString(R.string.vip_club_membership));

                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                findViewById(R.id.sv_main).setVisibility(View.VISIBLE);

                findViewById(R.id.ll_continue_shopping).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_vip_club_not_active_or_gold).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_vip_club_active).setVisibility(View.GONE);

                findViewById(R.id.ll_membership).setBackgroundResource(R.drawable.bg_non_vip_gold);

                // The club fallbacks work like the gold ones: missing or 0 becomes 10% and 20%.
                int vipClubPercent = PrefsHelper.getInt(this, "vip_club_percent", 10);
                int vipClubInsurePercent = PrefsHelper.getInt(this, "vip_club_insure_percent", 20);

                int percent = vipClubPercent == 0 ? 10 : vipClubPercent;
                int insure_percent = vipClubInsurePercent == 0 ? 20 : vipClubInsurePercent;

                tvExtraOff.setText(Html.fromHtml(retentionBean.configDefault.title));

                // Exactly 1 takes the singular "order". Any other count, 0 included, takes
                // "orders".
                if (retentionBean.configDefault.orderRemainingForLc == 1) {
                    tvExpireOn.setText(Html.fromHtml("<b>" + retentionBean.configDefault.orderRemainingForLc + " order remaining</b> to unlock VIP Club Membership"));
                } else {
                    tvExpireOn.setText(Html.fromHtml("<b>" + retentionBean.configDefault.orderRemainingForLc + " orders remaining</b> to unlock VIP Club Membership"));
                }

                tvUseCb.setText(Html.fromHtml("Redeem upto <b>" + percent + "% CluesBucks+</b> on every purchase."));
                tvGetCb.setText(Html.fromHtml("Get <b>" + insure_percent + "% extra CluesBucks+</b> on every order."));

                tvVipClub.setText(R.string.vip_club);
                tvVipClub.setTextColor(getResources().getColor(R.color.teal_color));
                ivVipClub.setImageResource(R.drawable.vip_club);
                tvStatus.setText(R.string.not_active);
                tvStatus.setTextColor(getResources().getColor(R.color.black_secondary));

            }
        }
    }

    /**
     * Fills the buy box from the loaded gold product. It reads the first entry of pricesList as
     * the selling price, so a non-empty bean must carry at least one price.
     */
    private void doAfterGetVipGoldData(ProductInfoBean productInfoBean) {
        if(AppUtils2.isNotEmpty(productInfoBean)) {
            // This is the only place that shows the buy box, so it stays in its layout state when
            // no product arrives.
            findViewById(R.id.rl_buy_vip_gold).setVisibility(View.VISIBLE);
            tvPrice.setText(getString(R.string.rupee_symbol) + productInfoBean.pricesList.get(0).price);
            tvMrp.setText(getString(R.string.rupee_symbol) + productInfoBean.listPrice);
            // The strike-through flag is OR-ed onto the existing paint flags so the other flags
            // are kept.
            tvMrp.setPaintFlags(tvMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The discount is list minus price as a share of list. For example, list 1000 and
            // price 800 give (200*100)/1000 = 20, shown as "20% off".
            tvOff.setText(((productInfoBean.listPrice - productInfoBean.pricesList.get(0).price) * 100) / productInfoBean.listPrice + "% off");
            tvValidity.setText("30 Days Validity");
            // Current gold members see a renewal label. Everyone else keeps the layout's buy
            // label.
            if(CartUtils.isVipGoldSegment(this)) {
                tvBuyVipGold.setText("RENEW VIP GOLD MEMBERSHIP");
            }
        }
    }

    /**
     * Shared by the error path and the null-parse path. It reveals whatever the layout shows by
     * default and tells the user the load failed.
     */
    private void onFetchFailed() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
        Toast.makeText(this, "Could not load membership details. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the membership data for the stored user. parseData turns the body into a
     * RetentionBean, onResponse stores it and draws it, and onError reports the failure.
     */
    private void fetchCBDetails() {

        NetworkRequest<RetentionBean> networkRequest = new NetworkRequest<>(this,
                RetentionBean.class, new NetworkRequest.ResponseListener<RetentionBean>() {
            @Override
            public RetentionBean parseData(String response) {
                // Any JSON or parse exception is logged and turned into a null bean, which
                // onResponse reports as a failed load.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    RetentionBean retentionBean = RetentionBean.parse(VipClubActivity.this, jsonObject);
                    return retentionBean;
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                }

                return null;
            }

            @Override
            public void onResponse(RetentionBean retentionBean) {
                // The field is assigned before the null check, so a failed parse clears any bean
                // held from before.
                VipClubActivity.this.retentionBean = retentionBean;
                if (retentionBean == null) {
                    onFetchFailed();
                }
                // This runs even after a failure. doAfterFetchData returns without drawing when
                // the bean is null.
                doAfterFetchData();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error is logged, the spinner is hidden and the user is told.
                error.printStackTrace();
                onFetchFailed();
            }
        });

        networkRequest.setSecureRequest(true);
        // A missing user id becomes an empty string, so the request is still sent with an empty
        // user_id parameter.
        String user_id = PrefsHelper.getString(this, "user_id", "");
        // The query is built by plain string joining onto retentionUrl, which therefore must
        // already contain a query string for the leading "&" to work.
        String url = ServiceUrls.retentionUrl + "&user_id=" + user_id + "&key=YOUR_RETENTION_API_KEY&platform=A";
        networkRequest.execute(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns to the existing home screen. CLEAR_TOP drops the activities above it, the
            // extra tells home which entry point was used, and finish removes this screen without
            // an animation.
            case R.id.ll_continue_shopping:
            {
                Intent intent = new Intent(VipClubActivity.this, HomeActivity.class);
                intent.putExtra("entry_point", "pop_all_fragment");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
                break;

            case R.id.rl_faq: {
                // This default is used when no offer link is stored. A stored empty string also
                // fails isNotEmpty, so the default is kept in that case too.
                String link = "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
                String tempLink = PrefsHelper.getString(this, "user_offer_link", link);
                if(AppUtils2.isNotEmpty(tempLink)) {
                    link = tempLink;
                }
                Intent iOffer = new Intent(VipClubActivity.this, WebViewActivity.class);
                // The page title follows the current segment as CartUtils reports it now, not the
                // flag captured in onCreate.
                if(CartUtils.isVipGoldSegment(this)) {
                    iOffer.putExtra("page_name", "VIP Gold Member");
                } else {
                    iOffer.putExtra("page_name", "VIP Club Member");
                }
                iOffer.putExtra("value", link);
                iOffer.putExtra("to_open_url", true);
                startActivity(iOffer);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            }

            // The icon and the balance text share one handler, and the tooltip is always anchored
            // on the info icon. Nothing is shown before a bean with balance details has loaded.
            case R.id.iv_cb_info:
            case R.id.tv_cb:
                if(retentionBean != null && retentionBean.balanceDetails != null) {
                    String text = "Each CluesBucks is equal to <b>" + getString(R.string.rupee_symbol) + "1</b>. Redeem before they expire!";
                    String topText = retentionBean.balanceDetails.getCbInfoTitle();
                    TooltipHelper.showVipClubTooltip(this, ivCbInfo, topText, text);
                }
                break;

            // Same as the plain balance, but with the plus title and its own icon as the anchor.
            case R.id.iv_cb_plus_info:
            case R.id.tv_cb_plus:
                if(retentionBean != null && retentionBean.balanceDetails != null) {
                    String text2 = "Each CluesBucks+ is equal to <b>" + getString(R.string.rupee_symbol) + "1.</b> Redeem before they expire!";
                    String topText2 = retentionBean.balanceDetails.getCbPlusInfoTitle();
                    TooltipHelper.showVipClubTooltip(this, ivCbPlusInfo, topText2, text2);
                }
                break;

            case R.id.cv_clues_bucks:
                startActivity(new Intent(VipClubActivity.this, CluesBuckActivity.class));
                break;
            // Adds one unit of the stored gold product to a new single-item cart, then opens
            // checkout once the cart responds.
            case R.id.rl_buy_vip_gold:
                // The flag is written before the request, so it stays true even if adding to the
                // cart fails.
                PrefsHelper.putBoolean(this, "vip_gold_added_to_cart", true);
                final LoadingDialog progressDialog = LoadingDialog.show(this, "", "");

                // A missing product id falls back to an empty string, which is passed to addToCart
                // as the product id.
                String productId = PrefsHelper.getString(VipClubActivity.this, "vip_gold_pid", "");
                CartProductBean cartProductBean = new CartProductBean();
                cartProductBean.product_id = productId;
                cartProductBean.quantity = 1;
                CartBean cartBean = new CartBean();
                cartBean.cartProductList = new ArrayList<CartProductBean>();
                cartBean.cartProductList.add(cartProductBean);
                CartUtils.addToCart(VipClubActivity.this,
                        new GetCartListener() {
                    @Override
                    public void onGetCartResponse(CartBean cart, int quantity, boolean refresh, boolean calloutForCartHide) {
                        // The dialog is dismissed on both outcomes. Only success goes on to
                        // checkout, and an error leaves the user on this screen with no message.
                        LoadingDialog.dismiss(progressDialog);
                        Intent intent = new Intent(VipClubActivity.this, CheckoutActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onGetCartError(int errorCode) {
                        LoadingDialog.dismiss(progressDialog);
                    }
                }, cartProductBean, cartBean,
                        false, -1, false, 0, "default", "Vip Club");
                break;
        }
    }
}
