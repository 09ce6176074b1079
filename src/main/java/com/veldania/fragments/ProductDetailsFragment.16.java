package com.veldania.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.CircularPagerAdapter;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.adapter.VariantsAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.PDPInviteNowListner;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;
import com.veldania.view.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {

    /**
     * Static, so one index is shared by every instance of this fragment; startCountDownTimer
     * resets it to 0 before each run.
     */
    private static int IMAGE_SCROLL_INDEX = 0;
    private String productId;
    private String productName;
    private boolean havingSiblingVariant;
    private CircularPagerAdapter pagerAdapter;
    private ProductInfoBean productInfoBean;
    private VariantsAdapter variantAdapter;
    private Activity activity;

    private CustomProgressDialog mProgress;
    private CountDownTimer countDownTimer;
    private View notfiy_linearlayout;
    private View llVariantBlock;
    private String dobToSend;
    private CounterClass counterClassMakeUserInviter;
    private CounterClass counterClassBuyerTimer;
    private CounterClass counterClassInviterTimer;
    private ViewPager viewPagerImageScroll;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so the countdown timers must stop before they touch it again.
        clearAllTimers();
        CommonUtils.resetLikerDetails(activity);
    }

    private void clearAllTimers() {
        if (counterClassBuyerTimer != null) {
            // onFinish is called directly so the buyer timer's end handling runs on teardown as
            // well as cancelling it.
            counterClassBuyerTimer.onFinish();
            counterClassBuyerTimer.cancel();
            // Nulling each field makes a repeated call a no-op.
            counterClassBuyerTimer = null;
        }

        if (counterClassInviterTimer != null) {
            counterClassInviterTimer.onFinish();
            counterClassInviterTimer.cancel();
            counterClassInviterTimer = null;
        }

        // Unlike the two timers above, this one is only cancelled, so its onFinish does not run
        // here.
        if (counterClassMakeUserInviter != null) {
            counterClassMakeUserInviter.cancel();
            counterClassMakeUserInviter = null;
        }
    }

    /**
     * The key is used as both the action name and the single data key. Tracking errors are logged
     * and swallowed so they never break the page.
     */
    private void getLikeDiscountTracking(String key, String value) {
        try {
            Hashtable<String, Object> trackingData = new Hashtable<>();
            trackingData.put(key, value);
            OmnitureTrackingHelper.trackAction(activity, key, trackingData);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void startCountDownTimer() {

        IMAGE_SCROLL_INDEX = 0;
        //not displaying first and last image
        final int totalImagesCount = pagerAdapter.getCount() - 2;
        // Runs three full cycles at 5 s per image. Example: an adapter count of 6 gives 4 images,
        // so TIME_CNT = 4 × 5000 × 3 = 60000 ms.
        final long TIME_CNT = (long) totalImagesCount * 5000 * 3;

        // The extra 5000 ms adds one more tick. Ticks come every 5000 ms.
        countDownTimer = new CountDownTimer(TIME_CNT + 5000, 5000) {

            @Override
            public void onTick(long total) {

                IMAGE_SCROLL_INDEX++;

                // Wraps past the last real image back to 1, never to 0, so the padding page at 0
                // is never shown.
                if (IMAGE_SCROLL_INDEX > totalImagesCount) {
                    IMAGE_SCROLL_INDEX = 1;
                }

                if (viewPagerImageScroll != null)
                    viewPagerImageScroll.setCurrentItem(IMAGE_SCROLL_INDEX, false);

            }

            @Override
            public void onFinish() {
                // Once the run ends, the pager rests on the first real image.
                if (viewPagerImageScroll != null)
                    viewPagerImageScroll.setCurrentItem(1, false);
            }
        };

        countDownTimer.start();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-scrolling while the fragment is not visible.
        cancelCountDownTimer();
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // Shows the sibling variant list; returns whether any sibling option applies
    private boolean setUpSiblingView(View mainView) {

        boolean hasSiblingData = false;

        // The block is hidden when the sibling list is null or empty.
        if (productInfoBean != null && productInfoBean.siblingFeaturesList != null && productInfoBean.siblingFeaturesList.size() > 0) {

            RecyclerView rvSiblings = null;

            ArrayList<ProductOptions> optionList = productInfoBean.siblingFeaturesList;

            // One option of type "f" or "g" (or new type "g") is enough to show the list. The
            // adapter still receives every option, not only the matching ones.
            for (ProductOptions item : optionList) {

                if ("f".equalsIgnoreCase(item.optionType) ||
                        "g".equalsIgnoreCase(item.optionType) ||
                        "g".equalsIgnoreCase(item.optionTypeNew)) {
                    hasSiblingData = true;
                }
            }

            if (hasSiblingData) {
                rvSiblings = (RecyclerView) mainView.findViewById(R.id.rv_sbvariant);

                VariantsAdapter siblingVariantsAdapter = new VariantsAdapter(activity, optionList, productId, productInfoBean.pdpType);
                CommonUtils.setRecyclerViewLayoutManager(activity, rvSiblings, 2);
                rvSiblings.setAdapter(siblingVariantsAdapter);
                llVariantBlock.setVisibility(View.VISIBLE);

            } else {
                llVariantBlock.setVisibility(View.GONE);
            }
        } else {
            llVariantBlock.setVisibility(View.GONE);
        }

        return hasSiblingData;
    }

    private void setUpVariantView(RecyclerView recyclerView, ArrayList<ProductOptions> variantList, boolean isFromBottomSheet) {

        if (variantList != null && variantList.size() > 0) {

            VariantsAdapter variantAdapterTemp = new VariantsAdapter(activity, variantList, productId, productInfoBean.pdpType);
            // Only the on-page adapter is kept in the field; a bottom-sheet adapter lives only in
            // its RecyclerView.
            if (!isFromBottomSheet) {
                this.variantAdapter = variantAdapterTemp;
            }
            variantAdapterTemp.setNormalVariant(true);
            variantAdapterTemp.setFromBottomSheet(isFromBottomSheet);
            CommonUtils.setRecyclerViewLayoutManager(activity, recyclerView, 2);
            recyclerView.setAdapter(variantAdapterTemp);
            llVariantBlock.setVisibility(View.VISIBLE);

        } else

        if (!havingSiblingVariant)
            llVariantBlock.setVisibility(View.GONE);
    }

    private void showNotifyMeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_out_of_stock_dialog, null, false);
        final EditText tvEmailAddres = (EditText) dialogView.findViewById(R.id.email_address);
        final TextView cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
        final TextView submitButton = (TextView) dialogView.findViewById(R.id.btn_submit);
        ImageView closeButton = dialogView.findViewById(R.id.close_btn);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        // Back press and outside touch cannot close it; only close, cancel or a valid submit does.
        dialog.setCancelable(false);

        dialog.show();

        closeButton.setOnClickListener(view1 -> {
            dialog.dismiss();
            // The keyboard is hidden 200 ms after dismissal, giving the dialog time to close
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideSoftKeyboard(getActivity());
                }
            }, 200);
        });
        cancelButton.setOnClickListener(view12 -> {
            dialog.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideSoftKeyboard(getActivity());
                }
            }, 200);
        });

        submitButton.setOnClickListener(view13 -> {

            try {

                // The empty check uses the raw text. Whitespace-only input passes it and is then
                // rejected by validateEmail on the trimmed text.
                if (tvEmailAddres.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter email first", Toast.LENGTH_SHORT).show();
                } else if (!Utils.validateEmail(tvEmailAddres.getText().toString().trim())) {
                    tvEmailAddres.setError(getString(R.string.error_invalid_emailid_or_mobile));
                } else {
                    dialog.dismiss();
                    notfiy_linearlayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.hideSoftKeyboard(getActivity());
                        }
                    }, 200);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    private void setInsuranceViewData(View insuranceView) {


        // Cleared on each setup, so a date picked for an earlier form is never sent.
        dobToSend = "";

        String tenure = "";


        // break only leaves the inner loop, so when several amount options have a selected
        // variant, the last one wins. tenure stays "" if none is selected.
        for (int i = 0; i < productInfoBean.productOptions.size(); i++) {
            if (productInfoBean.productOptions.get(i).isAmount) {
                for (int j = 0; j < productInfoBean.productOptions.get(i).variants.size(); j++) {
                    if (productInfoBean.productOptions.get(i).variants.get(j).isSelected) {
                        tenure = productInfoBean.productOptions.get(i).variants.get(j).variantName + " " + productInfoBean.productOptions.get(i).optionName;
                        break;
                    }
                }
            }
        }

        WebView wvConditions = insuranceView.findViewById(R.id.wv_insurance_conditions);
        wvConditions.loadDataWithBaseURL(null, productInfoBean.relianceDescription, "text/html; charset=utf-8", "UTF-8", null);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_name)).setText(productInfoBean.productName);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_price_n_tenure)).setText("\u20b9" + tenure + " | " + productInfoBean.relianceFormTextSmall);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_payable_amount)).setText("Premium Payable: \u20b9" + Utils.getFinalPrice(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_tnc_text)).setText(Html.fromHtml("By proceeding, I agree to the <a href='" + productInfoBean.relianceTermsConditions + "'>Terms & Conditions</a>"));
        insuranceView.findViewById(R.id.tv_insurance_tnc_text).setClickable(true);
        ((TextView) insuranceView.findViewById(R.id.tv_insurance_tnc_text)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) insuranceView.findViewById(R.id.tv_proceed_to_pay)).setText("Proceed to Pay \u20b9" + Utils.getFinalPrice(productInfoBean.listPrice, productInfoBean.price, productInfoBean.thirdPrice));


        // Focus and click both open the picker. The first tap on the field gives it focus without
        // a click; later taps on the focused field only click.
        insuranceView.findViewById(R.id.et_dob).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (hasFocus) {

                    Calendar calendar = Calendar.getInstance();
                    int mYear = calendar.get(Calendar.YEAR);
                    int mMonth = calendar.get(Calendar.MONTH);
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                    final DatePickerDialog datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                            // DatePicker months are 0-based. Example: 5 March 1990 arrives as
                            // month 2 and gives dobToSend "1990-03-05" and the field text
                            // "05/03/1990".
                            month = month + 1;

                            String day_str = "";
                            String month_str = "";

                            if (day < 10)
                                day_str = "0" + day;
                            else
                                day_str = "" + day;

                            if (month < 10)
                                month_str = "0" + month;
                            else
                                month_str = "" + month;

                            dobToSend = year + "-" + month_str + "-" + day_str;

                            ((EditText) v.findViewById(R.id.et_dob)).setText(day_str + "/" + month_str + "/" + year);
                        }
                    }, mYear, mMonth, mDay);

                    // No date of birth later than today can be picked.
                    datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePicker.show();

                }
            }
        });

        insuranceView.findViewById(R.id.et_dob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        month += 1;

                        String day_str = "";
                        String month_str = "";

                        if (day < 10)
                            day_str = "0" + day;
                        else
                            day_str = "" + day;

                        if (month < 10)
                            month_str = "0" + month;
                        else
                            month_str = "" + month;

                        dobToSend = year + "-" + month_str + "-" + day_str;

                        ((EditText) insuranceView.findViewById(R.id.et_dob)).setText(day_str + "/" + month_str + "/" + year);

                    }
                }, mYear, mMonth, mDay);

                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });

        insuranceView.findViewById(R.id.tv_proceed_to_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioGroup group = (RadioGroup) insuranceView.findViewById(R.id.rg_gender);

                // getCheckedRadioButtonId returns -1 when no gender is checked, and
                // findViewById(-1) then yields null, which the gender check below catches.
                int selectedId = group.getCheckedRadioButtonId();

                RadioButton radioGenderButton = (RadioButton) insuranceView.findViewById(selectedId);

                if (((EditText) insuranceView.findViewById(R.id.et_name)).getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(activity, "Please enter Name", Toast.LENGTH_LONG).show();
                } else if (((EditText) insuranceView.findViewById(R.id.et_contact)).getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(activity, "Please enter mobile number", Toast.LENGTH_LONG).show();
                } else if (((EditText) insuranceView.findViewById(R.id.et_contact)).getText().toString().trim().length() != 10) {
                    Toast.makeText(activity, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                } else if (((EditText) insuranceView.findViewById(R.id.et_dob)).getText().toString().trim().length() != 10) {
                    Toast.makeText(activity, "Please select Date of Birth", Toast.LENGTH_LONG).show();
                } else if (radioGenderButton == null) {
                    Toast.makeText(activity, "Please select gender", Toast.LENGTH_LONG).show();
                } else if (!((CheckBox) insuranceView.findViewById(R.id.cb_insurance)).isChecked()) {
                    Toast.makeText(activity, "Please select Terms & Conditions", Toast.LENGTH_LONG).show();

                    // Posted so the scroll runs after the toast and any pending layout, bringing
                    // the unchecked box into view.
                    insuranceView.findViewById(R.id.sv_insurance_content).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView) insuranceView.findViewById(R.id.sv_insurance_content)).fullScroll(View.FOCUS_DOWN);
                        }
                    });

                } else {
                    submitInsuranceDetail(((EditText) insuranceView.findViewById(R.id.et_name)).getText().toString().trim(),
                            ((EditText) insuranceView.findViewById(R.id.et_contact)).getText().toString().trim(),
                            dobToSend,
                            ((RadioButton) radioGenderButton).getText().toString(),
                            insuranceView.findViewById(R.id.rl_insurance_content));
                }

            }
        });
    }

    private void submitInsuranceDetail(String name, String mobile, String dob, String gender, final View rlInurance) {
        mProgress = CustomProgressDialog.show(activity);
        String url = Constants.ApiUrl.SAVE_INSURANCE_DATA;


        NetworkRequest<String> networkRequestCategories = new NetworkRequest<String>(getActivity(), new NetworkRequest.ResponseListener<String>() {
            private List<NewHomeBean> array;

            @Override
            public String parseData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only status "1" counts as success. Otherwise the server's "response" text is
                    // shown and null is returned.
                    if (JsonUtils.getString("status", jsonObject).equalsIgnoreCase("1")) {
                        return "success";
                    } else {
                        Toast.makeText(activity, JsonUtils.getString("response", jsonObject), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
                return null;
            }

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.dismiss(mProgress);
                if (response.equalsIgnoreCase("success")) {

                    // The form is hidden and checkout continues only after the server accepts the
                    // details.
                    rlInurance.setVisibility(View.GONE);
                    actionBuyNow(productId);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CustomProgressDialog.dismiss(mProgress);
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", productId);
            // Falls back to an empty user id when none is stored.
            jsonObject.put("user_id", SharedPrefUtils.getString(activity, "user_id", ""));
            jsonObject.put("name", name);
            jsonObject.put("phone_number", mobile);
            // dob is "yyyy-MM-dd", built by the date picker; the on-screen field uses
            // "dd/MM/yyyy".
            jsonObject.put("dob", dob);
            // Sends only the first letter of the radio label, for example "Male" becomes "M".
            jsonObject.put("gender", gender.substring(0, 1));
            jsonObject.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }

        networkRequestCategories.setRequestMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        networkRequestCategories.setHeader(headers);
        networkRequestCategories.setBody(jsonObject.toString());
        networkRequestCategories.execute(url);
    }
    private void getLikesInviteNowMessage() {
        // The progress dialog is dismissed on both the success and the error path.
        ProductDetailUtils.getInstance(activity).getFriendsLikeInviteNowText(activity, productInfoBean.productId, new PDPInviteNowListner() {
            @Override
            public void response(String shareMessage) {
                CustomProgressDialog.dismiss(mProgress);
                if (Utils.objectValidator(shareMessage)) {
                    try {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        sendIntent.setType("text/plain");
                        // Restricting the intent to this package is why the fallback below reports
                        // WhatsApp as not installed.
                        sendIntent.setPackage("com.whatsapp");
                        final String imagesUrl = "https://images.store.example/images/ui/cashback/cashback.png";
                        // When the image loads, the text share turns into an image share with a
                        // read grant on the FileProvider URI.
                        VolleySingleton.getInstance(activity).getImageLoader().get(imagesUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                try {
                                    if (Utils.objectValidator(response)) {
                                        Utils.copy(response.getBitmap(), new File(activity.getExternalCacheDir() + "/product_whatsapp.jpg"));
                                        Uri saveUri = FileProvider.getUriForFile(activity, "com.veldania.fileprovider", new File(activity.getExternalCacheDir() + "/product_whatsapp.jpg"));

                                        if (saveUri != null)
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
                                        sendIntent.setType("image/jpg");
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    }
                                } catch (IOException e) {

                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });

                        // resolveActivity is null when no activity can take the intent;
                        // startActivityForResult is skipped then, so it cannot throw.
                        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // The activity's onActivityResult receives the result under request
                            // code 114.
                            activity.startActivityForResult(sendIntent, 114);
                        } else {
                            Toast.makeText(activity, "Whatsapp not  installed!", Toast.LENGTH_SHORT).show();
                        }
                        addWishList(false);

                    } catch (Exception e) {
                        Logger.log(e);
                        Toast.makeText(activity, "Whatsapp sharing failed!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, "Oop's something went wrong,try again!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetError(VolleyError message) {
                CustomProgressDialog.dismiss(mProgress);
                if (message != null)
                    Logger.log(message.getMessage());
            }
        });

    }

}
