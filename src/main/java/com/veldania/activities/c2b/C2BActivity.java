/*
 * Runs a screen for selling a used mobile. The user picks a brand and model, answers two-choice
 * condition questions, gets a price quote, then accepts terms before moving on to an address
 * screen. onCreate seeds placeholder spinner entries and calls fetchData in mode 1. Each fetchData
 * parse fills the shared optionsBean, and onSuccess then uses it to rebuild the spinners, question
 * views and banners. Submitting the answers posts them in mode 3; once loadOptions returns product
 * info, the stored selling price is shown and the submit button switches from asking for a price
 * to continuing, which needs login and reruns proceedToSell after a login result or a c2blogin
 * event.
 */
package com.veldania.activities.c2b;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.adapter.c2b.C2bBannerPagerAdapter;
import com.veldania.adapter.c2b.C2bItemSpinnerAdapter;
import com.veldania.adapter.c2b.C2bOptionSpinnerAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.QuestionForm;
import com.veldania.bean.c2b.C2BFromBean;
import com.veldania.bean.c2b.C2BInfoDatabean;
import com.veldania.bean.c2b.FormData;
import com.veldania.bean.c2b.FormField;
import com.veldania.bean.c2b.QuestionAnswer;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.listener.LoopPageChangeListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the flow's state in fields so that network callbacks, spinner listeners and radio
 * listeners all read and write the same current selections and parsed data.
 */
public class C2BActivity extends BaseActivity {

    private TextView submitButton;
    /**
     * "-1" is the value of the placeholder entry, so this still being "-1" means no real brand has
     * been chosen; onSubmitClicked refuses to request a price in that case.
     */
    private String brandId = "-1";
    private String modelId = "-1";
    /**
     * Shared parse target: parseResponse mutates this one instance and returns it, so the data
     * handed to onSuccess is this same object, and earlier lists stay in it until a later parse
     * replaces them.
     */
    private FormData optionsBean = new FormData();
    private LinearLayout priceLayout, headerLayout, questionContainer;
    private LoadingDialog loadingDialog;
    private View mainLayout;
    private ViewPager viewPager;
    private LinearLayout pagerIndicator;
    private RelativeLayout rootLayout;
    /**
     * Read from preferences in onCreate and sent unchanged with every price request as pin_code
     * and zone.
     */
    private String pinCode, zone;
    /**
     * Set by onProductInfoLoaded and passed as a parcelable to the login and address screens; it
     * stays null until the first info load completes.
     */
    private C2BInfoDatabean productData;
    private ScrollView scrollView;
    private LinearLayout webViewContainer;

