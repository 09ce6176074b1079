package com.veldania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.PromotionBean;
import com.veldania.bean.PDP.Promotions;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PushBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.SalesBoosterParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.DeepLinkingHandler;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SalesBoosterUnits;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {
    private ProductInfoBean productInfoBean;
    private String vipClubToolTipMsg;
    private String productId;
    private Activity activity;
    private RelativeLayout rlHappyHour;
    private LinearLayout llBadge;

    /**
     * Adds one row per badge to llBadge and hides the container when there are no badges. Each
     * badge is built inside its own try, so a failure skips that badge without stopping the rest.
     */
    private void setUpBadges() {
        if (Utils.objectValidator(productInfoBean.badgesInfoList)) {
            llBadge.setVisibility(View.VISIBLE);

            for (int i = 0; i < productInfoBean.badgesInfoList.size(); i++) {
                try {
                    final BadgesInfo badgesInfo = productInfoBean.badgesInfoList.get(i);
                    LinearLayout badgeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pdp_badgelayout, null);
                    ImageView ivBadgeIcon = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIcon);
                    ImageView ivBadgeInfo = (ImageView) badgeLayout.findViewById(R.id.iv_badgeIconInfo);

                    if (Utils.objectValidator(badgesInfo)) {
                        String name = getBadgeName(badgesInfo.imageIdentifier);

                        // No info icon for unknown badges or the "made in India" badge
                        if (!Utils.objectValidator(name) || "mind".equalsIgnoreCase(badgesInfo.imageIdentifier)) {
                            // A lone badge drops its info icon with GONE. With several badges it
                            // uses INVISIBLE, which keeps the icon's space so the rows stay
                            // aligned.
                            if (productInfoBean.badgesInfoList.size() == 1)
                                ivBadgeInfo.setVisibility(View.GONE);
                            else
                                ivBadgeInfo.setVisibility(View.INVISIBLE);
                        }

                        ivBadgeIcon.setImageResource(activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
                    }

                    LinearLayout badgeLayoutClick = (LinearLayout) badgeLayout.findViewById(R.id.ll_badge_layout);
                    ivBadgeInfo.setTag(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_surety_badge, null, false);
                    final TextView tvBadgeInfo = (TextView) view.findViewById(R.id.tv_badgeInfo);
                    final TextView tvBadgeType = (TextView) view.findViewById(R.id.tv_type);
                    final TextView tvTxtBadgeType = (TextView) view.findViewById(R.id.tv_txt_surety);
                    final TextView tvKnowMore = (TextView) view.findViewById(R.id.tv_knowMore);
                    final ImageView ivBadgeIcon1 = (ImageView) view.findViewById(R.id.iv_badgeIcon);
                    ImageView ivCloseDialog = (ImageView) view.findViewById(R.id.iv_closeDialog);
                    builder.setView(view);
                    // Each badge gets its own dialog, built up front. Its texts and icon are
                    // filled in only when the badge is clicked.
                    final Dialog dialog = builder.create();

                    // Only badges with a visible info icon become clickable. Unknown codes and
                    // "mind" never open the dialog, so getBadgeType below always gets a code it
                    // fills in.
                    if (ivBadgeInfo.getVisibility() == View.VISIBLE) {
                        badgeLayoutClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ivBadgeIcon1.setImageResource(activity.getResources().getIdentifier(getBadgeName(badgesInfo.imageIdentifier), "drawable", activity.getPackageName()));
                                tvBadgeType.setTextColor(Color.parseColor("#EDB431"));
                                // The result holds the label prefix, the label, and the know-more
                                // type ("1", "2" or "3") passed to knowMoreClickLis.
                                String[] typeText = getBadgeType(badgesInfo.imageIdentifier);

                                try {
                                    tvTxtBadgeType.setText(typeText[0]);
                                    tvBadgeType.setText(typeText[1]);
                                    tvBadgeInfo.setText(getInfomation(badgesInfo.imageIdentifier, badgesInfo.text1));
                                    tvKnowMore.setOnClickListener(knowMoreClickLis(typeText[2], dialog));
                                } catch (Exception e) {
                                    Logger.log(e);
                                }

                                dialog.show();
                            }
                        });
                    }

                    ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    llBadge.addView(badgeLayout);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        } else {
            llBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog's know-more action. "3" deep-links to the help page. "1" and "2" open a
     * WebViewFragment on the surety or renew page. Any other value opens the web view with no
     * object id set. The dialog is always dismissed first.
     */
    private View.OnClickListener knowMoreClickLis(final String urlType, final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();

                    if (urlType.equalsIgnoreCase("3")) {
                        DeepLinkingHandler deepLinkingHandler = new DeepLinkingHandler(activity);
                        deepLinkingHandler.redirectToFragment("https://m.store.example/help.html", ProductDetailsFragment.this, true, "", true, false);
                    } else {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        PushBean pushBean = new PushBean();
                        pushBean.setObjectType("W");

                        if (urlType.equalsIgnoreCase("1"))
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/scassured/mobile/surety-mobile_x1.html");
                        else if (urlType.equalsIgnoreCase("2"))
                            pushBean.setObjectId("http://cdn.store.example/images/banners/Work/renew/mobile/rnewMobile.html");

                        bundle.putParcelable("push_data", pushBean);
                        webViewFragment.setArguments(bundle);
                        ((HomeActivity) activity).addFragment(webViewFragment, "surety_badge");
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        };
    }

    /**
     * Maps a badge code, matched case-insensitively, to its info text. INTLS and MIND use the
     * server-supplied text1 instead of a string resource. Unknown codes give "". If getString
     * throws, the error is logged and "" is returned.
     */
    private String getInfomation(String name, String defaultText) {
        String inform = "";

        try {
            if ("S_BB".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_best);
            } else if ("S_GB".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_great);
            } else if ("S_VB".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_value);
            } else if ("S_BA".equalsIgnoreCase(name)) {
                inform = getString(R.string.badge_info_authorized);
            } else if ("S_RN".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_renew);
            } else if ("UBX_BC".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_unboxed_bc);
            } else if ("UBX_EC".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_unboxed_ec);
            } else if ("RFB".equalsIgnoreCase(name)) {
                inform = getString(R.string.surety_refurbished);
            } else if ("INTLS".equalsIgnoreCase(name)) {
                inform = defaultText;
            } else if ("MIND".equalsIgnoreCase(name)) {
                inform = defaultText;
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return inform;
    }

    /**
     * Maps a badge code to a drawable resource name. An empty result marks the code as unknown,
     * which setUpBadges uses to hide the info icon.
     */
    private String getBadgeName(String name) {
        return ("S_BB".equalsIgnoreCase(name)) ? "surety_best_buy" :
                ("S_GB".equalsIgnoreCase(name)) ? "surety_great_buy" :
                        ("S_VB".equalsIgnoreCase(name)) ? "surety_value_buy" :
                                ("S_BA".equalsIgnoreCase(name)) ? "surety_brand_authorized" :
                                        ("S_RN".equalsIgnoreCase(name)) ? "surety_renew" :
                                                ("UBX_BC".equalsIgnoreCase(name)) ? "unbox_brand_certified" :
                                                        ("UBX_EC".equalsIgnoreCase(name)) ? "unbox_expert_certified" :
                                                                ("RFB".equalsIgnoreCase(name)) ? "refurbished" :
                                                                        ("INTLS".equalsIgnoreCase(name)) ? "intern_pdp" :
                                                                                ("MIND".equalsIgnoreCase(name)) ? "ic_made_in_india" :
                                                                                        "";
    }

    /**
     * Surety codes give type "1", Unboxed and Refurbished give "2", and INTLS gives "3". MIND and
     * unknown codes leave all three slots null.
     */
    private String[] getBadgeType(String name) {
        String[] type = new String[3];

        try {
            if ("S_BB".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Best Buy";
                type[2] = "1";
            } else if ("S_GB".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Great Buy";
                type[2] = "1";
            } else if ("S_VB".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Value Buy";
                type[2] = "1";
            } else if ("S_BA".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Brand Authorized";
                type[2] = "1";
            } else if ("S_RN".equalsIgnoreCase(name)) {
                type[0] = "Surety";
                type[1] = "Re-New";
                type[2] = "1";
            } else if ("UBX_BC".equalsIgnoreCase(name)) {
                type[0] = "Unboxed";
                type[1] = "Brand Certified";
                type[2] = "2";
            } else if ("UBX_EC".equalsIgnoreCase(name)) {
                type[0] = "Unboxed";
                type[1] = "Expert Certified";
                type[2] = "2";
            } else if ("RFB".equalsIgnoreCase(name)) {
                type[0] = "Refurbished";
                type[1] = "Expert Certified";
                type[2] = "2";
            } else if ("INTLS".equalsIgnoreCase(name)) {
                type[0] = "International Store";
                type[1] = "";
                type[2] = "3";
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return type;
    }

    /**
     * Reads the stored user offers, a JSON array of offer codes. For RB products, shipping offer
     * codes become promotion entries. It then starts exactly one offer request for this product.
     */
    private void setUpUserOfferData() {
        String userOffer = SharedPrefUtils.getString(getContext(), "user_offer", "");
        boolean dmoffer = false;

        try {
            // The stored default is "", which is not a valid JSON array. With no stored offers
            // this throws, the loop is skipped, and execution still falls through to the
            // offer-source selection below.
            JSONArray jsonArray = new JSONArray(userOffer);

            for (int i = 0; i < jsonArray.length(); i++) {
                String promotion = jsonArray.getString(i);
                PromotionBean promotionBean = new PromotionBean();
                promotionBean.promotionId = 0;
                promotionBean.tcText = "";

                if (productInfoBean.isRbProduct) {
                    if (promotion.equalsIgnoreCase("FREE_SHIPPING") || promotion.equalsIgnoreCase("25%_SHIPPING_OFF") || promotion.equalsIgnoreCase("50%_SHIPPING_OFF") || promotion.equalsIgnoreCase("75%_SHIPPING_OFF")) {
                        // Underscores become spaces, e.g. "25%_SHIPPING_OFF" shows as "25%
                        // SHIPPING OFF".
                        promotionBean.shortDescription = promotion.replaceAll("_", " ");
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("FREE_SHIPPING_PREPAID")) {
                        promotionBean.shortDescription = "Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("25%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "25% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("50%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "50% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.equalsIgnoreCase("75%_SHIPPING_OFF_PREPAID")) {
                        promotionBean.shortDescription = "75% Free Shipping on Prepaid Orders";
                        promotionBean.tcText = SharedPrefUtils.getString(activity, "offer_segment_tnc", "");
                    } else if (promotion.contains("DM_OFFER"))
                        dmoffer = true;
                }

                if (productInfoBean.promotionList == null)
                    productInfoBean.promotionList = new ArrayList<>();

                // Only entries with non-empty terms text are added. If "offer_segment_tnc" is
                // empty, no user offer is shown even for a matching code. setUpOfferBlock runs
                // again for every added entry.
                if (!promotionBean.tcText.equalsIgnoreCase("")) {
                    // Each qualifying offer is inserted at index 0, so user offers go ahead of the
                    // product's own promotions. Among themselves they end up in reverse order: a
                    // stored array ["FREE_SHIPPING", "50%_SHIPPING_OFF"] lists 50% first.
                    productInfoBean.promotionList.add(0, promotionBean);
                    setUpOfferBlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exactly one offer source is used, in this priority: a DM offer (Criteo request flagged
        // dmoffer), then sales booster, then a Criteo request for the Criteo/facebook/sms UTM
        // sources, and otherwise the CB promotion request.
        if (dmoffer)
            setCriteoOffer(productInfoBean.productId, true);
        else if (productInfoBean.salesBooster) {
            SalesBoosterUnits.getInstance().getSaleBooster(activity, productInfoBean.productId, new NetworkRequestListener<SalesBoosterBean>() {
                @Override
                public void onResponse(SalesBoosterBean response, int code) {
                    // The sales booster result is used only when code is 0 and the visitor list is
                    // non-empty. Otherwise the Criteo request is tried, but only for the listed
                    // UTM sources.
                    if (code == 0 && response.visitor != null && response.visitor.size() > 0) {
                        doAfterGetSalesBoosterData(response, false);
                    } else {
                        if (Utils.objectValidator(Constants.currentUtmSource)) {
                            if ("Criteo".equalsIgnoreCase(Constants.currentUtmSource) || "facebook".equalsIgnoreCase(Constants.currentUtmSource) || "sms".equalsIgnoreCase(Constants.currentUtmSource))
                                setCriteoOffer(productInfoBean.productId, false);
                        }
                    }
                }
            });
        } else if (Utils.objectValidator(Constants.currentUtmSource) && ("Criteo".equalsIgnoreCase(Constants.currentUtmSource) || "facebook".equalsIgnoreCase(Constants.currentUtmSource) || "sms".equalsIgnoreCase(Constants.currentUtmSource))) {
            setCriteoOffer(productInfoBean.productId, false);
        } else
            getCbOffer(productInfoBean.productId);
    }

    /**
     * POSTs a JSON body to the Criteo offer endpoint. Visitor, session, product, source and
     * segment are included only when present. dmoffer is passed through unchanged to
     * doAfterGetSalesBoosterData.
     */
    private void setCriteoOffer(String productId, final boolean dmoffer) {
        try {
            JSONObject jsonObject = new JSONObject();
            String cbCustomerSegment = SharedPrefUtils.getString(getContext(), "user_segment", "");
            String visitorId = SharedPrefUtils.getString(getActivity(), "omniture_visiter_marketing_id", "");

            if (Utils.objectValidator(visitorId))
                jsonObject.put("visitor_id", visitorId);

            String sessionId = Utils.getSessionId(getActivity());

            if (Utils.objectValidator(sessionId))
                jsonObject.put("session_id", sessionId);

            if (Utils.objectValidator(productId))
                jsonObject.put("product_id", productId);

            jsonObject.put("platform", "A");
            // org.json removes the key when put is given null, so user_id is left out of the body
            // entirely when no user is stored, instead of being sent as null.
            jsonObject.put("user_id", SharedPrefUtils.getString(getActivity(), "user_id", null));
            jsonObject.put("return_response", 1);
            jsonObject.put("return_promotion", 1);

            if (Utils.objectValidator(Constants.currentUtmSource))
                jsonObject.put("source_type", Constants.currentUtmSource);

            if (cbCustomerSegment != null && !"".equalsIgnoreCase(cbCustomerSegment))
                jsonObject.put("user_segment", cbCustomerSegment);

            NetworkRequest.ResponseListener<SalesBoosterBean> responseListener = new NetworkRequest.ResponseListener<SalesBoosterBean>() {
                @Override
                public SalesBoosterBean parseData(String response) {
                    return new SalesBoosterParser().parse(response);
                }

                @Override
                public void onResponse(SalesBoosterBean response) {
                    doAfterGetSalesBoosterData(response, dmoffer);
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure this flag is cleared and no offer is shown.
                    SharedPrefUtils.setBoolean(getActivity(), "set_alram_for_profiling", false);
                }
            };

            // The raw response is requested as a String and turned into a SalesBoosterBean by
            // parseData above.
            NetworkRequest<SalesBoosterBean> networkRequest = new NetworkRequest<SalesBoosterBean>(getActivity(), String.class, responseListener);
            networkRequest.setRequestMethod(Request.Method.POST);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=UTF-8");
            networkRequest.setHeader(header);
            networkRequest.setBody(jsonObject.toString());
            networkRequest.execute(Constants.ApiUrl.GET_CRETIO_OFFER);
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    /**
     * Requests CB, loyalty-lite, SB, like-discount and happy-hours promotions for a single
     * product.
     */
    private void getCbOffer(String productId) {
        try {
            JSONObject json = new JSONObject();
            String cbCustumerSegment = SharedPrefUtils.getString(getContext(), "user_segment", "");
            String visitorId = SharedPrefUtils.getString(getActivity(), "omniture_visiter_marketing_id", "");

            if (Utils.objectValidator(visitorId))
                json.put("visitor_id", visitorId);

            // Unlike setCriteoOffer, product_id is sent here as a one-element array, e.g.
            // {"product_id":["123"],"platform":"A"}.
            if (Utils.objectValidator(productId)) {
                JSONArray array = new JSONArray();
                array.put(productId);
                json.put("product_id", array);
            }

            json.put("platform", "A");
            json.put("user_id", SharedPrefUtils.getString(getActivity(), "user_id", null));

            if (cbCustumerSegment != null && !"".equalsIgnoreCase(cbCustumerSegment))
                json.put("user_segment", cbCustumerSegment);

            NetworkRequest.ResponseListener<Promotions> responseListener = new NetworkRequest.ResponseListener<Promotions>() {

                @Override
                public Promotions parseData(String response) {
                    Promotions promotions = new Promotions();

                    try {
                        // Only the first entry of response.products is read. Each promotion key is
                        // optional, so missing blocks leave their fields null. A parse error is
                        // logged and the partly filled Promotions is still returned.
                        JSONArray jsonArray = JsonUtils.getJsonArray("products", JsonUtils.getJsonObject("response", new JSONObject(response)));

                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject promotionsObject = JsonUtils.getJsonObject("promotions", JsonUtils.getJsonObject(0, jsonArray));
                            JSONObject offer = JsonUtils.getJsonObject("CB_OFFER", promotionsObject);

                            if (offer != null)
                                promotions.cbOffer = parseSaleBoosterData(offer);

                            JSONObject offerlite = JsonUtils.getJsonObject("LOYALITY_LITE", promotionsObject);

                            if (offerlite != null)
                                promotions.cbLiteOffer = parseSaleBoosterData(offerlite);

                            JSONObject saleOffer = JsonUtils.getJsonObject("SB", promotionsObject);

                            if (saleOffer != null)
                                promotions.sbOffer = parseSaleBoosterData(saleOffer);

                            JSONObject getLikeGetDiscount = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", promotionsObject);

                            if (getLikeGetDiscount != null)
                                promotions.getLikeDiscount = parseGetLikeData(getLikeGetDiscount);

                            // HAPPY_HOURS sits one level deeper, under the "IN" object inside
                            // promotions.
                            JSONObject happyHoursObject = JsonUtils.getJsonObject("HAPPY_HOURS", JsonUtils.getJsonObject("IN", promotionsObject));

                            if (happyHoursObject != null) {
                                promotions.startTime = JsonUtils.getString("start_time", happyHoursObject);
                                promotions.endTime = JsonUtils.getString("end_time", happyHoursObject);
                                promotions.cbTypeName = JsonUtils.getString("cb_type_name", happyHoursObject);
                                promotions.cbValue = JsonUtils.getString("cb_value", happyHoursObject);
                                promotions.showTimer = JsonUtils.getString("show_timer", happyHoursObject);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }

                    return promotions;
                }

                private SaleBoosterData parseSaleBoosterData(JSONObject jsonObject) {
                    SaleBoosterData data = new SaleBoosterData();
                    data.productId = JsonUtils.getString("product_id", jsonObject);
                    data.validTill = JsonUtils.getString("valid_till", jsonObject);
                    data.discountByMerchant = JsonUtils.getString("discount", jsonObject);
                    // The COD discount is read as an int, and onResponse compares it against zero.
                    data.codDiscountValue = JsonUtils.getInt("cod_discount_value", jsonObject);
                    data.extraCBCashbackMessage = JsonUtils.getString("extraCBCashbackMessage", jsonObject);
                    return data;
                }

                private String parseGetLikeData(JSONObject jsonObject) {
                    String discount = JsonUtils.getString("discount", jsonObject);
                    return discount;
                }

                @Override
                public void onResponse(Promotions response) {
                    // The tooltip message is kept only when the CB offer carries a positive COD
                    // discount value.
                    if (Utils.objectValidator(response.cbOffer) && response.cbOffer.codDiscountValue > 0) {
                        vipClubToolTipMsg = response.cbOffer.extraCBCashbackMessage;
                    }

                    // A single SB offer is wrapped in a one-item visitor list so it goes through
                    // the same handler as the sales booster response.
                    if (Utils.objectValidator(response.sbOffer)) {
                        SalesBoosterBean bean = new SalesBoosterBean();
                        List<SaleBoosterData> saleBoosterDataList = new ArrayList<>();
                        saleBoosterDataList.add(response.sbOffer);
                        bean.visitor = saleBoosterDataList;
                        doAfterGetSalesBoosterData(bean, false);
                    } else {
                        if (Utils.objectValidator(Constants.currentUtmSource)) {
                            if ("Criteo".equalsIgnoreCase(Constants.currentUtmSource) || "facebook".equalsIgnoreCase(Constants.currentUtmSource) || "sms".equalsIgnoreCase(Constants.currentUtmSource))
                                setCriteoOffer(productInfoBean.productId, false);
                        }
                    }

                    if (Utils.objectValidator(response.getLikeDiscount)) {

                    }

                    // This runs on every response, including when no happy-hours block was present
                    // and all five values are null.
                    CommonUtils.doAfterHappyHoursData(activity, rlHappyHour, response.startTime, response.endTime, response.cbValue, response.cbTypeName, response.showTimer);
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            NetworkRequest<Promotions> networkRequest = new NetworkRequest<Promotions>(getActivity(), String.class, responseListener);
            networkRequest.setRequestMethod(Request.Method.POST);
            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json; charset=UTF-8");
            networkRequest.setHeader(header);
            networkRequest.setBody(json.toString());
            networkRequest.execute(Constants.ApiUrl.GET_PRODUCT_PROMOTION);
        } catch (JSONException e) {
            Logger.log(e);
        }
    }
}
