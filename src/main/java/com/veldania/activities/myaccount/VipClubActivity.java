/*
 * Shows the user's loyalty-tier screen. onCreate binds the views, seeds the tier flags from
 * CartHelper and starts fetchMembership; its callback stores the CluesBucksInfo, rereads the flags
 * and calls updateMembershipView. That method fills the balances and one of three layouts (gold,
 * club, non-member). The gold branch (only when under six days remain) and the club branch may
 * first fetch the product stored under vip_gold_pid, and that callback reveals the content and
 * fills the buy card. Content is revealed in one of three places: directly in
 * updateMembershipView, in those product callbacks, or in onFetchFailed. onClick routes taps to
 * CluesBucks details, balance tooltips, home, adding the membership product to the cart, or the
 * FAQ web page.
 */
package com.veldania.activities.myaccount;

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
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.bean.CluesBucksInfo;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.listener.CartItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the user's VIP Gold, VIP Club or non-member status and CluesBucks balances. The main
 * scroll view stays behind a progress bar until one of the tier branches below, or a failed load,
 * shows it.
 */
public class VipClubActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default FAQ page for rl_faq, used when the user_offer_link preference holds no non-empty
     * value.
     */
    private static final String LINK = "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";

    /**
     * Seeded in onCreate and reread after the membership response arrives; updateMembershipView
     * tests gold before club, so gold wins when both are set.
     */
    private boolean isVipClub = false;
    private boolean isVipGold = false;

    /**
     * Bound once in onCreate. Each tier branch writes only some of these, so a view a branch skips
     * keeps its layout default.
     */
    private TextView extraOff, expireOn, useCb, getCb, cluesBucks, cluesBucksPlus, vipClubTitle, clubBenefit1,
            clubBenefit2, status, price, mrp, off, validity, buyVipGold, expireIn, goldBenefit1, goldBenefit2, clubBenefit1Dot,
            clubBenefit2Dot, goldBenefit1Dot, goldBenefit2Dot;
    private ImageView vipClubImage, vipImage;
    /**
     * Latest parsed membership response; null before the fetch completes or after a parse failure,
     * which updateMembershipView and the tooltip clicks both check.
     */
    private CluesBucksInfo mCluesBucksInfo;
    private View cluesBucksInfoBtn, cluesBucksPlusInfoBtn;


    /**
     * Renders mCluesBucksInfo for the current tier flags and does nothing while no response is
     * stored. Each branch reads only its own tier object (lcgTier, lcTier or defaultTier), so that
     * object has to be present for the flagged tier.
     */
    private void updateMembershipView() {
        if (mCluesBucksInfo == null) {
            return;
        }

        // Balances are written only when balance details came back; otherwise these texts keep
        // what they held.
        if (mCluesBucksInfo.balanceDetails != null) {
            cluesBucks.setText(mCluesBucksInfo.balanceDetails.balance + " " + "CluesBucks");
            cluesBucksPlus.setText(Html.fromHtml(mCluesBucksInfo.balanceDetails.pendingBalance + " " + "CluesBucks+"));
        }

        if (isVipGold) {
            setupDrawerToolbar(getString(R.string.vip_gold_membership));
            findViewById(R.id.ll_membership).setBackgroundResource(R.drawable.bg_vip_gold);
            findViewById(R.id.ll_continue_shopping).setVisibility(View.GONE);
            findViewById(R.id.ll_vip_club_not_active_or_gold).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_vip_club_active).setVisibility(View.GONE);
            vipClubTitle.setText(R.string.vip_gold);
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.vip_gold_benifits));
            vipClubTitle.setTextColor(getResources().getColor(R.color.orange));
            vipClubImage.setImageResource(R.drawable.vip_gold);
            vipImage.setImageResource(R.drawable.vip_gold);
            status.setText(R.string.active);
            status.setTextColor(getResources().getColor(R.color.green));
            extraOff.setText(Html.fromHtml(mCluesBucksInfo.lcgTier.headText));

            // Zero days left replaces the count with "Expiring Today"; any other value prints the
            // expiry date followed by "N days left".
            if (mCluesBucksInfo.lcgTier.expireInDays == 0) {
                expireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + mCluesBucksInfo.lcgTier.expireOn + "</b><br>" + "<b>Expiring Today</b>"));
            } else {
                expireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + mCluesBucksInfo.lcgTier.expireOn + "</b><br>" + "<b>" + mCluesBucksInfo.lcgTier.expireInDays + " days left</b></font>"));
            }

            useCb.setText(Html.fromHtml("Redeem upto <b>" + mCluesBucksInfo.lcgTier.percent + "% CluesBucks+</b> on every purchase."));
            getCb.setText(Html.fromHtml("Get <b>" + mCluesBucksInfo.lcgTier.issuancePercent + "% extra CluesBucks+</b> on every order."));
            // Only with 0 to 5 days left is the countdown shown and the renewal product fetched.
            // For example, 3 gives "Expire in 3 Days" and 0 gives the expiring-today string. With
            // 6 or more, the content is revealed at once and no buy card is filled.
            if (mCluesBucksInfo.lcgTier.expireInDays < 6) {
                expireIn.setText("Expire in " + mCluesBucksInfo.lcgTier.expireInDays + " Days");
                if (mCluesBucksInfo.lcgTier.expireInDays == 0) {
                    expireIn.setText(getString(R.string.expiring_today));
                }
                // Content stays hidden until the product callback runs. With no stored product id,
                // it is revealed here instead.
                String pid = PrefsHelper.getString(this, "vip_gold_pid", null);
                if (AppUtils2.isNotEmpty(pid)) {
                    VeldaniaApiClient.fetchBasicProductInfo(this, pid, (bean, quantity) -> {
                        onVipGoldPidLoaded(bean, quantity);
                    });
                } else {
                    findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        } else {
            // Club members see their own benefits from lcTier, plus the gold upsell benefits built
            // from preference percentages.
            if (isVipClub) {
                setupDrawerToolbar(getString(R.string.vip_club_membership));

                findViewById(R.id.ll_membership).setBackgroundResource(R.drawable.bg_non_vip_gold);
                findViewById(R.id.ll_continue_shopping).setVisibility(View.GONE);
                findViewById(R.id.ll_vip_club_not_active_or_gold).setVisibility(View.GONE);
                findViewById(R.id.ll_vip_club_active).setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.vip_club);
                extraOff.setText(Html.fromHtml(mCluesBucksInfo.lcTier.headText));
                // Three expiry texts. 0 gives "Expiring Today"; 1 to 5 adds an order-now reminder
                // before the count; anything else, e.g. 12, gives the plain "12 days left".
                if(mCluesBucksInfo.lcTier.expireInDays == 0){
                    expireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + mCluesBucksInfo.lcTier.expireOn + "</b><br>" + "<b>Expiring Today</b></font>"));
                }else if(mCluesBucksInfo.lcTier.expireInDays<6){
                    expireOn.setText(
                            Html.fromHtml("Your membership will expire on " + "<b>" +
                                    "<font color=\"#FEDA4F\">" + mCluesBucksInfo.lcTier.expireOn +
                                    "</font></b>" +
                                    "<br>" + "Order now to continue membership" + "<br>" +
                                    "<b>" + "<font color=\"#FEDA4F\">" +
                                    mCluesBucksInfo.lcTier.expireInDays + " days left</font></b>"));
                }else{
                    expireOn.setText(Html.fromHtml("Your membership will expire on <font color=\"#FEDA4F\"><b>" + mCluesBucksInfo.lcTier.expireOn + "</b><br>" + "<b>" + mCluesBucksInfo.lcTier.expireInDays + " days left</b></font>"));
                }
                clubBenefit1Dot.setText(Html.fromHtml("<font color='#16a6b1'>" + "<b>" + "•" + "</b>"));
                clubBenefit2Dot.setText(Html.fromHtml("<font color='#16a6b1'>" + "<b>" + "•" + "</b>"));
                clubBenefit1.setText(Html.fromHtml("Redeem upto " + mCluesBucksInfo.lcTier.percent + "% CluesBucks+ on every purchase."));
                clubBenefit2.setText(Html.fromHtml("Get " + mCluesBucksInfo.lcTier.issuancePercent + "% extra CluesBucks+ on every order."));

                // A stored 0 counts as unset, so 0 or a missing value both become 20 here, and 30
                // for the issuance percentage below.
                int vipClubPercent = PrefsHelper.getInt(this, "vip_gold_percent", 20);

                if (vipClubPercent == 0) {
                    vipClubPercent = 20;
                }
                int vipClubPercentIns = PrefsHelper.getInt(this, "vip_gold_insure_percent", 30);

                if (vipClubPercentIns == 0) {
                    vipClubPercentIns = 30;
                }

                goldBenefit1Dot.setText(Html.fromHtml("<font color='#F16900'>" + "<b>" + "•" + "</b>"));
                goldBenefit2Dot.setText(Html.fromHtml("<font color='#F16900'>" + "<b>" + "•" + "</b>"));

                goldBenefit1.setText(Html.fromHtml("Redeem upto " + vipClubPercent + "% CluesBucks+ on every purchase."));
                goldBenefit2.setText(Html.fromHtml("Get " + vipClubPercentIns + "% extra CluesBucks+ on every order."));

                // Unlike gold members, club members get the gold offer whenever a product id is
                // stored, whatever their days left.
                String pid = PrefsHelper.getString(this, "vip_gold_pid", null);
                if (AppUtils2.isNotEmpty(pid)) {
                    VeldaniaApiClient.fetchBasicProductInfo(this, pid, (bean, quantity) -> {
                        onVipClubPidLoaded(bean, quantity);
                    });
                } else {
                    findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            } else {
                // Non-members get no product fetch: the content is revealed immediately with VIP
                // Club perks from preferences. The defaults are 10 and 20, and a stored 0 also
                // maps to them.
                setupDrawerToolbar(getString(R.string.vip_club_membership));
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_continue_shopping).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_vip_club_not_active_or_gold).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_vip_club_active).setVisibility(View.GONE);
                findViewById(R.id.ll_membership).setBackgroundResource(R.drawable.bg_non_vip_gold);

                int vipClubPercent = PrefsHelper.getInt(this, "vip_club_percent", 10);
                int vipClubPercentIns = PrefsHelper.getInt(this, "vip_club_insure_percent", 20);

                if (vipClubPercent == 0) {
                    vipClubPercent = 10;
                }

                if (vipClubPercentIns == 0) {
                    vipClubPercentIns = 20;
                }

                extraOff.setText(Html.fromHtml(mCluesBucksInfo.defaultTier.headText));
                // Only exactly 1 takes the singular: 1 gives "1 order remaining", while 0 or 3
                // give "orders remaining".
                if (mCluesBucksInfo.defaultTier.orderRemainingForLc == 1) {
                    expireOn.setText(Html.fromHtml("<b>" + mCluesBucksInfo.defaultTier.orderRemainingForLc + " order remaining" + "</b>" + " to unlock VIP Club Membership"));
                } else {
                    expireOn.setText(Html.fromHtml("<b>" + mCluesBucksInfo.defaultTier.orderRemainingForLc + " orders remaining" + "</b>" + " to unlock VIP Club Membership"));
                }
                useCb.setText(Html.fromHtml("Redeem upto <b>" + vipClubPercent + "% CluesBucks+</b> on every purchase."));
                getCb.setText(Html.fromHtml("Get <b>" + vipClubPercentIns + "% extra CluesBucks+</b> on every order."));
                vipClubTitle.setText(R.string.vip_club);
                vipClubTitle.setTextColor(getResources().getColor(R.color.teal_color));
                vipClubImage.setImageResource(R.drawable.vip_club);
                status.setText(R.string.not_active);
                status.setTextColor(getResources().getColor(R.color.black_secondary));
            }
        }
    }

    /**
     * Fills the buy card only when AppUtils2 reports the bean non-empty. The selling price is the
     * first priceList entry, and the struck-through figure is bean.categoryId.
     */
    private void showBuyVipGold(ProductInfoBean bean) {
        if (AppUtils2.isNotEmpty(bean)) {
            findViewById(R.id.rl_buy_vip_gold).setVisibility(View.VISIBLE);
            price.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(bean.priceList.get(0).price));
            mrp.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(bean.categoryId));
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Integer math truncates the percentage. Struck 500 and price 400 give (100*100)/500 =
            // 20, so "20% off"; 499 and 400 give 9900/499 = 19, not 19.8.
            off.setText(((bean.categoryId - bean.priceList.get(0).price) * 100 / bean.categoryId) + "% off");
            validity.setText(getString(R.string._30_days_validity));
            // Users already flagged gold see the renew label instead of the layout's default text.
            if (CartHelper.isLcgUser(this)) {
                buyVipGold.setText(getString(R.string.renew_vip_gold_membership));
            }
        }
    }

    /**
     * Reveals whatever the layout currently holds so the screen is not left on the spinner, then
     * tells the user the load failed.
     */
    private void onFetchFailed() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
        Toast.makeText(this, "Could not load membership details. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads membership info with token parameters. A response that fails to parse becomes null;
     * that and a network error hide the progress bar and tell the user.
     */
    private void fetchMembership() {
        TokenRequester<CluesBucksInfo> tokenRequester = new TokenRequester<CluesBucksInfo>(this, new TokenRequester.Listener<CluesBucksInfo>() {

            @Override
            public CluesBucksInfo parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    return CluesBucksInfo.fromJson(VipClubActivity.this, jsonObject);
                } catch (Exception e) {
                    // Any parse exception is logged and turned into null, so onSuccess rather than
                    // onError handles malformed bodies.
                    LogUtils.logDebug(e.toString());
                    return null;
                }
            }

            @Override
            public void onSuccess(CluesBucksInfo response) {
                mCluesBucksInfo = response;
                // The response has just stored the user's segments, so the tier flags are read again.
                isVipClub = CartHelper.isLcUser(VipClubActivity.this);
                isVipGold = CartHelper.isLcgUser(VipClubActivity.this);
                // The flags above are refreshed even for a null result. A null shows the failure
                // toast, and updateMembershipView then returns at once because mCluesBucksInfo is
                // null.
                if (response == null) {
                    onFetchFailed();
                }
                updateMembershipView();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                onFetchFailed();
            }
        });
        tokenRequester.setUseTokenParams(true);
        // With no stored user id, an empty value is sent in the query.
        String userId = PrefsHelper.getString(this, "user_id", "");
        String url = ServiceUrls.retentionUrl + "&user_id=" + userId + "&key=YOUR_API_KEY&platform=A";
        tokenRequester.fetch(url);
    }

    /**
     * Reveals the content before filling the buy card, so the screen shows even when
     * showBuyVipGold skips an empty bean.
     */
    private void onVipGoldPidLoaded(ProductInfoBean bean, int quantity) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
        showBuyVipGold(bean);
    }

    /**
     * Same steps as the gold loader; the club branch reaches the same buy card.
     */
    private void onVipClubPidLoaded(ProductInfoBean bean, int quantity) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.sv_main).setVisibility(View.VISIBLE);
        showBuyVipGold(bean);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_clues_bucks:
                Intent intent = new Intent(VipClubActivity.this, CluesBuckActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_cb:
            case R.id.iv_cb_info: {
                // Tooltips need balance details, so taps before a successful fetch do nothing.
                if (mCluesBucksInfo != null && mCluesBucksInfo.balanceDetails != null) {
                    String message = "Each CluesBucks is equal to <b>" + getString(R.string.rupee_symbol) + "1</b>. Redeem before they expire!";
                    String amt = mCluesBucksInfo.balanceDetails.getBalanceText();
                    TooltipHelper.showVipClubTooltip(this, cluesBucksInfoBtn, amt, message);
                }
                break;
            }

            case R.id.tv_cb_plus:
            case R.id.iv_cb_plus_info: {
                if (mCluesBucksInfo != null && mCluesBucksInfo.balanceDetails != null) {
                    String message = "Each CluesBucks+ is equal to <b>" + getString(R.string.rupee_symbol) + "1.</b> Redeem before they expire!";
                    String amt = mCluesBucksInfo.balanceDetails.getRedemptionText();
                    TooltipHelper.showVipClubTooltip(this, cluesBucksPlusInfoBtn, amt, message);
                }
                break;
            }
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing HomeActivity in the
            // task. This screen then finishes with the transition animation disabled.
            case R.id.ll_continue_shopping:
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.putExtra("entry_point", "pop_all_fragment");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.rl_buy_vip_gold:
                // The flag is written before the cart request, whatever its outcome.
                PrefsHelper.putBoolean(this, "vip_gold_added_to_cart", true);
                LoadingDialog lcgLoadingDialog = LoadingDialog.show(this, "", "");
                // A one-item cart is built around the stored product id ("" when none) with mrp 1.
                // The same product is passed both alone and inside the cart bean.
                String pid = PrefsHelper.getString(this, "vip_gold_pid", "");
                CartProductBean freeProductBean = new CartProductBean();
                freeProductBean.productId = pid;
                freeProductBean.mrp = 1;
                CartBean freeCartBean = new CartBean();
                freeCartBean.products = new ArrayList<>();
                freeCartBean.products.add(freeProductBean);

                CartApi2.addToCart(this, new CartItemListener() {
                    @Override
                    public void onCartError(int count) {
                        LoadingDialog.dismiss(lcgLoadingDialog);
                    }

                    @Override
                    public void onCartUpdated(CartBean animatedBean, int quantity, boolean isDecrement, boolean isIncrement) {
                        LoadingDialog.dismiss(lcgLoadingDialog);
                        Intent intent = new Intent(VipClubActivity.this, CheckoutActivity.class);
                        VipClubActivity.this.startActivity(intent);
                    }
                }, freeProductBean, freeCartBean, false, -1, false, 0, "default", "Vip Club");
                break;
            case R.id.rl_faq:
                // A non-empty user_offer_link preference overrides the built-in page; otherwise
                // LINK is used.
                String url = LINK;
                String link = PrefsHelper.getString(this, "user_offer_link", LINK);
                if (AppUtils2.isNotEmpty(link)) {
                    url = link;
                }
                Intent in = new Intent(this, WebViewActivity.class);
                // The page title follows the user's gold status at the moment of the tap.
                if (CartHelper.isLcgUser(this)) {
                    in.putExtra("page_name", "VIP Gold Member");
                } else {
                    in.putExtra("page_name", "VIP Club Member");
                }
                in.putExtra("value", url);
                // to_open_url makes WebViewActivity load this address directly instead of fetching
                // JSON content from it.
                in.putExtra("to_open_url", true);
                startActivity(in);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_vip_club);

        String name = PrefsHelper.getString(this, "user_name", "");
        if(AppUtils2.isNotEmpty(name)){
            // Only the first space-separated word of the stored name is greeted.
            name = name.split(" ")[0];
            TextView userName = (TextView) findViewById(R.id.tv_name);
            userName.setText("Hi "+ name + ",");
        }


        // Initial flags from the stored segments; fetchMembership's callback rereads them once the
        // response has updated them.
        isVipClub = CartHelper.isLcUser(this);

        isVipGold = CartHelper.isLcgUser(this);

        extraOff = (TextView) findViewById(R.id.tv_extra_off);
        expireOn = (TextView) findViewById(R.id.tv_expire_on);
        useCb = (TextView) findViewById(R.id.tv_use_cb);
        getCb = (TextView) findViewById(R.id.tv_get_cb);
        cluesBucks = (TextView) findViewById(R.id.tv_cb);
        cluesBucksPlus = (TextView) findViewById(R.id.tv_cb_plus);
        vipClubTitle = (TextView) findViewById(R.id.tv_vip_club);
        status = (TextView) findViewById(R.id.tv_status);
        vipClubImage = (ImageView) findViewById(R.id.iv_vip_club);
        vipImage = (ImageView) findViewById(R.id.iv_vip);
        price = (TextView) findViewById(R.id.tv_price);
        mrp = (TextView) findViewById(R.id.tv_mrp);
        off = (TextView) findViewById(R.id.tv_off);
        validity = (TextView) findViewById(R.id.tv_validity);
        cluesBucksInfoBtn = findViewById(R.id.iv_cb_info);
        cluesBucksPlusInfoBtn = findViewById(R.id.iv_cb_plus_info);
        buyVipGold = (TextView) findViewById(R.id.tv_buy_vip_gold);
        expireIn = (TextView) findViewById(R.id.tv_expire_in);
        TextView knowMore = (TextView) findViewById(R.id.tv_known_more);
        clubBenefit1 = (TextView) findViewById(R.id.tv_vip_club_benefit_1);
        clubBenefit2 = (TextView) findViewById(R.id.tv_vip_club_benefit_2);
        goldBenefit1 = (TextView) findViewById(R.id.tv_vip_gold_benefit_1);
        goldBenefit2 = (TextView) findViewById(R.id.tv_vip_gold_benefit_2);
        clubBenefit1Dot = (TextView) findViewById(R.id.tv_vip_club_benefit_1_dot);
        clubBenefit2Dot = (TextView) findViewById(R.id.tv_vip_club_benefit_2_dot);
        goldBenefit1Dot = (TextView) findViewById(R.id.tv_vip_gold_benefit_1_dot);
        goldBenefit2Dot = (TextView) findViewById(R.id.tv_vip_gold_benefit_2_dot);
        // Every view field is bound before this call, because its callbacks write to them.
        fetchMembership();

        findViewById(R.id.cv_clues_bucks).setOnClickListener(this);
        findViewById(R.id.rl_faq).setOnClickListener(this);
        findViewById(R.id.ll_continue_shopping).setOnClickListener(this);
        findViewById(R.id.rl_buy_vip_gold).setOnClickListener(this);
        cluesBucksInfoBtn.setOnClickListener(this);
        cluesBucksPlusInfoBtn.setOnClickListener(this);
        cluesBucks.setOnClickListener(this);
        cluesBucksPlus.setOnClickListener(this);

        // The label follows the gold status at creation and is not changed when the fetch later
        // refreshes the flags.
        if(CartHelper.isLcgUser(this)){
            knowMore.setText(getString(R.string.know_more_about_vip_gold));
        }else{
            knowMore.setText(getString(R.string.know_more_about_vip_club));
        }


    }
}
