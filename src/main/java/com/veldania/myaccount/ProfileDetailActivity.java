/*
 * Shows the signed-in user's profile (name, phone, gender, username, shipping address, bank
 * account and VIP badge) and lets the user sign out. onCreate builds the toolbar, starts a Google
 * credentials client, draws the gender pictures and e-mail from shared preferences, and starts
 * fetchProfileData. That request's parsed response goes to setProfileData, which fills the cards
 * and runs setGenderImage again. The edit-profile, address and bank screens are started with
 * REQUEST_CODE, and onActivityResult refetches when they return RESULT_OK. Sign-out goes from
 * createAlertDialog to logout, which clears session data, posts login-change events and finishes
 * the activity.
 */
package com.veldania.myaccount;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.login.ChangePasswordActivity;
import com.veldania.activities.SaveWalletActivity;
import com.veldania.activities.SavedCardActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.activities.VerifyOtpActivity;
import com.veldania.activities.VipClubActivity;
import com.veldania.adapter.myaccount.AnimationAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.eventbus.EventBus;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.properties.ServiceUrls;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * User interface to display the user profile details
 * Can also logout from the page
 */
public class ProfileDetailActivity extends VeldaniaBaseActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Being public and static, this flag can be set from outside the activity. onResume consumes
     * it by resetting it to false and refetching the profile once, so the bank card reflects a
     * newly added account.
     */
    public static boolean isBankDetailAdded = false;
    /**
     * Page name passed to OmnitureTrackingHelper.trackState in onResume and also stored under the
     * "pageName.page" key.
     */
    public static final String OMNI_PAGE_NAME = "Home:My Account:My Profile";
    private static final String TAG = ProfileDetailActivity.class.getName();
    public static final String RERFESH_REFERPAGE = "LOGOUT";
    /**
     * Intent extra set to true whenever AddressBookActivity is opened from this screen.
     */
    public static final String KEY_IS_FROM_MY_ACCOUNT = "IS_FROM_MY_ACCOUNT";
    /**
     * Shared request code for the edit-profile, address-book and banking screens. When one of them
     * returns RESULT_OK, onActivityResult redraws the gender area and refetches the profile. Other
     * request codes that return RESULT_OK, such as 1001 from the change-password screen, finish
     * this activity instead.
     */
    private static final int REQUEST_CODE = 89;

    private ProgressBar progressBar;
    /**
     * Bank name text view. It is assigned in onCreate after fetchProfileData has started and is
     * written by setProfileData once the response arrives.
     */
    private TextView tvBankDetails;
    /**
     * Starts true and is set by setProfileData. onClick uses it to decide whether the address book
     * is started for a result, so that adding a first address triggers a refetch.
     */
    private boolean isAddressAvailable = true;
    /**
     * Set once the edit-gender icon is tapped. Later calls to setGenderImage, for example from
     * setProfileData, then keep both pictures visible instead of bringing the edit icon back.
     */
    private boolean isClickedOnce = false;
    /**
     * Cleared by parseData when the user record's referer equals a particular code, and passed to
     * the edit screen as "edit_phone_allowed".
     */
    private boolean isPhoneEditAllow = true;
    /**
     * Built by connectGoogleApiClient and set to null in onStop. logout disables auto sign-in only
     * when this field is non-null.
     */
    private GoogleApiClient mGoogleApiClient;


    /**
     * Reads "email" from the preferences returned by PrefsHelper.getPrefs, or an empty string when
     * it is absent. It also restores tv_email after the gender picker has replaced that text with
     * the select-gender prompt.
     */
    private void setEmail() {

        SharedPreferences pref = PrefsHelper.getPrefs(this);
        String message = pref.getString("email", "");

        TextView email = ((TextView) findViewById(R.id.tv_email));
        email.setText(message);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        connectGoogleApiClient();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(true);
            setActionBarTitle(actionBar, "My Profile");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_drawer_arrow_white);
            toolbar.setBackgroundColor(Color.parseColor("#24a2b4"));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        }
        // Both calls read preferences only, so gender and e-mail appear before the network
        // response arrives. setProfileData calls setGenderImage again later.
        setGenderImage();
        setEmail();


        // The response callbacks use progressBar and tvBankDetails, which are assigned below. This
        // relies on the response being delivered after onCreate returns.
        fetchProfileData();

        tvBankDetails = (TextView) findViewById(R.id.tv_bank);
        progressBar = (ProgressBar) findViewById(R.id.pb_loadingProfile);
        TextView changePassword = (TextView) findViewById(R.id.tv_change_password);
        TextView moreAddresses = (TextView) findViewById(R.id.tv_more_addresses);
        RelativeLayout signout = (RelativeLayout) findViewById(R.id.rl_profiledetails_signout);
        LinearLayout bankDetail = (LinearLayout) findViewById(R.id.ll_profile_bankdetails);


        // All four views share the onClick(View) handler, which dispatches on view id.
        changePassword.setOnClickListener(this);
        moreAddresses.setOnClickListener(this);
        bankDetail.setOnClickListener(this);
        signout.setOnClickListener(this);


        //setting vip club/gold
        ImageView vipIv = findViewById(R.id.iv_vip_club);
        // The gold segment is checked first, so a user in both segments gets the gold badge. In
        // either VIP case the card routes clicks to onClick.
        if (CartUtils.isVipGoldSegment(ProfileDetailActivity.this)) {
            vipIv.setImageResource(R.drawable.ic_vipgold_badge);
            findViewById(R.id.view_vip_club).setVisibility(View.VISIBLE);
            findViewById(R.id.view_vip_club).setOnClickListener(this);
        } else if (CartUtils.isLcSegment(ProfileDetailActivity.this)) {
            vipIv.setImageResource(R.drawable.ic_vip_badge);
            findViewById(R.id.view_vip_club).setVisibility(View.VISIBLE);
            findViewById(R.id.view_vip_club).setOnClickListener(this);
        } else {
            findViewById(R.id.view_vip_club).setVisibility(View.GONE);
        }

        // The wallet and saved-card rows use their own listeners rather than the shared onClick.
        findViewById(R.id.rl_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent savedWalletCard = new Intent(ProfileDetailActivity.this, SaveWalletActivity.class);
                startActivity(savedWalletCard);
            }
        });

        findViewById(R.id.rl_save_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent savedCard = new Intent(ProfileDetailActivity.this, SavedCardActivity.class);
                startActivity(savedCard);
            }
        });


    }

    /**
     * Sets up the gender area from the stored "Gender" int. A value of 1 shows the male picture
     * and 2 the female picture. Any other value (default 0) shows "Select Gender" with either the
     * edit icon or, once isClickedOnce is set, both pictures with tap-to-choose listeners. It also
     * builds circular drawables for both pictures. It is called from onCreate, setProfileData and
     * onActivityResult, so each call reattaches its listeners.
     */
    private void setGenderImage() {
        final ImageView ivProfilePicMale = (ImageView) findViewById(R.id.iv_profile_male);
        final ImageView ivProfilePicFemale = (ImageView) findViewById(R.id.iv_profile_female);
        final ImageView ivEditGender = (ImageView) findViewById(R.id.iv_edit_gender);
        final ImageView ivIconGender = (ImageView) findViewById(R.id.iv_icon_gender);
        final View parentView = findViewById(R.id.rl_images);

        int gender = PrefsHelper.getInt(this, "Gender", 0);

        setEmail();

        if (gender == 1) {
            ivProfilePicFemale.setVisibility(View.GONE);
            ivProfilePicMale.setVisibility(View.VISIBLE);
            ivIconGender.setImageResource(R.drawable.myaccount_male);
            ivEditGender.setVisibility(View.GONE);
            // Resets any offset left by an earlier pick animation, so the chosen picture sits at
            // its layout position.
            ivProfilePicFemale.setTranslationX(0);
            ivProfilePicMale.setTranslationX(0);
            ((TextView) findViewById(R.id.tv_gender)).setText("Male");
        } else if (gender == 2) {
            ivProfilePicMale.setVisibility(View.GONE);
            ivProfilePicFemale.setVisibility(View.VISIBLE);
            ivEditGender.setVisibility(View.GONE);
            ivProfilePicFemale.setTranslationX(0);
            ivProfilePicMale.setTranslationX(0);
            ivIconGender.setImageResource(R.drawable.female_gender);
            ((TextView) findViewById(R.id.tv_gender)).setText("Female");
        } else {


            ((TextView) findViewById(R.id.tv_gender)).setText("Select Gender");
            if (isClickedOnce) {
                ivProfilePicMale.setVisibility(View.VISIBLE);
                ivProfilePicFemale.setVisibility(View.VISIBLE);
                ivEditGender.setVisibility(View.GONE);
            } else {
                ivProfilePicMale.setVisibility(View.GONE);
                ivProfilePicFemale.setVisibility(View.GONE);
                ivEditGender.setVisibility(View.VISIBLE);
                ivEditGender.setAlpha(1);

            }


            // Picking slides the chosen picture to the horizontal centre of parentView, fades the
            // other picture out, stores the choice in "Gender" and posts "update_gender".
            // tv_gender itself is only rewritten on the next setGenderImage call.
            ivProfilePicMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offset is the parent's centre minus half the picture width minus the
                    // picture's left edge. Example: a parent 600 wide and a picture 100 wide at
                    // left 50 give 300 − 50 − 50 = 200, so the picture moves 200 px right and
                    // spans 250–350.
                    ivProfilePicMale.animate().translationX((parentView.getWidth() / 2 - ivProfilePicMale.getWidth() / 2) - ivProfilePicMale.getLeft());

                    ivProfilePicFemale.animate().alpha(0);
                    // Detaching the other picture's listener stops a second pick while this
                    // animation runs.
                    ivProfilePicFemale.setOnClickListener(null);

                    // Restores the e-mail text that the edit-gender flow replaced with the
                    // select-gender prompt.
                    setEmail();

                    PrefsHelper.putInt(ProfileDetailActivity.this, "Gender", 1);
                    EventBus.getInstance().post("update_gender", 1);


                }
            });

            ivProfilePicFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirrors the male handler with the value 2, except that here the other
                    // picture's listener is detached before the animation starts.
                    ivProfilePicMale.setOnClickListener(null);
                    ivProfilePicFemale.animate().translationX((parentView.getWidth() / 2 - ivProfilePicFemale.getWidth() / 2) - ivProfilePicFemale.getLeft());

                    ivProfilePicMale.animate().alpha(0);

                    setEmail();

                    PrefsHelper.putInt(ProfileDetailActivity.this, "Gender", 2);
                    EventBus.getInstance().post("update_gender", 2);

                }
            });

        }
        // Tapping the edit icon fades it out and hides it when the fade ends, sets isClickedOnce,
        // then makes both pictures visible and animates them in from the centre.
        ivEditGender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                v.animate().alpha(0).setListener(new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                    }
                });
                isClickedOnce = true;

                // The pictures were GONE, so their widths and left edges are not valid until the
                // next layout pass. The listener waits for that pass and removes itself, so the
                // intro animation runs once.
                ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16 on, so older
                        // versions use the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ivProfilePicMale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            ivProfilePicMale.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        TextView email = ((TextView) findViewById(R.id.tv_email));
                        String message = getResources().getString(R.string.select_gender);
                        email.setText(message);

                        // The same centring offset as in the pick handlers, computed for each
                        // picture.
                        int first = (parentView.getWidth() / 2 - ivProfilePicMale.getWidth() / 2) - ivProfilePicMale.getLeft();
                        int second = (parentView.getWidth() / 2 - ivProfilePicFemale.getWidth() / 2) - ivProfilePicFemale.getLeft();
                        // Both pictures start stacked at the centre, almost transparent, then fade
                        // in while sliding to a quarter of their offset on the opposite side of
                        // their layout position. Example: first = 200 gives a starting translation
                        // of 200 and an ending translation of −50.
                        ivProfilePicMale.setAlpha(0.1f);
                        ivProfilePicFemale.setAlpha(0.1f);
                        ivProfilePicMale.setTranslationX(first);
                        ivProfilePicFemale.setTranslationX(second);

                        ivProfilePicMale.animate().alpha(1f).translationX(-first / 4);
                        ivProfilePicFemale.animate().alpha(1f).translationX(-second / 4);

                    }
                };
                // The listener is registered before the views become VISIBLE, so the layout pass
                // caused by that change is caught.
                ivProfilePicMale.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                ivProfilePicMale.setVisibility(View.VISIBLE);
                ivProfilePicFemale.setVisibility(View.VISIBLE);


            }
        });

        // A corner radius of half the larger side makes a square bitmap circular.
        Bitmap mbm = BitmapFactory.decodeResource(getResources(), R.drawable.myaccount_maleprofile);
        RoundedBitmapDrawable mdrawable = RoundedBitmapDrawableFactory.create(getResources(), mbm);
        mdrawable.setCornerRadius(Math.max(mbm.getWidth(), mbm.getHeight()) / 2.0f);
        ivProfilePicMale.setImageDrawable(mdrawable);

        Bitmap fbm = BitmapFactory.decodeResource(getResources(), R.drawable.myaccount_femaleprofile);
        RoundedBitmapDrawable fdrawable = RoundedBitmapDrawableFactory.create(getResources(), fbm);
        fdrawable.setCornerRadius(Math.max(mbm.getWidth(), mbm.getHeight()) / 2.0f);
        ivProfilePicFemale.setImageDrawable(fdrawable);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from a REQUEST_CODE screen redraws the gender area from preferences
        // and reloads the profile from the server.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setGenderImage();
            fetchProfileData();
        } else if (resultCode == RESULT_OK) {
            // Any other request code with RESULT_OK closes this screen. A cancelled result leaves
            // it open.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked and reset before tracking, so the refetch happens once each time it
        // is set.
        if (isBankDetailAdded) {
            isBankDetailAdded = false;
            fetchProfileData();
        }

        // Page-view tracking with fixed category props. Any exception is logged so it cannot
        // interrupt onResume.
        try {
            Hashtable<String, Object> contextData = new Hashtable<>();
            contextData.put("pageName.page", OMNI_PAGE_NAME);
            contextData.put("cat.pageType", "My Profile");
            contextData.put("cat.subLevProp", "My Profile");
            contextData.put("cat.metaLevProp", "My Account: My Profile");
            contextData.put("cat.leafLevProp", "My Profile");

            OmnitureTrackingHelper.trackState(ProfileDetailActivity.this, OMNI_PAGE_NAME, contextData);
            // Sends a breadcrumb message through the exception logger.
            LogUtils.logException("Profile Detail Activity Opened.");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition is applied after super.onBackPressed starts finishing the activity.
        // The toolbar navigation button also routes here.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    /**
     * Loads the profile with a secure GET to ServiceUrls.myAccountUrl, with the stored "user_id"
     * appended (empty when missing). parseData reshapes the response into an object with
     * "personal", "address" and "bankinfo" keys. onResponse hides the spinner and hands that
     * object to setProfileData. onError hides the spinner, still shows the logout card and shows a
     * server or connectivity toast.
     */
    private void fetchProfileData() {


        NetworkRequest<JSONObject> request = new NetworkRequest<>(this, JSONObject.class, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String result) {
                JSONObject obj = new JSONObject();

                try {

                    // A JSONException (from a body that cannot be parsed, or a missing "user_data"
                    // or "shipping_address") is printed, and the partly filled obj is returned.
                    // setProfileData then fails on the missing key and logs the error inside its
                    // own catch.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject personal = jsonObject.getJSONObject("user_data");
                    if (personal != null) {

                        // isPhoneEditAllow is only cleared here and is never set back to true
                        // during the activity's life.
                        if (personal.has("referer")) {
                            String referer = personal.getString("referer");
                            if ("tb".equalsIgnoreCase(referer))
                                isPhoneEditAllow = false;
                        }
                    }

                    obj.put("personal", personal);
                    obj.put("address", jsonObject.getJSONObject("shipping_address"));
                    // bank_info becomes an empty object when it is absent or empty according to
                    // AppUtils2.isNotEmpty, so setProfileData always finds a "bankinfo" key.
                    if (jsonObject.has("bank_info") && AppUtils2.isNotEmpty(jsonObject.get("bank_info"))) {
                        obj.put("bankinfo", jsonObject.getJSONObject("bank_info"));
                    } else {
                        obj.put("bankinfo", new JSONObject());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return obj;
            }


            @Override
            public void onResponse(JSONObject profileData) {
                progressBar.setVisibility(View.GONE);
                setProfileData(profileData);
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The logout card is shown on failure so the user can still sign out without
                // profile data.
                findViewById(R.id.cv_logout).setVisibility(View.VISIBLE);
                // Network availability is checked when the error arrives, to tell a server failure
                // apart from lost connectivity.
                if (AppUtils2.isNetworkAvailable(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, ProfileDetailActivity.this.getString(R.string.error_server),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileDetailActivity.this, "Check Your Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }

            }

        });
        request.setRequestMethod(Request.Method.GET);
        request.setSecureRequest(true);
        request.execute(ServiceUrls.myAccountUrl + PrefsHelper.getString(this, "user_id", ""));

    }

    /* Set data in UI after parsing the jsondata
     * @param : json object : data
     */
    private void setProfileData(final JSONObject profileData) {

        // Fills the profile cards from the parsed object. Everything inside the try stops at the
        // first exception and is logged, so a missing field leaves later cards unfilled. The
        // setGenderImage call and edit-profile listener after the catch still run.
        TextView name = (TextView) findViewById(R.id.tv_name);
        TextView mobile = (TextView) findViewById(R.id.tv_phone);
        TextView gender = (TextView) findViewById(R.id.tv_gender);
        TextView username = (TextView) findViewById(R.id.tv_username);
        TextView address = (TextView) findViewById(R.id.tv_address);
        TextView accountNo = (TextView) findViewById(R.id.tv_accno_profile);

        try {


            String firstName = "";
            String lastName = "";
            // Empty names are skipped, which also keeps substring(0, 1) from failing. Only the
            // first letter is capitalised, e.g. "ann" becomes "Ann".
            if (!profileData.getJSONObject("personal").getString("firstname").equalsIgnoreCase("")) {
                firstName = profileData.getJSONObject("personal").getString("firstname");
                firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
            }

            if (!profileData.getJSONObject("personal").getString("lastname").equalsIgnoreCase("")) {
                lastName = profileData.getJSONObject("personal").getString("lastname");
                lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
            }
            // An empty last name leaves a trailing space, e.g. "Ann ".
            name.setText(firstName + " " + lastName);
            if (!profileData.getJSONObject("personal").getString("phone").equalsIgnoreCase("")) {
                mobile.setText(profileData.getJSONObject("personal").getString("phone"));

                // A phone that differs from the stored "phone" is saved and marked unverified with
                // "phone_verify" = "0", which makes the verify-phone card below appear.
                if (!profileData.getJSONObject("personal").getString("phone").equalsIgnoreCase(PrefsHelper.getString(this, "phone", ""))) {
                    PrefsHelper.putString(this, "phone", profileData.getJSONObject("personal").getString("phone"));
                    PrefsHelper.putString(this, "phone_verify", "0");
                }

            } else {
                // With no phone on file, the text itself opens the edit screen for REQUEST_CODE.
                // This path does not pass "edit_phone_allowed".
                mobile.setText("Update your phone number");
                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("json_data", profileData.toString());
                        Intent intent = new Intent(ProfileDetailActivity.this, UpdateMyProfileActivity.class);
                        intent.putExtra("json_bundle", bundle);
                        startActivityForResult(intent, REQUEST_CODE);

                    }
                });
            }
            // Any gender value other than "M" shows female. setGenderImage at the end rewrites
            // tv_gender from the stored "Gender" preference, so the final text follows the
            // preference.
            if (profileData.getJSONObject("personal").getString("gender").equalsIgnoreCase("M")) {
                gender.setText(getResources().getString(R.string.male));
            } else {
                gender.setText(getResources().getString(R.string.female));
            }

            // The username comes from preferences, not from the response.
            username.setText(PrefsHelper.getString(this, "user_name", "JohnDoe"));


            // These cards are revealed only when parsing reaches this point, and the location card
            // is hidden.
            findViewById(R.id.cv_logout).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_address).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_bank_details).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_location).setVisibility(View.GONE);

            findViewById(R.id.cv_manage_payment).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_change_password).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_personal_details).setVisibility(View.VISIBLE);

            // A missing "phone_verify" counts as "0", so the verify card shows until some other
            // value is stored.
            if (PrefsHelper.getString(this, "phone_verify", "0").equalsIgnoreCase("0")) {
                findViewById(R.id.cv_verify_phone).setVisibility(View.VISIBLE);
                findViewById(R.id.cv_verify_phone).setOnClickListener(this);

            }

            // This has its own try, so a failure here does not skip the address and bank cards.
            try {
                ((TextView) findViewById(R.id.tv_verify)).setText(PrefsHelper.getString(this, "phone", ""));
            } catch (Exception e) {
                LogUtils.logException(e);
            }


            // A missing or empty address object shows the no-address text, turns the
            // more-addresses link into an add link and sets isAddressAvailable to false.
            if (!AppUtils2.isNotEmpty(JsonUtils.getJsonObject("address", profileData))) {
                isAddressAvailable = false;
                address.setText(getResources().getString(R.string.no_address));
                address.setTextColor(Color.parseColor("#555555"));

                TextView moreAddresses = (TextView) findViewById(R.id.tv_more_addresses);
                moreAddresses.setText(getResources().getString(R.string.add_address));
            } else {
                // Builds up to three lines: the two street fields joined by a space, then the
                // city, then the state name. Example: "12 Main St", "" and "Springfield" with a
                // matching state at index 3 give "12 Main St\nSpringfield\n" followed by
                // stateNames.get(3).
                String completeAddress = "";


                if (!profileData.getJSONObject("address").getString("s_address").trim().equalsIgnoreCase(""))
                    completeAddress = profileData.getJSONObject("address").getString("s_address");

                if (!profileData.getJSONObject("address").getString("s_address_2").trim().equalsIgnoreCase(""))
                    completeAddress += " " + profileData.getJSONObject("address").getString("s_address_2");

                if (!profileData.getJSONObject("address").getString("s_city").trim().equalsIgnoreCase(""))
                    completeAddress += "\n" + profileData.getJSONObject("address").getString("s_city");

                // positionStatePosition returns the index of the matching state code, or
                // stateCodes.size() when none matches. A match at index 0 and no match both add no
                // state line. The name is read from stateNames at the same index, so the two lists
                // must stay aligned.
                int statePosition = positionStatePosition(profileData.getJSONObject("address").getString("s_state"));
                if (statePosition != 0 && statePosition < AppConfig.stateCodes.size())
                    completeAddress += "\n" + AppConfig.stateNames.get(statePosition);


                // When every address field is blank, the card is treated the same as having no
                // address.
                if (completeAddress.trim().equalsIgnoreCase("")) {
                    isAddressAvailable = false;
                    address.setText(getResources().getString(R.string.no_address));
                    address.setTextColor(Color.parseColor("#555555"));

                    TextView moreAddresses = (TextView) findViewById(R.id.tv_more_addresses);
                    moreAddresses.setText(getResources().getString(R.string.add_address));
                } else {
                    isAddressAvailable = true;
                    address.setText(completeAddress);
                    address.setTextColor(Color.parseColor("#555555"));

                }
            }


            // The bank name and account number must both be non-empty. Otherwise the card invites
            // adding an account and hides the account number.
            JSONObject bankInfo = JsonUtils.getJsonObject("bankinfo", profileData);

            String bankName = JsonUtils.optString("bank_name", bankInfo);
            String bankAccNo = JsonUtils.optString("account_no", bankInfo);

            if (AppUtils2.isNotEmpty(bankName) && AppUtils2.isNotEmpty(bankAccNo)) {
                tvBankDetails.setText(bankName);
                accountNo.setText("A/C: " + bankAccNo);
                accountNo.setVisibility(View.VISIBLE);
            } else {
                tvBankDetails.setText("Add New Bank Account");
                accountNo.setVisibility(View.GONE);
            }


        } catch (Exception e) {

            LogUtils.logException(e);
        }


        // This runs even when parsing failed above. It rewrites tv_gender from the stored
        // preference, overriding the text set from the response.
        setGenderImage();
        // The listener captures this response, so the edit screen receives the latest fetched
        // data. The phone-edit flag is read when the click happens.
        ImageView editMyAccount = (ImageView) findViewById(R.id.iv_edit_my_profile);
        editMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("json_data", profileData.toString());

                Intent intent = new Intent(ProfileDetailActivity.this, UpdateMyProfileActivity.class);
                intent.putExtra("json_bundle", bundle);
                intent.putExtra("edit_phone_allowed", isPhoneEditAllow);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

    }


    /**
     * Linear, case-insensitive search of AppConfig.stateCodes. It returns the first matching
     * index, or the list size when nothing matches (0 for an empty list). Example: a list of size
     * 5 with a match at index 2 returns 2; no match returns 5.
     */
    private int positionStatePosition(String shipStateId) {

        int i = 0;
        while (i < AppConfig.stateCodes.size() &&
                !AppConfig.stateCodes.get(i).equalsIgnoreCase(shipStateId))
            i++;
        return i;
    }


    /**
     * Shared click handler that dispatches on view id. Most branches open another screen with a
     * fade transition.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_change_password) {


            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra("is_from_my_profile", true);
            // Request code 1001 is not REQUEST_CODE, so a RESULT_OK from this screen finishes the
            // profile screen in onActivityResult.
            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        } else if (v.getId() == R.id.tv_more_addresses) {
            // With no address yet, the address book is started for a result, so a RESULT_OK
            // refetches the profile and updates the address card.
            if (isAddressAvailable) {

                Intent intent = new Intent(this, AddressBookActivity.class);
                intent.putExtra(KEY_IS_FROM_MY_ACCOUNT, true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AddressBookActivity.class);
                intent.putExtra(KEY_IS_FROM_MY_ACCOUNT, true);
                startActivityForResult(intent, REQUEST_CODE);
            }
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.ll_profile_bankdetails) {
            // A RESULT_OK return refetches the profile. isBankDetailAdded, checked in onResume,
            // covers a refresh when no result is sent.
            Intent intent = new Intent(this, BankingDetailsActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.rl_profiledetails_signout) {
            // Sign-out always asks for confirmation first.
            createAlertDialog();

        }else if (v.getId() == R.id.view_vip_club) {
            // Signed-in users go to the native VIP screen; everyone else sees a web page.
            if(PrefsHelper.getBoolean(this, "login_status_new", false)){
                Intent i = new Intent(this, VipClubActivity.class);
                startActivity(i);
            }else {
                // The stored "user_offer_link" is used when present. A missing or empty value
                // falls back to the same fixed page.
                String url = PrefsHelper.getString(ProfileDetailActivity.this,
                        "user_offer_link", "https://cdn.storefront.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                if (!AppUtils2.isNotEmpty(url))
                    url = "https://cdn.storefront.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
                Intent intent = new Intent(ProfileDetailActivity.this, WebViewActivity.class);
                // The page title follows the same gold-first check as the badge in onCreate.
                if (CartUtils.isVipGoldSegment(ProfileDetailActivity.this))
                    intent.putExtra("page_name", "VIP Gold Member");
                else
                    intent.putExtra("page_name", "VIP Club Member");
                intent.putExtra("value", url);
                intent.putExtra("to_open_url", true);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }


        }else if (v.getId() == R.id.tv_join_vip_club) {
            // Opens the join page in WebViewActivity with a fixed address and title.
            Intent intent = new Intent(ProfileDetailActivity.this, WebViewActivity.class);
            intent.putExtra("page_name", "Join VIP Club");
            intent.putExtra("value", "https://cdn.storefront.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            intent.putExtra("to_open_url", true);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        }else if (v.getId() == R.id.cv_verify_phone) {
            // The OTP screen gets the stored phone and type 1. It is started without a result, so
            // verification status is only re-read when setProfileData runs again.
            Intent verifyOtp = new Intent(this, VerifyOtpActivity.class);
            verifyOtp.putExtra("user_login", PrefsHelper.getString(this, "phone", ""));
            verifyOtp.putExtra("verify_otp_type", 1);
            verifyOtp.putExtra("is_verify_otp_from_profile", true);
            startActivity(verifyOtp);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * This does nothing unless "login_status_new" is true. The stored last login type must match a
     * LastLoginType name, and it falls back to VELDANIA when absent.
     */
    public void logout() {

        // The menu click is tracked even when the user is not signed in and nothing else happens.
        AccountTracker.trackMenuItemClick(this, false, "Home: My Account: sign out");
        if (PrefsHelper.getBoolean(ProfileDetailActivity.this,
                "login_status_new", false)) {

            //Facebook Logout
            AppConfig.LoginType lastLoginType = AppConfig.LoginType.valueOf(PrefsHelper.getString(ProfileDetailActivity.this,
                    "last_login_type", AppConfig.LoginType.VELDANIA.toString()));
            // Only a Facebook login needs its SDK session ended; other login types fall through.
            switch (lastLoginType) {

                case FACEBOOK:
                    LoginManager.getInstance().logOut();
                    break;

                default:
                    break;
            }

            PrefsHelper.putString(this, "last_selected_profile_id", null);

            // The old session id is removed before AppUtils2.initSessionId runs, and the cart
            // count is refreshed after that.
            PrefsHelper.remove(this, "session_id");
            AppUtils2.initSessionId(this);
            CartUtils.setCartCount(ProfileDetailActivity.this);

            // Clears the cached wishlist ids of the signed-out user.
            AppConfig.WishlistIds.clear();

            Toast.makeText(ProfileDetailActivity.this, R.string.Logout,
                    Toast.LENGTH_SHORT).show();

            trackLogoutEvent();

            // Auto sign-in is disabled only while the client exists. Failures are logged and
            // sign-out continues.
            try {
                if (mGoogleApiClient != null)
                    Auth.CredentialsApi.disableAutoSignIn(mGoogleApiClient);
            } catch (Exception e) {
                LogUtils.logException("ProfileDetailActivity disableAutoSignIn exception " + e.getMessage());
            }

            CommonUtils.logoutUser(this);


            // Each event is posted in its own try, so a failing post cannot stop the later posts
            // or finish(). "LOGOUT" is the same value as RERFESH_REFERPAGE.
            try {
                EventBus.getInstance().post("LOGIN_CHANGE", null);
            } catch (Exception e) {
                LogUtils.logException(e);

            }

            try {
                EventBus.getInstance().post("event_login_change_my_acc", null);
            } catch (Exception e) {
                LogUtils.logException(e);

            }

            try {
                EventBus.getInstance().post("LOGOUT", null);
            } catch (Exception e) {
            }

            // Closes the profile screen once the user is signed out.
            finish();
        }
    }

    /**
     * Method to track logout on profile event.
     */
    private void trackLogoutEvent() {
        // Sends a "Registration Completes" action with "user.logout" set to 1. Exceptions are
        // printed and do not interrupt logout.
        try {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("user.logout", 1);
            OmnitureTrackingHelper.trackAction(ProfileDetailActivity.this, "Registration Completes", contextData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a confirmation dialog from the dialog_logout layout. The positive button cancels the
     * dialog and calls logout; the negative button only cancels it.
     */
    private void createAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_logout, null, false);
        final View positive = view.findViewById(R.id.btn_positive);
        final View negative = view.findViewById(R.id.btn_negative);
        builder.setView(view);
        final Dialog alertDialog = builder.create();
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                logout();

            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

            }
        });
        alertDialog.show();
    }

    /**
     * Colours the whole title white and scales it to 80% of the default size. Failures are logged
     * and leave the title unchanged.
     */
    public void setActionBarTitle(ActionBar actionBar, String title) {
        try {
            Spannable text = new SpannableString(title);
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new RelativeSizeSpan(0.8f), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The three connection callbacks only log the client's state.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtils.logDebugTag(TAG, "GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.logDebugTag(TAG, "GoogleApiClient is suspended with cause code: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtils.logDebugTag(TAG, "GoogleApiClient failed to connect: " + connectionResult);
    }

    /**
     * Builds the client only while the field is null. enableAutoManage ties connecting and
     * disconnecting to this activity's lifecycle. A builder exception is logged and null is
     * returned.
     */
    protected GoogleApiClient connectGoogleApiClient() {

        if (mGoogleApiClient == null) {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return mGoogleApiClient;
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // stopAutoManage releases the auto-managed client and the field is set to null.
            // connectGoogleApiClient is only called from onCreate, so after a stop and restart
            // logout finds no client.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }
}