    /**
     * Builds the listener that redraws the dot indicator whenever a banner page becomes selected;
     * pageCount fixes how many dots are drawn.
     */
    private ViewPager.OnPageChangeListener createPageIndicatorListener(int pageCount) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // All dots are rebuilt on each selection instead of toggling one, so the row
                // always matches the current position.
                pagerIndicator.removeAllViews();
                // For example, with pageCount 4 and position 2, the dots are inflated as
                // unselected, unselected, selected, unselected.
                for (int i = 0; i < pageCount; i++) {
                    if (i == position) {
                        View view = LayoutInflater.from(C2BActivity.this).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false);
                        pagerIndicator.addView(view, i);
                    } else {
                        View view = LayoutInflater.from(C2BActivity.this).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false);
                        pagerIndicator.addView(view, i);
                    }
                }
            }
        };
    }

    /**
     * Sizes the pager to the full block width, builds the banner adapter, hooks up the indicator
     * listener, and draws the starting dots with the first one selected.
     */
    private void showBanners(ArrayList<FormData.Choice> bannersList) {
        // Banners, sized with a width to height ratio of 2.12
        int screenWidth = AppUtils.getBlockWidth(this,1f);
        // The height keeps the 2.12 ratio; for example, a width of 1080 px gives (int) 509.43,
        // which is 509 px.
        int height = (int) (screenWidth / 2.12);
        mainLayout.setVisibility(View.VISIBLE);
        viewPager.getLayoutParams().width = screenWidth;
        viewPager.getLayoutParams().height = height;
        LogUtils.logDebugTag("screenwidthindp :   height ", screenWidth + "    :    " + height);
        // The adapter gets a width reduced by 10 dp, with the height recomputed from it; at a
        // density of 3 that is 1050 px wide and 495 px high.
        screenWidth = screenWidth - AppUtils2.dpToPxTyped(this, 10f);
        height = (int) (screenWidth / 2.12);
        LogUtils.logDebugTag("screenwidthindp after padding  :   height ", screenWidth + "    :    " + height);
        C2bBannerPagerAdapter productBannerPagerAdapter = new C2bBannerPagerAdapter(this, bannersList, screenWidth, height);
        viewPager.setAdapter(productBannerPagerAdapter);

        viewPager.setOffscreenPageLimit(2);
        viewPager.setClipToPadding(false);
        LoopPageChangeListener loopPageChangeListener = new LoopPageChangeListener(viewPager);
        // The page-count listener is passed through LoopPageChangeListener rather than added to
        // the pager directly, so indicator updates reach it only by way of that wrapper.
        loopPageChangeListener.setOnPageChangeListener(createPageIndicatorListener(bannersList.size()));
        viewPager.addOnPageChangeListener(loopPageChangeListener);
        if (pagerIndicator != null) {
            pagerIndicator.removeAllViews();
        }

        // Dots are drawn only when there are at least two banners; a single banner gets an empty
        // indicator row because of the removeAllViews call above.
        if (bannersList.size() > 1) {
            for (int i = 0; i < bannersList.size(); i++) {
                if (i == 0) {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    View view = LayoutInflater.from(this).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false);
                    pagerIndicator.addView(view, i);
                } else {
                    View view = LayoutInflater.from(this).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false);
                    pagerIndicator.addView(view, i);
                }
            }
        }

    }

    /**
     * Returns a fixed FAQ page about selling a used mobile as HTML text; onCreate loads it into
     * the WebView with no base URL.
     */
    private String buildFaqHtml() {
        String faqHtml = "<Html><Body>" + "<div style=\"float:left;width:100%;height:auto;font: 12px verdana;text-align: left;word-wrap: break-word\">" +
                " <div class=\"b_section\">\n" +
                "        <div class=\"shd_box\">\n" +
                "            <div class=\"fqa_content\">\n" +
                "                <h2>Sell Old/ Used Mobile Online: FAQs</h2>\n" +
                "                <h3>How can I sell old or used mobile phone at Bazaarly.example?</h3>\n" +
                "                <div>You can sell your old mobile phone to us and we assure a guaranteed price. You can sell your old mobile in 3 simple steps:\n" +
                "                    <ol>\n" +
                "                        <li>Select the brand and model, and specify mobile’s condition (switches on or not, screen damaged or not) and get the guaranteed price of the mobile.</li>\n" +
                "                        <li>Enter the pick-up address. Our courier will come at this address, inspect the mobile and collect it from you.</li>\n" +
                "                        <li>Enter bank details. Money will be transferred to your account within 2-3 days after the pick-up. <strong>Please note:  your bank details are 100% safe with us and will not be shared with anyone.</strong></li>\n" +
                "                    </ol>\n" +
                "                </div>\n" +
                "                <h3>My mobile phone doesn’t switch on, can I still sell it?</h3>\n" +
                "                <div>Yes!</div>\n" +
                "                <h3>My mobile phone screen is broken/ cracked, can I still sell it!?</h3>\n" +
                "                <div>Yes!</div>\n" +
                "                <h3>Do I need to give original accessories/ mobile box?</h3>\n" +
                "                <div>No.</div>\n" +
                "                <h3>What is guaranteed sale or guaranteed price?</h3>\n" +
                "                <div>Depending upon your mobile’s model and condition, we will give you the best price!</div>\n" +
                "                <h3>Do I need to send the old mobile phone to Bazaarly?</h3>\n" +
                "                <div>No.  Our courier will come at your address, inspect the mobile’s conditions that you have mentioned.</div>\n" +
                "                <h3>What should I do before handing over the old mobile phone to courier?</h3>\n" +
                "                <div>\n" +
                "                    <ol>\n" +
                "                        <li>Delete all the personal data / do a factory reset.  We won’t be able to address any request for data retrieval/ deletion once the mobile has been handed over for selling.</li>\n" +
                "                        <li>Unlock the mobile</li>\n" +
                "                    </ol>\n" +
                "                </div>\n" +
                "                <h3>Can I get my old mobile back after handing over to courier?</h3>\n" +
                "                <div> No </div><div> <p></p> </div>\n" +
                "                <div><strong>Selling old/ used mobile phones online is now easy</strong><br><div> <p></p> </div>If you wish to sell old mobile phones then sell them online right now. Bazaarly has made it very easy. Bazaarly is the best place to sell old / used / broken / damaged screen mobiles in India. Sell any mobile online in Delhi, Mumbai, Bangalore, Pune, Hyderabad, Chennai, Kolkata, or anywhere in India. You are sure to get the best rates when you sell your old mobile phones.</div><div> <p></p> </div>\n" +
                "            </div>\n" +
                "        </div>\n" +
                "    </div></div>";
        // The closing body and html tags are appended separately to the assembled markup.
        faqHtml = faqHtml + "</Body></Html>";
        return faqHtml;
    }

    /**
     * Turns the third response entry's "data" array into question forms. For each form, label goes
     * to orderId, answer_key to message and option_type to subject, and each option's key and
     * value become a QuestionForm question and answer.
     */
    private ArrayList<C2BFromBean> parseQuestions(JSONObject jsonObject) {
        // Resets the shared forms list, so the list returned is optionsBean.forms itself and not a
        // copy.
        optionsBean.forms = new ArrayList<>();
        try {

            JSONArray optionlist = JsonUtils.getJsonArray("data", jsonObject);
            if (optionlist != null)
                for (int k = 0; k < optionlist.length(); k++) {

                    C2BFromBean optionsbean = new C2BFromBean();

                    JSONObject questionJson = optionlist.getJSONObject(k);
                    optionsbean.orderId = JsonUtils.optString("label", questionJson);
                    optionsbean.message = JsonUtils.optString("answer_key", questionJson);
                    optionsbean.subject = JsonUtils.optString("option_type", questionJson);

                    JSONArray options = JsonUtils.getJsonArray("options", questionJson);
                    optionsbean.questions = new ArrayList<>();
                    // A question with no "options" array keeps an empty questions list, which
                    // later makes addQuestionViews fail when it reads the first two options.
                    if (options != null)
                        for (int l = 0; l < options.length(); l++) {

                            JSONObject responseOption = options.getJSONObject(l);
                            QuestionForm opBean = new QuestionForm();
                            opBean.setQuestion(JsonUtils.optString("key", responseOption));
                            opBean.setAnswer(JsonUtils.optString("value", responseOption));
                            optionsbean.questions.add(opBean);

                        }
                    optionsBean.forms.add(optionsbean);
                }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return optionsBean.forms;
    }

    /**
     * Shows a loading dialog and asks CartApi for the product info; the result comes back through
     * onProductInfoLoaded.
     */
    private void loadOptions() {
        loadingDialog = LoadingDialog.show(this, "", "");
        CartApi.getInstance().fetchC2BInfo(this, this::onProductInfoLoaded);
    }

    /**
     * Closes the loading dialog, stores the info for the later sell steps, and shows the price
     * header only when the info is not empty; otherwise the price layout is hidden.
     */
    private void onProductInfoLoaded(C2BInfoDatabean c2bInfoDatabean, int error) {
        LoadingDialog.dismiss(loadingDialog);
        productData = c2bInfoDatabean;
        if (AppUtils2.isNotEmpty(productData)) {
            showProductHeader(c2bInfoDatabean);
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The button's text decides the action. While it reads "GET YOUR PRICE" (ignoring case), a
     * click posts the answers for a quote; otherwise it continues to the sell flow with the loaded
     * productData.
     */
    private void onSubmitClicked(View view) {
        try {
            if (submitButton.getText().toString().equalsIgnoreCase("GET YOUR PRICE")) {
                if (!brandId.equalsIgnoreCase("-1")) {
                    final JSONObject params = new JSONObject();
                    // The request body carries the model, pin code and zone, and then one entry
                    // per question, keyed by its answer_key with the chosen option key as the
                    // value.
                    params.put("model_id", modelId);
                    params.put("pin_code", pinCode);
                    params.put("zone", zone);
                    for (int i = 0; i < optionsBean.forms.size(); i++) {
                        // isUrgent is set to true only by onAnswerSelected, so any unanswered
                        // question stops the submit with a toast naming that question's label, and
                        // nothing is sent.
                        if (optionsBean.forms.get(i).isUrgent == false) {
                            Toast.makeText(this, "Please answer '" + optionsBean.forms.get(i).orderId + " '", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For example, a question with answer_key "screen" answered with the
                        // option keyed "ok" adds "screen":"ok" to the body.
                        params.put(optionsBean.forms.get(i).message, optionsBean.forms.get(i).email);
                    }

                    // Mode 3 sends this JSON as a POST body with no extra query string; its
                    // success callback then starts loadOptions.
                    fetchData("", "3", Request.Method.POST, params.toString().trim());
                } else {
                    Toast.makeText(this, "Please select valid Brand", Toast.LENGTH_SHORT).show();
                }

            } else {
                if (AppUtils2.isNotEmpty(productData)) {
                    proceedToSell(productData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void openTermsPage(View v) {
        AppUtils2.openInChrome("https://m.bazaarly.example/sell-mobile-t-and-c.html", C2BActivity.this);
    }

    /**
     * Opens the address screen with productData and the from-c2b flag only when the terms box is
     * ticked, then closes the dialog; nothing happens if productData is empty.
     */
    private void onTermsConfirmed(CheckBox checkBox, Dialog alertDialog, View view) {
        if (AppUtils2.isNotEmpty(productData)) {
            if (checkBox.isChecked()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("c2b_product_data", productData);
                Intent intent = new Intent(C2BActivity.this, AddressBookActivity.class);
                intent.putExtra("is_from_c2b", true);
                intent.putExtras(bundle);
                startActivity(intent);
                alertDialog.cancel();
            } else {
                Toast.makeText(C2BActivity.this, "Please check Terms & Conditions.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records an answer. It marks the question at this index as answered, stores the checked
     * button's tag (the option key) in email, and resets the button text so the next click
     * requests a fresh price.
     */
    private void onAnswerSelected(int index, RadioGroup rg, int checkedId) {
        try {
            submitButton.setText(getString(R.string.get_your_price));
            optionsBean.forms.get(index).isUrgent = true;
            View radioButton = rg.findViewById(rg.getCheckedRadioButtonId());
            optionsBean.forms.get(index).email = radioButton.getTag().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A logged-in user, going by the login_status_new preference, sees the terms dialog. Otherwise
     * LoginActivity opens with the same product data and flag, and onActivityResult or the
     * c2blogin event calls this again afterward.
     */
    private void proceedToSell(C2BInfoDatabean productData) {
        if (PrefsHelper.getBoolean(C2BActivity.this, "login_status_new", false)) {
            showTermsDialog();
        } else {
            Intent i = new Intent(C2BActivity.this, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("c2b_product_data", productData);
            i.putExtras(bundle);
            i.putExtra("is_from_c2b", true);
            startActivity(i);
        }
    }

    private void showTermsDialog() {
        // The dialog is built only while the activity context is still alive, since this can run
        // from an event or a result callback.
        if (AppUtils2.isContextAlive(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View dialogView = View.inflate(this, R.layout.dialog_c2b, null);
            CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.term_check);
            TextView tvView = (TextView) dialogView.findViewById(R.id.tvview);
            TextView tvSubmit = (TextView) dialogView.findViewById(R.id.tvsubmit);

            tvView.setOnClickListener(this::openTermsPage);
            builder.setView(dialogView);
            Dialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.show();

            // The submit listener is attached after show(), capturing this dialog so
            // onTermsConfirmed can cancel it.
            tvSubmit.setOnClickListener(view -> onTermsConfirmed(checkBox, alertDialog, view));
        }
    }

    /**
     * Scrolls vertically to half of the WebView container's top offset, keeping the current
     * horizontal scroll; for example, a top of 1200 px scrolls to y 600.
     */
    private void scrollToPrice() {
        if (priceLayout != null) {
            try {
                scrollView.scrollTo(scrollView.getScrollX(), webViewContainer.getTop() / 2);
            } catch (Exception exception) {
                LogUtils.logException(exception);
            }
        }
    }

    /**
     * Binds the brand list to its spinner. Picking an entry stores its id, resets the model
     * spinner and, for a real brand, fetches that brand's models in mode 2.
     */
    private void setupBrandSpinner(final ArrayList<QuestionAnswer> brands) {//Mobile Brand List
        ArrayAdapter<QuestionAnswer> dataAdapter = new C2bItemSpinnerAdapter(C2BActivity.this, android.R.layout.simple_spinner_item, brands);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ((Spinner) findViewById(R.id.more_questions_spinner_brand)).setAdapter(dataAdapter);

        ((Spinner) findViewById(R.id.more_questions_spinner_brand)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The entry's answer holds the brand id parsed from "id"; the placeholder entry
                // holds "-1".
                brandId = brands.get(position).answer;
                if (brandId.equalsIgnoreCase(brands.get(position).answer)) {
                    submitButton.setText(getString(R.string.get_your_price));
                    FormField options = new FormField();
                    options.value = "-1";
                    options.label = getString(R.string.select_your_model);
                    // Puts a "select your model" entry at the front of the shared model list so
                    // the model spinner shows a prompt while the new brand's models load.
                    optionsBean.sections.add(0, options);
                    setupModelSpinner(optionsBean.sections);
                }
                // The placeholder brand triggers no request, so the model list keeps whatever
                // entries it already has.
                if (!brandId.equalsIgnoreCase("-1")) {
                    fetchData("&type=dropdown&brand_id=" + brandId, "2", Request.Method.GET, "");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds the model list to its spinner and makes the model row visible; a selection stores the
     * model id that is sent later as model_id.
     */
    private void setupModelSpinner(final ArrayList<FormField> models) {//Mobile Modal List
        ArrayAdapter<FormField> dataAdapter = new C2bOptionSpinnerAdapter(C2BActivity.this, android.R.layout.simple_spinner_item, models);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ((Spinner) findViewById(R.id.more_questions_spinner_model)).setAdapter(dataAdapter);

        ((Spinner) findViewById(R.id.more_questions_spinner_model)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only a change of model resets the button text to the price request; reselecting
                // the same model leaves the current state alone.
                if (!modelId.equalsIgnoreCase(models.get(position).value)) {
                    submitButton.setText(getString(R.string.get_your_price));
                }
                modelId = models.get(position).value;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.rl_parent_model).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the quote: it rebuilds the header with the selling price saved from the mode 3
     * response, hides the detail rows, switches the button to continue, and scrolls to the price.
     */
    private void showProductHeader(C2BInfoDatabean pageDatabean) {
        priceLayout.setVisibility(View.VISIBLE);
        headerLayout.removeAllViews();

        View header = LayoutInflater.from(this).inflate(R.layout.layout_header_c2b_product, headerLayout, false);
        TextView tvPrice = (TextView) header.findViewById(R.id.tv_Price);
        TextView tvHeading = (TextView) header.findViewById(R.id.tv_heading);
        View tvMobileName = header.findViewById(R.id.tv_brand_name);
        View tvMobileModel = header.findViewById(R.id.tv_model);
        View tvSwitch = header.findViewById(R.id.tv_switch);
        View tvScreen = header.findViewById(R.id.tv_screen);
        View tvScratches = header.findViewById(R.id.tv_scratches);
        View tvViewDetail = header.findViewById(R.id.tv_view_detail);
        View arrow = header.findViewById(R.id.iv_arrow);
        // The price comes from preferences, not from pageDatabean, so it is empty until a mode 3
        // response has stored selling_price.
        tvPrice.setText(String.format(getString(R.string.rupee_with_text), PrefsHelper.getString(C2BActivity.this, "resale_selling_price", "") + "/-"));
        tvHeading.setText(getString(R.string.your_mobile_price_money_will_come));
        tvViewDetail.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        // pageDatabean is non-empty on every call from onProductInfoLoaded, so the brand, model,
        // switch, screen and scratch rows are hidden there.
        if (AppUtils2.isNotEmpty(pageDatabean)) {
            tvMobileName.setVisibility(View.GONE);
            tvMobileModel.setVisibility(View.GONE);
            tvSwitch.setVisibility(View.GONE);
            tvScreen.setVisibility(View.GONE);
            tvScratches.setVisibility(View.GONE);
        }

        // From here on onSubmitClicked takes the continue branch, until a brand, model or answer
        // change sets the price-request text again.
        submitButton.setText(getString(R.string.continue_btn));

        headerLayout.addView(header);
        headerLayout.setVisibility(View.VISIBLE);

        LoadingDialog.dismiss(loadingDialog);
        scrollToPrice();
    }

    /**
     * Mode "1" loads brands, models and questions, "2" loads the models of the selected brand
     * and "3" posts the answers to get the price quote.
     */
    private void fetchData(String getUrl, final String mode, int requestMethod, String postData) {
        // Each call shows its own loading dialog in the shared field; parseResponse and the
        // callbacks both dismiss it.
        loadingDialog = LoadingDialog.show(this, "", "");
        TokenRequester.Listener<FormData> listener = new TokenRequester.Listener<FormData>() {
            @Override
            public void onSuccess(final FormData data) {
                LoadingDialog.dismiss(loadingDialog);
                // Banners are redrawn whenever any mode's response leaves a non-empty banner list.
                if (AppUtils2.isNotEmpty(data)) {
                    if (AppUtils2.isNotEmpty(data.answers))
                        showBanners(data.answers);
                }
                if ("1".equalsIgnoreCase(mode)) {
                    rootLayout.setVisibility(View.VISIBLE);
                    setupBrandSpinner(data.items);
                    setupModelSpinner(data.sections);
                    // Question views are added only in mode 1, once the forms from the third
                    // response entry have been parsed.
                    addQuestionViews();
                } else if ("2".equalsIgnoreCase(mode)) {
                    // Mode 2 parsing puts a "Select ..." entry at index 0; removing it leaves only
                    // the real models for the new brand.
                    data.sections.remove(0);
                    setupModelSpinner(data.sections);
                } else if ("3".equalsIgnoreCase(mode)) {
                    // A successful quote request loads product info, which then reveals the price
                    // header.
                    loadOptions();
                }
            }

            @Override
            public FormData parseResponse(String data) throws JSONException {
                LoadingDialog.dismiss(loadingDialog);
                if (AppUtils2.isNotEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray responseArray;
                    responseArray = JsonUtils.getJsonArray("response", jsonObject);
                    // A non-empty "response" array is used by modes 1 and 2; mode 3 expects
                    // "response" to be an object instead.
                    if (AppUtils2.isNotEmpty(responseArray) && responseArray.length() > 0) {
                        if ("1".equalsIgnoreCase(mode)) {
                            for (int i = 0; i < responseArray.length(); i++) {
                                // Entry 0 holds the brands, with id stored in answer and label in
                                // question, and a "Select " plus group label placeholder put
                                // first; for example, a group label of "Brand" gives "Select
                                // Brand".
                                if (i == 0) {
                                    optionsBean.items = new ArrayList<>();
                                    for (int j = 0; j < responseArray.getJSONObject(i).getJSONArray("data").length(); j++) {
                                        QuestionAnswer options = new QuestionAnswer();
                                        options.answer = responseArray.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("id");
                                        options.question = responseArray.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("label");
                                        optionsBean.items.add(options);
                                    }
                                    QuestionAnswer options = new QuestionAnswer();
                                    options.answer = "-1";
                                    options.question = "Select " + responseArray.getJSONObject(i).getString("label");
                                    optionsBean.items.add(0, options);
                                } else if (i == 1) {
                                    optionsBean.sections = new ArrayList<>();
                                    for (int j = 0; j < responseArray.getJSONObject(i).getJSONArray("data").length(); j++) {
                                        FormField options = new FormField();
                                        options.value = responseArray.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("id");
                                        options.label = responseArray.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("label");
                                        optionsBean.sections.add(options);
                                    }
                                    FormField options = new FormField();
                                    options.value = "-1";
                                    options.label = "Select " + responseArray.getJSONObject(i).getString("label");
                                    optionsBean.sections.add(0, options);
                                } else if (i == 2) {
                                    // Questions are parsed only while the forms list is empty, so
                                    // a repeated mode 1 response does not duplicate them.
                                    if (optionsBean.forms.isEmpty()) {
                                        JSONObject formJson = responseArray.getJSONObject(i);
                                        optionsBean.forms = parseQuestions(formJson);
                                        Log.d(getClass().getName(), "responseList  fromBeans==========" + optionsBean.forms.size());
                                    }
                                }
                            }
                        } else if ("2".equalsIgnoreCase(mode)) {
                            optionsBean.sections = new ArrayList<>();
                            // Mode 2 reads only the first response entry as the models of the
                            // chosen brand.
                            for (int j = 0; j < responseArray.getJSONObject(0).getJSONArray("data").length(); j++) {
                                FormField options = new FormField();
                                options.value = responseArray.getJSONObject(0).getJSONArray("data").getJSONObject(j).getString("id");
                                options.label = responseArray.getJSONObject(0).getJSONArray("data").getJSONObject(j).getString("label");
                                optionsBean.sections.add(options);
                            }
                            FormField options = new FormField();
                            options.value = "-1";
                            options.label = "Select " + responseArray.getJSONObject(0).getString("label");
                            optionsBean.sections.add(0, options);
                        }
                    } else if (jsonObject.has("response") && jsonObject.get("response") instanceof JSONObject) {
                        if ("3".equalsIgnoreCase(mode)) {
                            JSONObject response = JsonUtils.getJsonObject("response", jsonObject);
                            // The quote's selling price, merchant id and info id are kept in
                            // preferences; showProductHeader reads the price from there.
                            PrefsHelper.putString(C2BActivity.this, "resale_selling_price", JsonUtils.optString("selling_price", response));
                            PrefsHelper.putString(C2BActivity.this, "resale_merchant_id", JsonUtils.optString("merchant_id", response));
                            PrefsHelper.putString(C2BActivity.this, "resale_info_id", JsonUtils.optString("info_id", response));
                        }
                    }
                    // Banner URLs under additional_info.banner_url replace the banner list
                    // whatever the mode; if they are missing, the old list is kept.
                    JSONObject extraInfo = JsonUtils.getJsonObject("additional_info", jsonObject);
                    if (AppUtils2.isNotEmpty(extraInfo)) {
                        JSONArray bannerArray = JsonUtils.getJsonArray("banner_url", extraInfo);
                        if (AppUtils2.isNotEmpty(bannerArray)) {
                            optionsBean.answers = new ArrayList<>();
                            for (int l = 0; l < bannerArray.length(); l++) {
                                FormData.Choice choice = new FormData.Choice();
                                choice.text = bannerArray.getString(l);
                                optionsBean.answers.add(choice);
                            }
                        }
                    }
                }
                return optionsBean;
            }

            @Override
            public void onError(VolleyError e) {
                LoadingDialog.dismiss(loadingDialog);
                finish();
            }
        };
        TokenRequester<FormData> formDataTokenRequester = new TokenRequester<>(this, listener);
        formDataTokenRequester.setMethod(requestMethod);
        if (requestMethod == Request.Method.POST) {
            formDataTokenRequester.setRequestBody(postData);
        }
        // The mode-specific text is appended directly to the base URL, for example
        // "&type=dropdown&brand_id=" plus the id in mode 2, and the response is never taken from
        // cache.
        final String url = ServiceUrls.resaleDropdownUrl + getUrl;
        formDataTokenRequester.setUseCache(false);
        formDataTokenRequester.fetch(url);
    }

    /**
     * Adds a radio button question view for every question form
     */
    private void addQuestionViews() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            for (int i = 0; i < optionsBean.forms.size(); i++) {
                View questionLayout = layoutInflater.inflate(R.layout.layout_question_c2b, questionContainer, false);
                C2BFromBean form = optionsBean.forms.get(i);
                if (optionsBean.forms.get(i).subject.equalsIgnoreCase("R")) {
                    TextView question = questionLayout.findViewById(R.id.tv_question);
                    question.setText(form.orderId);
                    RadioGroup rg = (RadioGroup) questionLayout.findViewById(R.id.radio_group);
                    // The group is tagged with the form index; createAnswerListener also captures
                    // the same index to find the form when an answer changes.
                    rg.setTag(i);
                    RadioButton rb1 = (RadioButton) questionLayout.findViewById(R.id.mode_1);
                    // Only the first two options are used, and a form with fewer than two throws;
                    // the catch below then stops adding the remaining questions.
                    rb1.setTag(optionsBean.forms.get(i).questions.get(0).getQuestion());
                    rb1.setText(optionsBean.forms.get(i).questions.get(0).getAnswer());
                    RadioButton rb2 = (RadioButton) questionLayout.findViewById(R.id.mode_2);
                    rb2.setTag(optionsBean.forms.get(i).questions.get(1).getQuestion());
                    rb2.setText(optionsBean.forms.get(i).questions.get(1).getAnswer());
                    rg.setOnCheckedChangeListener(createAnswerListener(i));
                }
                // Rows for other option types are still added, but with nothing bound to them.
                questionContainer.addView(questionLayout);
            }
            Log.d(getClass().getName(), "responseList  setQusetionViews==========" + optionsBean.forms.size());
        } catch (Exception e) {
            LogUtils.logDebug("Fatta rha hai");
        }
    }

    private RadioGroup.OnCheckedChangeListener createAnswerListener(int index) {
        return (rg, checkedId) -> onAnswerSelected(index, rg, checkedId);
    }

    /**
     * Reports a page view for the C2B page to analytics, using the same page name for the page
     * name and page type keys; failures are only logged.
     */
    private void trackPageView() {
        try {
            Hashtable<String, Object> tmp = new Hashtable<>();
            tmp.put("pagename.page", "Home:C2B");
            tmp.put("cat.pageType", "Home:C2B");
            AnalyticsTracker.trackState(this, "Home:C2B", tmp);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK, whatever the request code, reruns proceedToSell with the
        // current productData; other results do nothing.
        switch (resultCode) {
            case RESULT_OK:
                proceedToSell(productData);
                break;
            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_c2b);
        // Removes any listener under the c2blogin key before this instance registers its own at
        // the end of onCreate.
        EventBus.getInstance().unregister("c2blogin");

        pinCode = PrefsHelper.getString(this, "pinCodeForZone", "");
        zone = PrefsHelper.getString(this, "currentZone", "0000");

        // A fresh FormData is created here, so the placeholders added below are the first entries
        // in its lists.
        optionsBean = new FormData();
        setupDrawerToolbar("Sell Used Mobile Phones");
        findViewById(R.id.rl_parent_model).setVisibility(View.VISIBLE);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header_c2b);
        findViewById(R.id.rl_parent_brand).setVisibility(View.VISIBLE);
        WebView htmlWebViewKeyFeatures = findViewById(R.id.web_view_key_features);
        priceLayout = findViewById(R.id.product_price_layout);
        mainLayout = findViewById(R.id.ll_main);
        viewPager = findViewById(R.id.view_pager);
        pagerIndicator = findViewById(R.id.ll_pager_indicator);
        rootLayout = findViewById(R.id.rl_root);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        webViewContainer = (LinearLayout) findViewById(R.id.ll_webview);

        // Placeholder entries give both spinners a "-1" prompt to show until the mode 1 response
        // replaces their lists.
        QuestionAnswer option = new QuestionAnswer();
        option.answer = "-1";
        option.question = "Select Mobile Brand";
        optionsBean.items.add(option);

        FormField section = new FormField();
        section.value = "-1";
        section.label = "Select Mobile Model";
        optionsBean.sections.add(section);

        questionContainer = findViewById(R.id.question_layout);
        setupBrandSpinner(optionsBean.items);
        setupModelSpinner(optionsBean.sections);
        // Starts the first load: brands, models, questions and banners all come from this one mode
        // 1 request.
        fetchData("&type=dropdown", "1",Request.Method.GET,"");

        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
        htmlWebViewKeyFeatures.loadDataWithBaseURL(null, buildFaqHtml(), "text/html; charset=utf-8", "UTF-8", null);

        // A c2blogin event, such as one from a login done elsewhere, continues the sell flow with
        // the product data already loaded here.
        EventBus.getInstance().register("c2blogin", new EventListener() {
            @Override
            protected void onEvent(Object o) {
                proceedToSell(productData);
            }
        });

        trackPageView();
    }
}
