/*
 * Shows the signed-in user's profile screen and routes its taps to editing, address, banking,
 * password, wallet, saved-card, VIP, phone-verification and logout flows. onCreate wires the
 * toolbar, draws the gender section from preferences and starts loadProfile. That request's
 * parseResponse reshapes the reply into personal, address and bankinfo objects, and its success
 * path hands them to populateProfile, which ends by calling updateGenderView. A RESULT_OK return
 * for request 89, or the static refreshRequested flag seen in onResume, triggers a fresh load. The
 * chosen gender lives in the "Gender" preference (0 none, 1 male, 2 female) and is also posted on
 * the event bus.
 */
package com.veldania.activities.myaccount;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.ChangePasswordActivity;
import com.veldania.activities.login.VerifyOtpActivity;
import android.animation.AnimatorListenerAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.eventbus.EventBus;
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.ui.CartHelper;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the views registered with this; onClick dispatches on view
 * id, while the toolbar, wallet, saved-card, gender and edit views get lambdas instead.
 */
public class ProfileDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts true and is rewritten by populateProfile; onClick uses it to choose whether the
     * address book is opened for a result (no address yet, so a saved address triggers a reload)
     * or simply started.
     */
    private boolean hasAddress = true;
    /**
     * Set once the user taps the edit-gender icon; while no gender is stored, it makes
     * updateGenderView keep both choice images visible instead of showing the edit icon again.
     */
    private boolean genderPending = false;
    /**
     * Cleared in parseResponse when the profile's referer equals "tb" ignoring case; only the
     * edit-icon path passes it to the profile editor, not the phone prompt.
     */
    private boolean phoneEditAllowed = true;
    private TextView bankNameView;
    private ProgressBar loadingBar;

    /**
     * Static, so it can be set while this screen is in the background; onResume consumes it and
     * reloads the profile once.
     */
    public static boolean refreshRequested;

    /**
     * Builds the confirmation from a custom layout rather than builder buttons, so the dialog is
     * created first and then captured by both click lambdas; confirming runs onLogoutConfirmed,
     * the other button only cancels.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog;

        View loginOptionsView = View.inflate(this, R.layout.dialog_logout, null);
        View btnPositive = loginOptionsView.findViewById(R.id.btn_positive);
        View btnNegative = loginOptionsView.findViewById(R.id.btn_negative);
        builder.setView(loginOptionsView);

        dialog = builder.create();

        btnPositive.setOnClickListener(v -> onLogoutConfirmed(dialog, v));

        btnNegative.setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.show();
    }

    /**
     * Sends a GET with token parameters to the account URL with the stored user id appended, or
     * nothing appended when no id is stored; the raw reply is reshaped in parseResponse, and
     * success hides the spinner and fills the views.
     */
    private void loadProfile() {
        TokenRequester<JSONObject> request = new TokenRequester<JSONObject>(this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                loadingBar.setVisibility(View.GONE);
                populateProfile(json);
            }

            @Override
            public JSONObject parseResponse(String response) {
                // Reshapes the reply into the personal, address and bankinfo keys that
                // populateProfile reads. If a JSONException is thrown, keys put before it remain
                // and later ones are missing; for example, no shipping_address leaves only
                // personal.
                JSONObject result = new JSONObject();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getJSONObject throws when user_data is absent, so the result stays empty and
                    // populateProfile stops at its first field.
                    JSONObject personalDetails = jsonResponse.getJSONObject("user_data");
                    if (personalDetails.has("referer") && "tb".equalsIgnoreCase(personalDetails.getString("referer"))) {
                        phoneEditAllowed = false;
                    }
                    result.put("personal", personalDetails);
                    result.put("address", jsonResponse.getJSONObject("shipping_address"));
                    // An absent or empty bank_info becomes an empty object, so once parsing
                    // reaches here populateProfile always finds bankinfo and falls into its
                    // add-bank-details branch.
                    if (jsonResponse.has("bank_info") && AppUtils2.isNotEmpty(jsonResponse.get("bank_info"))) {
                        result.put("bankinfo", jsonResponse.getJSONObject("bank_info"));
                    } else {
                        result.put("bankinfo", new JSONObject());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onError(VolleyError error) {
                // The logout card is revealed even on failure so the user can still sign out
                // without profile data.
                loadingBar.setVisibility(View.GONE);
                findViewById(R.id.cv_logout).setVisibility(View.VISIBLE);
                // Connectivity picks the message: with a network available the failure is reported
                // as a server error.
                if (AppUtils2.isNetworkAvailable(ProfileDetailActivity.this)) {
                    Toast.makeText(ProfileDetailActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileDetailActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setMethod(Request.Method.GET);
        request.setUseTokenParams(true);
        request.fetch(ServiceUrls.myAccountUrl + PrefsHelper.getString(ProfileDetailActivity.this, "user_id", ""));
    }

    /**
     * Cancels the dialog, then logs out of the push library; any exception there is printed and
     * ignored so signOut still runs.
     */
    private void onLogoutConfirmed(Dialog d, View v) {
        d.cancel();
        try {
            com.moe.pushlibrary.MoEHelper.getInstance(ProfileDetailActivity.this).logoutUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        signOut();
    }

    private static void dismissDialog(Dialog d, View v) {
        d.cancel();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void openWallet(View v) {
        startActivity(new Intent(ProfileDetailActivity.this, SaveWalletActivity.class));
    }

    private void openSavedCards(View v) {
        startActivity(new Intent(ProfileDetailActivity.this, SavedCardActivity.class));
    }

    /**
     * Slides the male image to the horizontal centre of the container and fades the female one,
     * removing its listener so a second choice cannot also fire. The offset is container centre
     * minus image centre minus left edge: width 400, image 100 at left 50 gives 200 - 50 - 50 =
     * 100. The email text, replaced by a prompt during selection, is restored, then gender 1 is
     * stored and broadcast.
     */
    private void onMaleSelected(ImageView imageMale, View relativeToMove, ImageView imageView, View v) {
        imageMale.animate().translationX((relativeToMove.getWidth() / 2.0f - imageMale.getWidth() / 2.0f - imageMale.getLeft()));
        imageView.animate().alpha(0);
        imageView.setOnClickListener(null);
        updateEmail();
        PrefsHelper.putInt(ProfileDetailActivity.this, "Gender", 1);
        EventBus.getInstance().post("update_gender", 1);
    }

    /**
     * Mirrors onMaleSelected for the female image: it is centred with the same offset formula, the
     * male image fades and loses its listener, the email is restored, and gender 2 is stored and
     * broadcast.
     */
    private void onFemaleSelected(ImageView imageMale, ImageView imageView, View relativeToMove, View v) {
        imageMale.setOnClickListener(null);
        imageView.animate().translationX((relativeToMove.getWidth() / 2.0f - imageView.getWidth() / 2.0f - imageView.getLeft()));
        imageMale.animate().alpha(0);
        updateEmail();
        PrefsHelper.putInt(ProfileDetailActivity.this, "Gender", 2);
        EventBus.getInstance().post("update_gender", 2);
    }

    /**
     * Sends the whole parsed profile as a JSON string inside a nested bundle; request code 89
     * makes a RESULT_OK return reload the profile in onActivityResult. Unlike
     * openProfileEditorWithPhone, no phone-edit flag is sent.
     */
    private void openProfileEditor(JSONObject json, View v) {
        Bundle b = new Bundle();
        b.putString("json_data", json.toString());

        Intent intent = new Intent(ProfileDetailActivity.this, UpdateMyProfileActivity.class);
        intent.putExtra("json_bundle", b);

        startActivityForResult(intent, 89);
    }

    private void openProfileEditorWithPhone(JSONObject json, View v) {
        Bundle b = new Bundle();
        b.putString("json_data", json.toString());

        Intent intent = new Intent(ProfileDetailActivity.this, UpdateMyProfileActivity.class);
        intent.putExtra("json_bundle", b);
        // Carries the referer-based restriction from parseResponse to the editor.
        intent.putExtra("edit_phone_allowed", phoneEditAllowed);

        startActivityForResult(intent, 89);
    }

    /**
     * Does nothing unless the stored login flag is true. Otherwise it ends a Facebook session if
     * that was the login type, resets session and user preferences, refreshes the cart count,
     * clears wishlist ids, reports the logout, posts three bus events and finishes.
     */
    private void signOut() {
        AccountTracker.trackMenuItemClick(ProfileDetailActivity.this, false, "Home: My Account: sign out");
        if (PrefsHelper.getBoolean(this, "login_status_new", false)) {
            // valueOf needs the trimmed stored text to match a constant name exactly, otherwise it
            // throws IllegalArgumentException; with no stored type it defaults to VELDANIA.
            AppConfig.LoginType type = AppConfig.LoginType.valueOf(PrefsHelper.getString(ProfileDetailActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString()).trim());

            // Only a Facebook login needs an SDK logout; every other type falls through.
            switch (type) {
                case FACEBOOK:
                    LoginManager.getInstance().logOut();
                    break;
            }


            // Clears phone verification state and the selected profile id so the next user starts
            // without them.
            PrefsHelper.putString(ProfileDetailActivity.this, "phone_verify", "");
            PrefsHelper.putString(ProfileDetailActivity.this, "last_selected_profile_id", null);
            // The old session id is removed before initSessionId so a new one is created, and the
            // cart count is fetched only afterwards so it reflects the new session.
            PrefsHelper.remove(ProfileDetailActivity.this, "session_id");
            AppUtils2.initSessionId(ProfileDetailActivity.this);
            CartApi2.fetchCartCount(ProfileDetailActivity.this);
            AppConfig.WishlistIds.clear();
            Toast.makeText(ProfileDetailActivity.this, R.string.Logout, Toast.LENGTH_SHORT).show();

            trackLogout();
            AppUtils.clearUserData(this);

            // Each event is posted in its own try so a failing subscriber cannot stop the
            // remaining events or finish; the third failure is swallowed without logging.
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

            // Reached only on the logged-in path, so confirming logout while the flag is false
            // leaves this screen open.
            finish();
        }
    }

    /**
     * Case-insensitive linear search of the state codes. Returns the first matching index, or
     * stateCodes.size() when nothing matches (0 for an empty list); the caller treats 0 and
     * out-of-range results as no state.
     */
    private int findStateIndex(String s_state) {
        int s_index = 0;
        for (; s_index < AppConfig.stateCodes.size(); s_index++) {
            if (AppConfig.stateCodes.get(s_index).equalsIgnoreCase(s_state))
                break;
        }
        return s_index;
    }

    /**
     * Colours the whole title white at 80% size; any failure is logged and the title is left
     * unset.
     */
    private void setStyledTitle(ActionBar supportActionBar, String title) {
        try {
            SpannableString s = new SpannableString(title);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, s.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            s.setSpan(new RelativeSizeSpan(0.8f), 0, s.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            supportActionBar.setTitle(s);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reads the email from the default preferences; also restores tv_email after the gender prompt
     * has overwritten it.
     */
    private void updateEmail() {
        String email = PrefsHelper.getPrefs(ProfileDetailActivity.this).getString("email", "");
        TextView tvEmail = (TextView) findViewById(R.id.tv_email);
        tvEmail.setText(email);
    }

    /**
     * Draws the gender section from the stored preference: 1 shows only the male image, 2 only the
     * female image, anything else a prompt with both images (when genderPending) or the edit icon.
     * Every branch writes tv_gender, so this must run after anything else that sets that text; it
     * also reapplies circular drawables to both images.
     */
    private void updateGenderView() {
        final ImageView imageMale = (ImageView) findViewById(R.id.iv_profile_male);
        final ImageView imageFemale = (ImageView) findViewById(R.id.iv_profile_female);
        final ImageView editGender = (ImageView) findViewById(R.id.iv_edit_gender);
        ImageView iconGender = (ImageView) findViewById(R.id.iv_icon_gender);

        final int gender = PrefsHelper.getInt(ProfileDetailActivity.this, "Gender", 0);

        final View imagesLayout = findViewById(R.id.rl_images);

        updateEmail();

        if (gender == 1) {
            imageFemale.setVisibility(View.GONE);

            imageMale.setVisibility(View.VISIBLE);
            iconGender.setImageResource(R.drawable.my_account_male);

            editGender.setVisibility(View.GONE);
            // Translations are reset so an image moved by an earlier selection animation is drawn
            // at its layout position.
            imageFemale.setTranslationX(0);
            imageMale.setTranslationX(0);

            TextView tvGender = (TextView) findViewById(R.id.tv_gender);
            tvGender.setText(getString(R.string.male));

        } else if (gender == 2) {
            imageMale.setVisibility(View.GONE);

            imageFemale.setVisibility(View.VISIBLE);
            editGender.setVisibility(View.GONE);

            imageFemale.setTranslationX(0);
            imageMale.setTranslationX(0);
            iconGender.setImageResource(R.drawable.female_gender);

            TextView tvGender = (TextView) findViewById(R.id.tv_gender);
            tvGender.setText(getString(R.string.female));
        } else {
            TextView tvGender = (TextView) findViewById(R.id.tv_gender);
            tvGender.setText(getString(R.string.select_gender));

            if (genderPending) {
                imageMale.setVisibility(View.VISIBLE);
                imageFemale.setVisibility(View.VISIBLE);
                editGender.setVisibility(View.GONE);
            } else {
                imageMale.setVisibility(View.GONE);
                imageFemale.setVisibility(View.GONE);

                editGender.setVisibility(View.VISIBLE);
                editGender.setAlpha(1.0f);
            }

            // Selection listeners are attached only while no gender is stored; the chosen handler
            // then removes the other image's listener.
            imageMale.setOnClickListener(v -> onMaleSelected(imageMale, imagesLayout, imageFemale, v));

            imageFemale.setOnClickListener(v -> onFemaleSelected(imageMale, imageFemale, imagesLayout, v));
        }

        // Attached in every branch, but the icon is visible only while no gender is stored and no
        // choice is pending.
        editGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View editGender) {
                editGender.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        editGender.setVisibility(View.GONE);
                    }
                });

                // Set before the images appear so any later updateGenderView call keeps both
                // shown.
                genderPending = true;

                // Once both images are laid out, slide them in from the centre of the container
                final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so the entrance animation runs once per edit
                        // tap rather than on every later layout pass.
                        imageMale.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        TextView tvEmail = (TextView) findViewById(R.id.tv_email);
                        tvEmail.setText(getResources().getString(R.string.select_gender));

                        // Offset that moves each image's centre onto the container centre, in
                        // integer pixels: container 400, image 100 at left 250 gives 200 - 50 -
                        // 250 = -100.
                        int deltaXMale = (int) (imagesLayout.getWidth() / 2 - imageMale.getWidth() / 2 - imageMale.getLeft());
                        int deltaXFemale = (int) (imagesLayout.getWidth() / 2 - imageFemale.getWidth() / 2 - imageFemale.getLeft());

                        imageMale.setAlpha(0.1f);
                        imageFemale.setAlpha(0.1f);

                        imageMale.setTranslationX(deltaXMale);
                        imageFemale.setTranslationX(deltaXFemale);

                        // Images start at the centre, nearly transparent, then fade in while
                        // moving past their layout position by a quarter of the offset the other
                        // way; an offset of -100 ends at translation 25.
                        imageMale.animate().alpha(1).translationX(-deltaXMale / 4f);
                        imageFemale.animate().alpha(1).translationX(-deltaXFemale / 4f);
                    }
                };
                // Registered before the images become visible so it fires on the layout pass that
                // measures them; widths and left edges read earlier may not reflect the visible
                // views.
                imageMale.getViewTreeObserver().addOnGlobalLayoutListener(listener);

                imageMale.setVisibility(View.VISIBLE);
                imageFemale.setVisibility(View.VISIBLE);
            }
        });

        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_account_male_profile);
        RoundedBitmapDrawable imageRoundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
        // A radius of half the larger side turns a square bitmap into a circle.
        imageRoundedDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
        imageMale.setImageDrawable(imageRoundedDrawable);

        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.my_account_female_profile);
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
        roundedDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
        imageFemale.setImageDrawable(roundedDrawable);
    }

    /**
     * Fills every card from the reshaped profile. An exception anywhere in the try, such as a
     * missing key, is logged and skips the remaining fields, yet updateGenderView and the
     * edit-icon listener still run afterwards.
     */
    private void populateProfile(JSONObject json) {
        String firstname = "";
        String lastname = "";

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        TextView tvUsername = (TextView) findViewById(R.id.tv_username);

        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvAccno = (TextView) findViewById(R.id.tv_accno_profile);
        TextView tvGender = (TextView) findViewById(R.id.tv_gender);

        try {
            // Only non-empty names are capitalised: "anna" becomes "Anna"; an empty first name
            // leaves a leading space before the last name.
            if (!json.getJSONObject("personal").getString("firstname").equalsIgnoreCase("")) {
                firstname = json.getJSONObject("personal").getString("firstname");
                firstname = firstname.substring(0, 1).toUpperCase() + firstname.substring(1);
            }
            if (!json.getJSONObject("personal").getString("lastname").equalsIgnoreCase("")) {
                lastname = json.getJSONObject("personal").getString("lastname");
                lastname = lastname.substring(0, 1).toUpperCase() + lastname.substring(1);
            }
            tvName.setText(firstname + " " + lastname);

            if (!json.getJSONObject("personal").getString("phone").equalsIgnoreCase("")) {
                tvPhone.setText(json.getJSONObject("personal").getString("phone"));

                // A server phone that differs from the stored one replaces it and marks it
                // unverified, which makes the verify card appear below.
                if (!json.getJSONObject("personal").getString("phone").equalsIgnoreCase(PrefsHelper.getString(ProfileDetailActivity.this, "phone", ""))) {
                    PrefsHelper.putString(ProfileDetailActivity.this, "phone", json.getJSONObject("personal").getString("phone"));
                    PrefsHelper.putString(ProfileDetailActivity.this, "phone_verify", "0");
                }
            } else {
                tvPhone.setText(getString(R.string.update_your_phone_number));
                // Without a phone, tapping the prompt opens the editor without the phone-edit
                // flag.
                tvPhone.setOnClickListener(view -> openProfileEditor(json, view));
            }


            // Any value other than M shows female, but updateGenderView at the end overwrites this
            // text from the stored preference.
            if (json.getJSONObject("personal").getString("gender").equalsIgnoreCase("M")) {
                tvGender.setText(getResources().getString(R.string.male));
            } else {
                tvGender.setText(getResources().getString(R.string.female));
            }

            tvUsername.setText(PrefsHelper.getString(ProfileDetailActivity.this, "user_name", "JohnDoe"));

            findViewById(R.id.cv_logout).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_address).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_bank_details).setVisibility(View.VISIBLE);
            findViewById(R.id.cv_location).setVisibility(View.GONE);
            findViewById(R.id.cv_manage_payment).setVisibility(View.VISIBLE);
            // The preference defaults to true, so the change-password card shows only when it is
            // stored as false.
            if (PrefsHelper.getBoolean(ProfileDetailActivity.this, "disable_login_via_password", true)) {
                findViewById(R.id.cv_change_password).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cv_change_password).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.cv_personal_details).setVisibility(View.VISIBLE);

            String phone = PrefsHelper.getString(this, "phone", "");
            // The verify card needs a stored, unverified phone; nothing here hides it again, so
            // once shown it stays for the life of the screen.
            if (PrefsHelper.getString(this, "phone_verify", "0").equalsIgnoreCase("0") && AppUtils2.isNotEmpty(phone)) {
                findViewById(R.id.cv_verify_phone).setVisibility(View.VISIBLE);
                findViewById(R.id.cv_verify_phone).setOnClickListener(this);
            }
            try {
                ((TextView) findViewById(R.id.tv_verify)).setText(phone);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // A missing address object and an address whose lines all come out blank both show the
            // no-address text, clear hasAddress and turn the more-addresses link into add-address.
            if (!AppUtils2.isNotEmpty(JsonUtils.getJsonObject("address", json))) {
                hasAddress = false;
                tvAddress.setText(getResources().getString(R.string.no_address));
                tvAddress.setTextColor(Color.parseColor("#555555"));
                ((TextView) findViewById(R.id.tv_more_addresses)).setText(getResources().getString(R.string.add_address));
            } else {
                String address = "";
                if (!json.getJSONObject("address").getString("s_address").trim().equalsIgnoreCase("")) {
                    address = json.getJSONObject("address").getString("s_address");
                }
                if (!json.getJSONObject("address").getString("s_address_2").trim().equalsIgnoreCase("")) {
                    address = address + " " + json.getJSONObject("address").getString("s_address_2");
                }
                if (!json.getJSONObject("address").getString("s_city").trim().equalsIgnoreCase("")) {
                    address = address + "\n" + json.getJSONObject("address").getString("s_city");
                }
                // The state code is mapped to a display name by index; 0 is skipped, as is a
                // not-found result equal to the code list size or any index past the end of the
                // names list.
                int i = findStateIndex(json.getJSONObject("address").getString("s_state"));
                if (i != 0 && i < AppConfig.stateNames.size()) {
                    address = address + "\n" + AppConfig.stateNames.get(i);
                }
                if (address.trim().equalsIgnoreCase("")) {
                    hasAddress = false;
                    tvAddress.setText(getResources().getString(R.string.no_address));
                    tvAddress.setTextColor(Color.parseColor("#555555"));
                    ((TextView) findViewById(R.id.tv_more_addresses)).setText(getResources().getString(R.string.add_address));
                } else {
                    hasAddress = true;
                    tvAddress.setText(address);
                    tvAddress.setTextColor(Color.parseColor("#555555"));
                }
            }

            // Bank name and account number must both be non-empty to be shown; otherwise the row
            // invites adding details and the account line is hidden.
            JSONObject bankInfoJson = JsonUtils.getJsonObject("bankinfo", json);
            String bankName = JsonUtils.optString("bank_name", bankInfoJson);
            String accountNo = JsonUtils.optString("account_no", bankInfoJson);

            if (AppUtils2.isNotEmpty(bankName) && AppUtils2.isNotEmpty(accountNo)) {
                bankNameView.setText(bankName);
                tvAccno.setText("A/C: " + accountNo);
                tvAccno.setVisibility(View.VISIBLE);
            } else {
                bankNameView.setText(getString(R.string.add_new_bank_detail));
                tvAccno.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        updateGenderView();

        final ImageView editProfile = (ImageView) findViewById(R.id.iv_edit_my_profile);

        // Rebound on every successful load, so the editor always receives the latest profile JSON.
        editProfile.setOnClickListener(view -> openProfileEditorWithPhone(json, view));
    }


    /**
     * Reports the logout under the registration action with user.logout set to 1; failures are
     * printed and ignored.
     */
    private void trackLogout() {
        try {
            Hashtable<String, Object> userLoginContext = new Hashtable<String, Object>();
            userLoginContext.put("user.logout", 1);
            AnalyticsTracker.trackAction(ProfileDetailActivity.this,
                    "Registration Completes",
                    userLoginContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 89 && resultCode == Activity.RESULT_OK) {
            updateGenderView();
            loadProfile();
        } else if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_change_password) {
            Intent intent = new Intent(ProfileDetailActivity.this, ChangePasswordActivity.class);
            intent.putExtra("is_from_my_profile", true);
            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.tv_more_addresses) {
            if (hasAddress) {
                Intent intent = new Intent(ProfileDetailActivity.this, AddressBookActivity.class);
                intent.putExtra("IS_FROM_MY_ACCOUNT", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ProfileDetailActivity.this, AddressBookActivity.class);
                intent.putExtra("IS_FROM_MY_ACCOUNT", true);
                startActivityForResult(intent, 89);
            }
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.ll_profile_bankdetails) {
            startActivityForResult(new Intent(ProfileDetailActivity.this, BankingDetailsActivity.class), 89);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.rl_profiledetails_signout) {
            showLogoutDialog();
        } else if (v.getId() == R.id.view_vip_club) {
            if (PrefsHelper.getBoolean(this, "login_status_new", false)) {
                Intent i = new Intent(this, VipClubActivity.class);
                startActivity(i);
            } else {
                String to_open_url = "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html";
                String url = PrefsHelper.getString(this, "user_offer_link", "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
                if (AppUtils2.isNotEmpty(url)) {
                    to_open_url = url;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                String pageName;
                if (CartHelper.isLcgUser(this)) {
                    pageName = "VIP Gold Member";
                } else {
                    pageName = "VIP Club Member";
                }
                intent.putExtra("page_name", pageName);
                intent.putExtra("value", to_open_url);
                intent.putExtra("to_open_url", true);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        } else if (v.getId() == R.id.tv_join_vip_club) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("page_name", "Join VIP Club");
            intent.putExtra("value", "https://cdn.store.example/images/banners/Work/oyaltyprogram/mobile/vip_clup_app.html");
            intent.putExtra("to_open_url", true);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (v.getId() == R.id.cv_verify_phone) {
            // Passes the stored phone as the login with OTP type 1, flagged as coming from the
            // profile.
            Intent intent = new Intent(this, VerifyOtpActivity.class);
            intent.putExtra("user_login", PrefsHelper.getString(this, "phone", ""));
            intent.putExtra("verify_otp_type", 1);
            intent.putExtra("is_verify_otp_from_profile", true);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(ProfileDetailActivity.this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            setStyledTitle(actionBar, "My Profile");

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_drawer_arrow_white);
            toolbar.setBackgroundColor(Color.parseColor("#24a2b4"));
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }
        updateGenderView();
        updateEmail();

        loadProfile();

        bankNameView = (TextView) findViewById(R.id.tv_bank);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loadingProfile);

        final TextView changePassword = (TextView) findViewById(R.id.tv_change_password);
        final TextView moreAddresses = (TextView) findViewById(R.id.tv_more_addresses);
        final RelativeLayout signOut = (RelativeLayout) findViewById(R.id.rl_profiledetails_signout);
        final LinearLayout bankDetails = (LinearLayout) findViewById(R.id.ll_profile_bankdetails);

        changePassword.setOnClickListener(this);
        moreAddresses.setOnClickListener(this);
        bankDetails.setOnClickListener(this);
        signOut.setOnClickListener(this);

        ImageView ivVipClub = (ImageView) findViewById(R.id.iv_vip_club);
        // Gold membership is checked first, so a user matching both checks gets the gold badge;
        // users matching neither have the VIP card hidden and no listener attached.
        if (CartHelper.isLcgUser(this)) {
            ivVipClub.setImageResource(R.drawable.ic_vipgold_badge);
            findViewById(R.id.view_vip_club).setVisibility(View.VISIBLE);
            findViewById(R.id.view_vip_club).setOnClickListener(this);
        } else if (CartHelper.isLcUser(this)) {
            ivVipClub.setImageResource(R.drawable.ic_vip_badge);
            findViewById(R.id.view_vip_club).setVisibility(View.VISIBLE);
            findViewById(R.id.view_vip_club).setOnClickListener(this);
        } else {
            findViewById(R.id.view_vip_club).setVisibility(View.GONE);
        }

        // Wallet and saved cards bypass onClick through method references.
        findViewById(R.id.rl_wallet).setOnClickListener(this::openWallet);
        findViewById(R.id.rl_save_card).setOnClickListener(this::openSavedCards);
    }

    @Override
    protected void onResume() {
        // The flag is cleared before reloading so one request yields one reload; page-view
        // analytics and a crash-report log line are sent on every resume, with failures logged.
        super.onResume();


        if (refreshRequested) {
            refreshRequested = false;
            loadProfile();
        }

        try {
            Hashtable<String, Object> userLoginContext = new Hashtable<String, Object>();
            userLoginContext.put("pageName.page", "Home:My Account:My Profile");
            userLoginContext.put("cat.pageType", "My Profile");
            userLoginContext.put("cat.subLevProp", "My Profile");
            userLoginContext.put("cat.metaLevProp", "My Account: My Profile");
            userLoginContext.put("cat.leafLevProp", "My Profile");
            AnalyticsTracker.trackState(this,
                    "Home:My Account:My Profile", userLoginContext);
            LogUtils.logCrashlytics("Profile Detail Activity Opened.");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }
}
