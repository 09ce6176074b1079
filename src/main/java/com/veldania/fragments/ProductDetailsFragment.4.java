package com.veldania.fragments;
import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.bean.PDP.ExtendedWarranty;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private Activity activity;
    private TextView tvProductName, tvFirstPrice, tvSecondPrice, tvThirdPrice, tvOfferPercentage;
    private TextView tvFeatureProductId;
    private TextView tvCbReferAndEarn;

    private View cvReferAndEarn;
    private Button btnLikeNow;
    private Button btnInviteNow;
    private LinearLayout viewGetFriendLikesLayout;
    private ImageView ivLikeFloat;
    private View viewLLLikedNow;
    private TextView tvLikedCountMessage, tvGetFriendsLikesMessage, tvGetFriendsLikesTimerMessage, tvGetFriendsLikesTimerTitle, tvGetLikedCountTimerValue;
    private CounterClass counterClassInviterTimer;
    private CounterClass counterClassBuyerTimer;
    private TextView btnBuyNow;
    private View viewRlPriceBlock;
    private String productId;
    private String productName;
    private boolean isProductNotFound = false;
    private boolean isProductOutOfStock = false;
    private View viewLLProductInfo;
    private View viewLLButton;
    private TextView tvEasyReturnsInfoNormal, tvEasyReturnsInfoDefault;
    private ImageView ivEasyReturnInfoNormal;

    private ProductInfoBean productInfoBean;
    private List<ExtendedWarranty> extendedWarrantyList;
    private ImageLoader imageLoader;
    private TextView tvPercentNew, tvFirstPriceNew, tvSecondPriceNew, tvThirdPriceNew;
    private TextView tvPdpNew;
    private ImageView ivPdpNew;
    private View rlPdpNew;
    private View ll1;
    private View ll2;
    private View ll3;
    private View ll4;
    private LinearLayout llComboBlock;
    boolean isComboAdded;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    private View viewRlInviteNow;
    private View viewRlInviteFriends;


    /**
     * This switches the like block to the inviter state: invite visible, like button and buyer
     * timer hidden. It then hands the share timer result to showBuyNowTimer. A null info does
     * nothing.
     */
    private void showFriendsLikeInviterView(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
        if(friendsLikesInviteCartInfo == null){
            return;
        }
        long timer = 0;
        viewLLLikedNow.setVisibility(View.GONE);
        viewRlInviteFriends.setVisibility(View.VISIBLE);
        btnInviteNow.setVisibility(View.VISIBLE);
        tvGetLikedCountTimerValue.setVisibility(View.GONE);
        btnLikeNow.setVisibility(View.GONE);

        if(friendsLikesInviteCartInfo.likesCount> 0){
            tvLikedCountMessage.setText(String.valueOf(friendsLikesInviteCartInfo.likesCount).concat(" Friends Liked"));

        } else{
            // With no likes yet, this shows the per-like rate and the cap. For example, 10 and 100
            // give "1 Like = ₹10 (earn upto ₹100)".
            tvLikedCountMessage.setText("1 Like = ".concat(getString(R.string.rupee_symbol)).
                    concat(String.valueOf(friendsLikesInviteCartInfo.discountPerLike)).concat(" (earn upto ").
                    concat(getString(R.string.rupee_symbol)).concat(String.valueOf( friendsLikesInviteCartInfo.maxDiscountPrice)).concat(")"));
        }



        if(Utils.objectValidator(friendsLikesInviteCartInfo.shareExpiryTime)){
            // noOfLikesRequired must parse as an int. This parse sits outside the try, so a
            // non-numeric value throws out of this method. The share countdown runs only while
            // likes are still short of the target.
            if(Integer.parseInt(friendsLikesInviteCartInfo.noOfLikesRequired) > friendsLikesInviteCartInfo.likesCount){
                try {
                    long now = new Date().getTime();
                    // shareExpiryTime is read as epoch seconds and turned into milliseconds left.
                    // For example, an expiry 120 seconds after now gives timer = 120000. A value
                    // that does not parse is logged, and timer stays 0.
                    timer = (  Long.parseLong( friendsLikesInviteCartInfo.shareExpiryTime) * 1000) - now;
                    if(timer > 0){
                        tvGetFriendsLikesTimerTitle.setVisibility(View.VISIBLE);
                        tvGetFriendsLikesTimerMessage.setVisibility(View.VISIBLE);

                        counterClassInviterTimer = new CounterClass(2, timer, 1000, tvGetFriendsLikesTimerMessage, tvGetFriendsLikesTimerTitle);
                        counterClassInviterTimer.start();
                    } else {
                        tvGetFriendsLikesTimerTitle.setVisibility(View.GONE);
                        tvGetFriendsLikesTimerMessage.setVisibility(View.GONE);
                        btnInviteNow.setVisibility(View.GONE);
                    }
                } catch (Exception e){
                    Logger.log(e);
                }
            } else {
                tvGetFriendsLikesTimerTitle.setVisibility(View.GONE);
                tvGetFriendsLikesTimerMessage.setVisibility(View.GONE);
                btnInviteNow.setVisibility(View.GONE);
            }

        }

            // timer is 0 or negative when there is no share expiry, the target is met, the parse
            // failed or the window has closed. Only then does showBuyNowTimer consider the coupon
            // countdown.
            showBuyNowTimer(timer, friendsLikesInviteCartInfo);
    }


    /**
     * The coupon countdown starts only if the share timer is not running, a coupon expiry exists
     * and at least one like was earned. Zero likes hides the like block entirely.
     */
    private void showBuyNowTimer(long timer, FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
        if(friendsLikesInviteCartInfo  == null){
            return;
        }
        if(Utils.objectValidator(friendsLikesInviteCartInfo.couponExpiryTime)) {

            if(   timer  <= 0) {

                // This reads the field, not the parameter, so the two objects can differ here. The
                // same holds at the other this.friendsLikesInviteCartInfo uses below.
                if(  this.friendsLikesInviteCartInfo.likesCount > 0 ) {

                        try {
                            long now = new Date().getTime();
                            timer = (Long.parseLong(friendsLikesInviteCartInfo.couponExpiryTime) * 1000) - now;

                            if (timer > 0) {

                                counterClassBuyerTimer = new CounterClass(1, timer, 1000, tvGetLikedCountTimerValue);
                                counterClassBuyerTimer.start();
                                viewRlInviteNow.setVisibility(View.VISIBLE);
                                // The coupon countdown replaces the invite button.
                                if(btnInviteNow.getVisibility() == View.VISIBLE) {
                                    btnInviteNow.setVisibility(View.GONE);
                                }

                            } else {
                                viewRlInviteNow.setVisibility(View.GONE);
                                btnBuyNow.setText("Buy Now");
                            }
                        }  catch (Exception e){
                            Logger.log(e);
                        }
                } else {

                    viewGetFriendLikesLayout.setVisibility(View.GONE);
                    ivLikeFloat.setVisibility(View.GONE);
                    btnBuyNow.setText("Buy Now");

                }
            }
        }
        // The like-discount price and message apply only when neither liker key is stored. If
        // either key is present, the button reads "Buy Now".
        String likerUserid = SharedPrefUtils.getString(activity, "liker_user_id", "");
        String likerPid = SharedPrefUtils.getString(activity, "liker_pid", "");
        if(likerPid.isEmpty() && likerUserid.isEmpty() ) {
            // Earned discount is likes times per-like discount. For example, 3 likes at 10 each
            // gives "30".
            setBuyNowButtonPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike));
            setDisplayMessageGetLike(this.friendsLikesInviteCartInfo);
        }else {
            btnBuyNow.setText("Buy Now");
        }
    }

    private void setDisplayMessageGetLike(FriendsLikesInviteCartInfo friendsLikesInviteCartInfo) {
        if(friendsLikesInviteCartInfo == null){
            return;
        }
        long timer = 0;

        if(Utils.objectValidator(this.friendsLikesInviteCartInfo.shareExpiryTime)){
            long now = new Date().getTime();
            timer = (  Long.parseLong( this.friendsLikesInviteCartInfo.shareExpiryTime) * 1000) - now;
        }

        if(Utils.objectValidator(friendsLikesInviteCartInfo.messageObject)
                && friendsLikesInviteCartInfo.messageObject.containsKey("2")
                && Utils.objectValidator(friendsLikesInviteCartInfo.messageObject.get("2"))){
            String message = friendsLikesInviteCartInfo.messageObject.get("2");
            // "|" is regex alternation, so it is quoted. Unquoted, split would cut between every
            // character.
            String[] messageArray = message.split(Pattern.quote("|"));
            if(Utils.objectValidator(messageArray)){

                String msg = "";
                // "a|b" picks "a" while the share window is open and "b" after it ends. A message
                // with no "|" is used whole in both cases.
                if(timer  <= 0 ){
                    if(messageArray.length == 1){
                        msg = messageArray[0];
                    } else if(messageArray.length > 1){
                        msg = messageArray[1];
                    }
                } else{
                    msg = messageArray[0];
                }
                // The placeholder takes the string returned by setBuyNowButtonPrice for the same
                // likes times discount amount.
                if(msg.contains("{final_price}")){
                    msg = msg.replace("{final_price}", setBuyNowButtonPrice(String.valueOf(friendsLikesInviteCartInfo.likesCount * friendsLikesInviteCartInfo.discountPerLike)));
                }

                // The message text may contain HTML markup.
                tvGetFriendsLikesMessage.setText(Html.fromHtml(msg));
            }
        }


    }

    /**
     * This fills the product view from productInfoBean, which must be non-null with a non-null
     * pdpType. The later steps override visibility set by earlier ones, so order matters.
     */
    private void setProductDetails(View view){
        viewLLProductInfo.setVisibility(View.VISIBLE);
        tvFeatureProductId.setText("  Product id: " + productInfoBean.productId);
        tvProductName.setText(productInfoBean.productName);
        tvPdpNew.setText(productInfoBean.productName);
        tvProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name toggles between two ellipsized lines and full text. 999999
                // lines means no practical limit.
                if (tvProductName.getEllipsize() == TextUtils.TruncateAt.END) {
                    tvProductName.setMaxLines(999999);
                    tvProductName.setEllipsize(null);
                } else {
                    tvProductName.setMaxLines(2);
                    tvProductName.setEllipsize(TextUtils.TruncateAt.END);

                }
            }
        });
        // The compact header and the regular price block show the same three prices.
        Utils.setPrice(activity, productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, tvFirstPriceNew, tvSecondPriceNew, tvThirdPriceNew, true);
        Utils.setPrice(activity, productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice, tvFirstPrice, tvSecondPrice, tvThirdPrice, true);

        if(Utils.objectValidator(productInfoBean.productId)){
            viewRlPriceBlock.setVisibility(View.VISIBLE);
        } else {
            viewRlPriceBlock.setVisibility(View.GONE);
        }

        float[] discountData = Utils.discount(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice);
        if (Utils.objectValidator(discountData)) {
            // Index 1 is taken as the percentage, truncated toward zero, so 33.9 shows as 33. Zero
            // or less leaves the label text unchanged.
            int discountPercentage = (int) discountData[1];
            if (discountPercentage > 0) {
                tvOfferPercentage.setText(String.valueOf(discountPercentage).concat("% off"));
                tvPercentNew.setText(String.valueOf(discountPercentage).concat("% off"));
            }
        }

        // The selected quantity starts at the minimum order quantity.
        productInfoBean.selectedQty = productInfoBean.minQty;

        // pdpType "R" skips every block in this branch, including pin code, seller, rating, EMI
        // and refer-and-earn.
        if (!productInfoBean.pdpType.equalsIgnoreCase("R")) {
            showGetFriendsLikedBlock(1);

            setUpBulkDiscountBlock();
            setUpProductConditionblock();
            setUpBadges();
            setUpUserOfferData();

            if(!isCounterFeedProduct()) {
                setCluesBucksStrip();
                setUpOfferBlock();
            }
            if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.extendedWarrantyList)) {
                setUpExtendedWarrantyBlock();
            }

            if (productInfoBean.availableQty > 0) {
                loadPinCodeBlock();
            }

            if (productInfoBean.availableQty > 0) {
                getSellerData(view);
            }

            loadRatingAndReview(view);

            // The EMI amount comes from the displayed third price with one leading rupee character
            // removed. For example, "₹499" becomes "499". A single character is not used.
            if (Utils.objectValidator(tvThirdPrice.getText().toString().trim())) {
                String price = tvThirdPrice.getText().toString().trim();
                if (price.length() > 1) {
                    price = price.startsWith(activity.getResources().getString(R.string.rupee_symbol)) ? price.substring(1) : price;
                    loadEmiInfoBlock(price);
                }
            }

            saveProductInfoInDb();
            showReferAndEarnBlock();
        }

        if (Utils.objectValidator(productInfoBean) && Utils.objectValidator(productInfoBean.productId)) {
            loadKeyFeatureData();
        }

        setProductOutOfStock();

        if (productInfoBean.enableBuyNow) {
            viewLLButton.setVisibility(View.VISIBLE);
        } else {
            viewLLButton.setVisibility(View.GONE);
            // An out-of-stock product flagged as discontinued is handled as not found.
            if (isProductOutOfStock && !productInfoBean.showDiscontinuedLabel) {
                handleOutOfStock();
            } else {
                isProductNotFound = true;
                handleProductNotFound();
            }
        }
        loadAd(view);
        if (!productInfoBean.isReturnable) {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.no_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        } else {
            tvEasyReturnsInfoNormal.setText(activity.getString(R.string.easy_returns));
            ivEasyReturnInfoNormal.setVisibility(View.VISIBLE);
        }

        tvEasyReturnsInfoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnInfoPopUp();
            }
        });

        tvEasyReturnsInfoDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnInfoPopUp();
            }
        });

        if (productInfoBean.isReplacementPolicyProduct == 1 && Utils.objectValidator(productInfoBean.replacementPolicyProductText)) {
            view.findViewById(R.id.cv_free_replacement).setVisibility(View.VISIBLE);
            TextView tvFreeReplacement = view.findViewById(R.id.tv_free_replacement);
            tvFreeReplacement.setText(Html.fromHtml(productInfoBean.replacementPolicyProductText));
        }
        // This runs after the Buy Now branch. These statuses end in not-found handling even when
        // Buy Now was enabled.
        if(isCounterFeedProduct()){
            isProductNotFound = true;
            handleProductNotFound();
        }

        // The compact header hides the four sections, the buttons and the combo block. Tapping it
        // clears isNewPdp and restores them. It reapplies the same Buy Now rules as above. The
        // combo block comes back only if a combo was added.
        if(productInfoBean.isNewPdp){
            if(productInfoBean.imageUrls != null && productInfoBean.imageUrls.length > 0) {
                imageLoader.get(productInfoBean.imageUrls[0],
                        ImageLoader.getImageListener(ivPdpNew, R.drawable.loading_icon
                                , R.drawable.loading_icon));
            }
            rlPdpNew.setVisibility(View.VISIBLE);
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            viewLLButton.setVisibility(View.GONE);
            llComboBlock.setVisibility(View.GONE);
            rlPdpNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productInfoBean.isNewPdp = false;
                    ll1.setVisibility(View.VISIBLE);
                    ll2.setVisibility(View.VISIBLE);
                    ll3.setVisibility(View.VISIBLE);
                    ll4.setVisibility(View.VISIBLE);
                    rlPdpNew.setVisibility(View.GONE);
                    if (productInfoBean.enableBuyNow) {
                        viewLLButton.setVisibility(View.VISIBLE);
                    } else {
                        viewLLButton.setVisibility(View.GONE);
                        if (isProductOutOfStock && !productInfoBean.showDiscontinuedLabel) {
                            handleOutOfStock();
                        } else {
                            isProductNotFound = true;
                            handleProductNotFound();
                        }
                    }
                    if (isComboAdded) {
                        llComboBlock.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            rlPdpNew.setVisibility(View.GONE);
        }
    }

    private boolean isCounterFeedProduct(){
        // Status 1, 3 or x in any case counts. A null status returns false because the literal is
        // the receiver.
        if("1".equalsIgnoreCase(productInfoBean.status) || "3".equalsIgnoreCase(productInfoBean.status) || "x".equalsIgnoreCase(productInfoBean.status) ){
           return true;
        }
        return false;
    }

    private void showReferAndEarnBlock(){
        if(SharedPrefUtils.getBoolean(activity, "is_referral_enable", false)){
            cvReferAndEarn.setVisibility(View.VISIBLE);
            // The amount defaults to 0 when the preference is absent.
            String clueBucks = "Earn upto " + activity.getResources().getString(R.string.rupee_symbol)+
                    SharedPrefUtils.getInt(activity, "invite_referral_cb_new", 0) + " "+
                    CommonUtils.getReferralText(activity);
            tvCbReferAndEarn.setText(clueBucks);
        } else {
            cvReferAndEarn.setVisibility(View.GONE);
        }

    }


}
