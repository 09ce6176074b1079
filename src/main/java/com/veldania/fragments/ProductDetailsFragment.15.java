package com.veldania.fragments;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.C2B.C2BActivity;
import com.veldania.R;
import com.veldania.activities.VideoViewActivity;
import com.veldania.adapter.ComboViewAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.PersonalizeUpSellingAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.BadgesInfo;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.helpers.SimpleDividerItemDecoration;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    private Activity activity;
    private ProductInfoBean productInfoBean;
    private View llResaleview;

    private ImageLoader imageLoader;
    private String productName, productId;
    private ScrollView nestedScrollView;
    private boolean isWarrentyAdd;

    private List<PersonalizeProductBean> comboTotalList;

    private TextView tvTotalPrice;

    boolean isComboAdded;

    private LinearLayout llComboBlock , llBadgesInfoBlock;
    private LinearLayout llUpsellingBlock, llVideoReview;

    private TextView tvReviewDivider;
    private View videoReviewRivider;
    private ImageView ivYoutube;
    private TextView tvThirdPrice;
    private ComboViewAdapter comboViewAdapter;
    private LinearLayout llViewPagerIndicator;
    private AlertDialog exwardialog;
    private CountDownTimer autoAddTimer;


    private void displayComboPersonalizeBlock(final PersonalizeParentBean comboBean) {

        if (!Utils.objectValidator(comboBean) || !Utils.objectValidator(comboBean.getPersonalizeProductBeanArrayList())){

            return;
        }

        try {

            if (!Utils.objectValidator(comboBean) || !Utils.objectValidator(comboBean.getPersonalizeProductBeanArrayList())){

                return;
            }

            // This is set before inflation, so it stays true even if a later step throws and the
            // block is left partly built.
            isComboAdded= true;
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            final View mainComboLayout = layoutInflater.inflate(R.layout.layout_pdp_combo_block, null);
            final RecyclerView recyclerView = (RecyclerView) mainComboLayout.findViewById(R.id.recyclerview);
            final TextView tvHeading = (TextView) mainComboLayout.findViewById(R.id.tv_header);

            TextView tvOfferPrice =  (TextView) mainComboLayout.findViewById(R.id.tv_product_price);
            // This copies whatever tvThirdPrice shows now, so tvThirdPrice must already hold the
            // price when this runs.
            tvOfferPrice.setText(tvThirdPrice.getText());


            final TextView tvProductName = (TextView) mainComboLayout.findViewById(R.id.tv_product_name);
            // This field is repointed to the total inside the newly inflated block, and
            // onClick(checkedList) updates that view.
            tvTotalPrice = (TextView) mainComboLayout.findViewById(R.id.tv_totalprice);
            final LinearLayout btnCombo = (LinearLayout) mainComboLayout.findViewById(R.id.btn_combo);
            final ImageView imgProductImage = (ImageView) mainComboLayout.findViewById(R.id.img_product_image);

            tvHeading.setText(activity.getResources().getString(R.string.frequently_bought_together));
            tvProductName.setText(productInfoBean.productName);
            // This falls back to "" when imageUrls is null or empty.
            String url = "";
            try {
                url = productInfoBean.imageUrls[0];
            } catch (Exception e) {

            }
            final ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imgProductImage.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(error);
                }
            });

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

            llComboBlock.addView(mainComboLayout);
            // For the new PDP layout the block is added but left at its current visibility.
            if(!productInfoBean.isNewPdp) {
                llComboBlock.setVisibility(View.VISIBLE);
            }
            final PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_BOUGHT", "PDP");
            final PersonalizeComboAdapter personalizeBaseAdapter = new PersonalizeComboAdapter(activity, comboBean, personalizeTrackerBean);

            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL);
            personalizeBaseAdapter.registerLisner(this);
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity));
            recyclerView.setAdapter(personalizeBaseAdapter);

            RecyclerView recyclerViewCombo = (RecyclerView) mainComboLayout.findViewById(R.id.recycler_view_combo);
            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerViewCombo, LinearLayoutManager.VERTICAL);


            // The list holds the main product at index 0 and the first combo product at index 1.
            // An empty combo list throws here after the block was already added, and the catch
            // below only logs it.
            ArrayList<PersonalizeProductBean> parentlist = getParentProduct();

            parentlist.add(comboBean.getPersonalizeProductBeanArrayList().get(0));
            comboViewAdapter = new ComboViewAdapter(activity, parentlist);
            recyclerViewCombo.setAdapter(comboViewAdapter);

            personalizeBaseAdapter.addParentProduct(parentlist);
         btnCombo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isWarrentyAdd = false;
                    // This takes a copy of the adapter's list at tap time, so later checkbox
                    // changes do not alter the list handed to buy-now.
                    comboTotalList = new ArrayList<>(comboViewAdapter.getComboList());
                    actionBuyNow(productInfoBean.productId);
                    Hashtable<String, Object> trackingData = new Hashtable<>();
                    trackingData.put("buy_now_type", comboViewAdapter.getTrackingString());
                    OmnitureTrackingHelper.trackAction(activity, "Combo Block", trackingData, true);


                }
            });

            tvTotalPrice.setText("Total Price \u20b9 " + comboViewAdapter.getTotalPrice());

        } catch (Exception e) {
            Logger.log(e);
        }

    }



    private void displayUpSellingBlock(final PersonalizeUpSellParentBean upSellingBean) {

        // get(0) runs before the try, so upSellingResBeanList must be non-null and non-empty when
        // this is called.
        if (!Utils.objectValidator(upSellingBean.upSellingResBeanList.get(0)) || !Utils.objectValidator(upSellingBean.upSellingResBeanList.get(0).personalizeProductBeanList))
            return;

        try {

            if (!Utils.objectValidator(upSellingBean.upSellingResBeanList) || !Utils.objectValidator(upSellingBean.upSellingResBeanList.get(0)))
                return;

            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            final View mainUpSellLayout = layoutInflater.inflate(R.layout.layout_pdp_recommendation_oos, null);
            final RecyclerView recyclerView = (RecyclerView) mainUpSellLayout.findViewById(R.id.recyclerview);
            final TextView tvHeading = (TextView) mainUpSellLayout.findViewById(R.id.tv_header);
            tvHeading.setText(activity.getResources().getString(R.string.also_viewed_block_title));
            llUpsellingBlock.addView(mainUpSellLayout);
            llUpsellingBlock.setVisibility(View.VISIBLE);
            final PersonalizeTrackerBean personalizeTrackerBean = getTrakerBean(productId, "ALSO_VIEWED", "PDP");

            final PersonalizeUpSellResBean upSellingResBean = upSellingBean.upSellingResBeanList.get(0);
            final PersonalizeUpSellingAdapter personalizeUpSellingAdapter = new PersonalizeUpSellingAdapter(activity, upSellingResBean, personalizeTrackerBean);


            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL);
            recyclerView.setAdapter(personalizeUpSellingAdapter);

            // A failure in the A/B tracking is logged only, and the block stays shown.
            try {
                Hashtable<String, Object> trackingData = new Hashtable<>();
                trackingData.put("myapp.newestserverAB", upSellingBean.upSellingResBeanList.get(0).personalizeProductBeanList.get(0).abFlag);
                OmnitureTrackingHelper.trackAction(getContext(), "personalize_ab", trackingData, true);
            } catch (Exception e) {
                Logger.d(e.toString());
            }

        } catch (Exception e) {
            Logger.log(e);
        }
    }



    private PersonalizeTrackerBean getTrakerBean(final String blockProductId, final String blockName, final String pageName) {
        final PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
        try {
            personalizeTrackerBean.blockProductId = blockProductId;
            personalizeTrackerBean.pageName = pageName;
            personalizeTrackerBean.blockName = blockName;

        } catch (Exception ex) {
            Logger.log(ex);
        }
        return personalizeTrackerBean;
    }


    //region Badges Information

    private void setUpBageInfoBlock(){
        // The block stays off unless the stored flag is true. The flag defaults to false.
        final boolean isShowInternational = SharedPrefUtils.getBoolean(activity, "show_international_info", false);
        if (isShowInternational && Utils.objectValidator(productInfoBean.badgesInfoList)){
            // Clearing first keeps repeated calls from stacking duplicate badges.
            llBadgesInfoBlock.removeAllViews();
            boolean isBadgeAdded = false;
            for (int i=0; i<productInfoBean.badgesInfoList.size(); i++){
                // Badges whose text1 fails the validator are skipped without any view.
                if (Utils.objectValidator(productInfoBean.badgesInfoList.get(i).text1)){
                    isBadgeAdded = true;
                    try {
                        final BadgesInfo badgesInfo = productInfoBean.badgesInfoList.get(i);
                        final LayoutInflater layoutInflater = activity.getLayoutInflater();
                        final View badgeInfoView = layoutInflater.inflate(R.layout.layout_badges_info_block, null);
                        final View badgeBlock = badgeInfoView.findViewById(R.id.rl_badge_block);
                        final ImageView imgBadgeIcon = (ImageView) badgeInfoView.findViewById(R.id.iv_badge_icon);
                        final ImageView imgBadgeArrow = (ImageView) badgeInfoView.findViewById(R.id.img_badge_arrow);
                        final TextView tvBadgeText = (TextView) badgeInfoView.findViewById(R.id.tv_badge_text);
                        if (Utils.objectValidator(badgesInfo)){
                            imgBadgeIcon.setImageResource(getImageResourceId(badgesInfo.imageIdentifier));
                        }
                        tvBadgeText.setText(productInfoBean.badgesInfoList.get(i).text1);
                        tvBadgeText.setMaxLines(1);
                        badgeBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tvBadgeText.getMaxLines() == 1){
                                    imgBadgeArrow.setImageResource(R.drawable.ic_up_arrow);
                                    // Toggling between 1 and 999 max lines acts as collapse and
                                    // expand. The arrow icon follows the state.
                                    tvBadgeText.setMaxLines(999);
                                }else {
                                    imgBadgeArrow.setImageResource(R.drawable.ic_down_arrow);
                                    tvBadgeText.setMaxLines(1);
                                }
                            }
                        });
                        llBadgesInfoBlock.addView(badgeInfoView);

                    }catch (Exception e){
                        Logger.log(e);
                    }
                }
            }

            // If the flag is on but no badge qualified, visibility is left as it was rather than
            // set to GONE.
            if (isBadgeAdded){
                llBadgesInfoBlock.setVisibility(View.VISIBLE);
            }

        }else{
            llBadgesInfoBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown or null identifiers fall back to the refurbished icon. Comparing from the literal
     * side keeps null input from throwing.
     */
    private int getImageResourceId(String identifier){
        int resId = R.drawable.ic_pdp_refurbished;
        if ("I_MOB".equalsIgnoreCase(identifier)){
            resId = R.drawable.ic_pdp_imported;
        }else if ("RFB".equalsIgnoreCase(identifier)){
            resId = R.drawable.ic_pdp_refurbished;
        }
        return resId;
    }
    //endregion


    private void showResaleBlock() {

        final String pincode  = SharedPrefUtils.getString(activity, Constants.pincodeForZone, "");
        // The resale status is requested only when a stored pincode passes the validator.
        if (Utils.objectValidator(pincode))
            ProductDetailUtils.getInstance(activity).getResaleStatus(activity, productId, llResaleview);

    }


    /**
     * This returns a one-item list describing the current product. Note the mapping: sellingPrice
     * holds listPrice and secondPrice holds thirdPrice.
     */
    private ArrayList<PersonalizeProductBean> getParentProduct() {

        ArrayList<PersonalizeProductBean> parentList = new ArrayList<>();
        PersonalizeProductBean productBean = new PersonalizeProductBean();
        productBean.productId = productInfoBean.productId;
        productBean.productName = productInfoBean.productName;
        productBean.sellingPrice = String.valueOf(productInfoBean.listPrice);
        productBean.price = String.valueOf(productInfoBean.price);
        productBean.secondPrice = String.valueOf(productInfoBean.thirdPrice);
        productBean.finalPrice = Utils.getFinalPrice(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice);
        productBean.productOptions = productInfoBean.productOptions;
        // This stays "" when imageUrls is null or empty.
        String fullImage ="";
        try {
            fullImage = productInfoBean.imageUrls[0];
        }catch(Exception e){

        }
        productBean.fullImageUrl = String.valueOf( fullImage);
        parentList.add(productBean);
        return parentList;

    }

    /**
     * Each price must be a plain integer string. A value like "499.00" makes parseInt throw
     * NumberFormatException, which is not caught here. For example, "499" and "250" give "Total
     * Price 749".
     */
    private String getTotalPrice(){
        int total =0;

        // This returns "" until the combo block has created the adapter.
        if (comboViewAdapter == null)
            return "";
        List<PersonalizeProductBean> comboList = comboViewAdapter.getComboList();
        for (int i = 0; i< comboList.size(); i++){
          total+= Integer.parseInt(comboList.get(i).price);
        }
        return "Total Price " + total;
    }

    /**
     * This relies on comboViewAdapter and tvTotalPrice having been set by
     * displayComboPersonalizeBlock. Before that it throws NullPointerException.
     */
    @Override
    public void onClick(ArrayList<PersonalizeProductBean> checkedList) {
        comboViewAdapter.addCheckedProduct(checkedList);
        tvTotalPrice.setText("Total Price \u20b9 " + comboViewAdapter.getTotalPrice());
    }

    private void openResale(){
        Intent exchangeIntent = new Intent(activity, C2BActivity.class);
        startActivity(exchangeIntent);
    }

    private void showExtendedWarentyDialog() {

        final AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop. Older devices fall back to the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle("Extended Warranty")
                .setMessage("Do you want to add extended Warranty with this product.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        actionAddToCart(productId, true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        autoAddtoCart(false);
                    }
                })
                .setCancelable(false);
        // exwardialog must be assigned before the timer starts so that onFinish can dismiss it.
        // The dialog is not cancelable, so only a button or the timer closes it.
        exwardialog =  builder.show();
        autoAddtoCart(true);

    }

    // Starts a three second countdown that adds the product to the cart, or cancels it
    private void autoAddtoCart(boolean status) {
        try {
            // 3000 ms total with a 1000 ms tick, so the toasts read roughly 2 then 1. The value is
            // integer division of the remaining ms, so 2999 shows as 2.
            CountDownTimer timer = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Toast.makeText(activity, "seconds remaining: " + millisUntilFinished / 1000, Toast.LENGTH_SHORT).show();
                }

                // The dialog may already be gone after a button press, hence the showing check.
                // The add always passes true.
                public void onFinish() {
                    Toast.makeText(activity, "3sec complete", Toast.LENGTH_SHORT).show();
                    if (exwardialog != null && exwardialog.isShowing())
                        exwardialog.dismiss();
                    actionAddToCart(productId, true);
                }
            };
            if (status) {
                autoAddTimer = timer;
                timer.start();
            } else if (autoAddTimer != null) {
                autoAddTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void setVideos(){
        ProductDetailUtils.getInstance(activity).getVideos(getActivity(), productId, new NetworkRequestListener<String>() {
            @Override
            public void onResponse(String jsonUrl, int statusCode) {
                try {
                    // An empty body or the literal "failure" hides the block before any parsing.
                    if (!Utils.objectValidator(jsonUrl) || "failure".equalsIgnoreCase(jsonUrl)) {
                        llVideoReview.setVisibility(View.GONE);
                        return;
                    }
                    JSONObject videojson;
                    String url = "";
                    String type = "";
                    try {
                        videojson = new JSONObject(jsonUrl);
                        int status = JsonUtils.getInt("status", videojson);
                        String status_message = JsonUtils.getString("message", videojson);
                        // Both the status code and the message text must match exactly as written.
                        // Otherwise url and type stay empty, and the later steps end in the hide
                        // branch.
                        if(status ==0 && "sucess".equalsIgnoreCase(status_message)) {
                            JSONObject responseobject = JsonUtils.getJsonObject(JsonUtils.getJsonArray("data", videojson), 0);
                            url = JsonUtils.getString(0, JsonUtils.getJsonArray("url", responseobject));
                            type = JsonUtils.getString("type", responseobject);
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    // A YouTube link is reduced to its id, because the same string is later passed
                    // as yt_code and put into the thumbnail path.
                    if(url.contains("youtube.com")){
                        String youtubeCode = CommonUtils.extractYTId(url);
                        url = youtubeCode;
                    }

                    // For type "G" the video url is inserted at index 1 and the images after the
                    // first shift up by one. For example, [a, b, c] becomes [a, url, b, c]. At
                    // least one image is required: an empty array throws here, and the outer catch
                    // hides the video review block.
                    if(Utils.objectValidator(type) && type.equalsIgnoreCase("G")){
                        String[] productImages = productInfoBean.imageUrls;
                        productInfoBean.imageUrls = new String[productImages.length + 1];
                        productInfoBean.imageUrls[0] = productImages[0];
                        productInfoBean.imageUrls[1] =  url; // video goes right after the first image

                        for(int i=2;i<productInfoBean.imageUrls.length;i++){
                            productInfoBean.imageUrls[i]=productImages[i-1];
                        }
                        llViewPagerIndicator.removeAllViews();
                        Log.d("circularViewPagerData", "3");
                        circularViewPagerData();
                    }
                    // Every type other than "R", including "G", falls through to the else below
                    // and hides the video review block.
                    if(Utils.objectValidator(type) && type.equalsIgnoreCase("R")){
                        final String ytCode = url;
                        // On these CDN hosts the thumbnail is the product's first image, loaded
                        // through the imageLoader field rather than a fresh one.
                        if(url.toLowerCase().contains("cdn.veldania.com") || url.toLowerCase().contains("cdn1.veldania.com")){
                            imageLoader.get(productInfoBean.imageUrls[0], ImageLoader.getImageListener(ivYoutube, R.drawable.loading_icon, R.drawable.loading_icon));
                            llVideoReview.setVisibility(View.VISIBLE);
                            videoReviewRivider.setVisibility(View.VISIBLE);
                            ivYoutube.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        Map<String, Object> clickMapVariables = new HashMap<>();
                                        clickMapVariables.put("appattribution", "PDP|Click|VideoReviewSection");
                                        OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", clickMapVariables);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                    intent.putExtra("yt_code", ytCode);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }else {
                            final ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
                            // Any other host is treated as a YouTube id and uses YouTube's public
                            // thumbnail path. The block becomes visible only once that image
                            // loads.
                            imageLoader.get("https://img.youtube.com/vi/" + ytCode + "/0.jpg", new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    ivYoutube.setImageBitmap(response.getBitmap());
                                    llVideoReview.setVisibility(View.VISIBLE);
                                    videoReviewRivider.setVisibility(View.VISIBLE);
                                    tvReviewDivider.setVisibility(View.VISIBLE);
                                    tvReviewDivider.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try{
                                                Map<String, Object> clickMapVariables = new HashMap<>();
                                                clickMapVariables.put("appattribution", "PDP|Click|VideoReview");
                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", clickMapVariables);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            int lvreview = llVideoReview.getTop();
                                            // The scroll target is the block's top plus the value
                                            // from CommonUtils.getScreenHeightDimension. For
                                            // example, a top of 1200 and a value of 1920 scrolls
                                            // to y = 3120.
                                            nestedScrollView.scrollTo(nestedScrollView.getScrollX(), lvreview + CommonUtils.getScreenHeightDimension(activity));
                                        }
                                    });

                                    ivYoutube.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try{
                                                Map<String, Object> clickMapVariables = new HashMap<>();
                                                clickMapVariables.put("appattribution", "PDP|Click|VideoReviewSection");
                                                OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", clickMapVariables);
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            final Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                            intent.putExtra("yt_code", ytCode);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger.log(error);
                                }
                            });
                        }
                    }else{
                        llVideoReview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    llVideoReview.setVisibility(View.GONE);
                }
            }
        });
    }


}
