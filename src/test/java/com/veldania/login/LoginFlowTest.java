/*
 * Drives the login, registration, OTP, password and phone screens under Robolectric against the
 * test server. Screens are chained by hand: next waits for an activity to start another and takes
 * that intent, and open sets up the target with it, so each test follows the app's own hand-offs.
 * OTPs come from server.lastOtp. post calls the server's user API over HTTP to create accounts or
 * check credentials without the UI. Results are read from prefs through PrefsHelper, toasts, field
 * errors and started intents.
 */
package com.veldania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.login.ChangePasswordActivity;
import com.veldania.activities.login.FbLinkEmailActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.login.RegistrationActivity;
import com.veldania.activities.login.SuccessfullyVerifiedActivity;
import com.veldania.activities.login.UpdatePhoneNoActivity;
import com.veldania.activities.login.VerifyOtpActivity;
import com.veldania.activities.login.VerifyPhoneNoActivity;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, OTP, password and phone jobs, against the replacement server. */
public class LoginFlowTest extends ServerTestBase {

    /**
     * The application context, refreshed before each test; pref reads through it.
     */
    private android.content.Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as the start-up configuration of the replacement server sets it
        PrefsHelper.putBoolean(app, "disable_login_via_password", false);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are laid out and its listeners are bound before the test touches them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the
     * activity has no such view.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the activity to start another one and gives its intent. */
    private static Intent next(Activity a) {
        // peek leaves the intent queued so the wait can poll. get then removes it, so successive
        // calls on one activity return successive starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void enterOtp(Activity a, String otp) {
        int[] ids = {R.id.et_otp_1, R.id.et_otp_2, R.id.et_otp_3, R.id.et_otp_4};
        // Puts one character in each box. An OTP shorter than four characters throws from
        // substring, and only the first four characters are used.
        for (int i = 0; i < 4; i++) type(a, ids[i], otp.substring(i, i + 1));
        click(a, R.id.tv_verify_otp);
    }

    private String pref(String key) {
        // An absent key reads as the empty string, which is what the tests compare against for a
        // signed-out user.
        return PrefsHelper.getString(app, key, "");
    }

    private static String post(String path, String json) throws Exception {
        // Talks to the test server on its port under the user API prefix; setDoOutput makes the
        // request a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v11/v1/user/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, which fails the test. The \A
        // delimiter matches only the start of input, so next returns the whole body, and an empty
        // body throws NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static void register(String phone, String email, String password) throws Exception {
        // The password goes over as AppUtils2.md5Hex of the plain text, the same form canLogin
        // sends, so an account made here can be logged into with its plain password. The JSON is
        // built by concatenation, so values must not hold quotes or backslashes.
        post("signup", "{\"phone\":\"" + phone + "\",\"email\":\"" + email + "\",\"password\":\"" + AppUtils2.md5Hex(password) + "\"}");
        // Confirms the signup with the OTP the server recorded for that phone, so the account is
        // verified before the test uses it.
        post("signup/verifyotp", "{\"user_login\":\"" + phone + "\",\"otp\":\"" + server.lastOtp(phone) + "\"}");
    }

    private static boolean canLogin(String login, String password) throws Exception {
        // Success is a substring match on the compact "status":"success" form, so a reply with
        // spaces around the colon would read as a failure.
        return post("login", "{\"user_login\":\"" + login + "\",\"password\":\"" + AppUtils2.md5Hex(password) + "\"}").contains("\"status\":\"success\"");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    public void guestReachesLoginFromTheAccountTab() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        click(home, R.id.tv_bottom_nav_account);
        // Each poll first advances the looper by 100 ms so the account tab can lay out, then looks
        // for the sign-in button in its header.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return home.findViewById(R.id.btn_header_signin) != null;
        });
        click(home, R.id.btn_header_signin);
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void passwordLoginOpensHome() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "asha@example.com");
        click(login, R.id.tv_login_via_password);
        type(login, R.id.et_password, "secret123");
        click(login, R.id.tv_login);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // Both values come from prefs that the login writes on success. "9001" is the id the test
        // server answers with for this account.
        assertEquals("9001", pref("user_id"));
        assertTrue(PrefsHelper.getBoolean(login, "login_status_new", false));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "9812345678");
        click(login, R.id.tv_login_via_password);
        type(login, R.id.et_password, "wrong-one");
        click(login, R.id.tv_login);
        // The toast shows the server's message, so its wording must match the reply exactly.
        waitFor(() -> "The password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefsHelper.getBoolean(login, "login_status_new", false));
    }

    @Test
    public void emptyOrInvalidLoginIsRefusedOnScreen() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        TextInputLayout layout = login.findViewById(R.id.til_mobile_or_emailid);
        // The OTP button checks the field before starting anything. An empty field, and then a
        // five-digit value that is neither a mobile number nor an e-mail, each set their own error
        // on the TextInputLayout.
        click(login, R.id.tv_login_via_otp);
        assertEquals(login.getString(R.string.error_mobile_or_email_cannot_be_empty), String.valueOf(layout.getError()));
        type(login, R.id.et_mobile_number_or_emailid, "12345");
        click(login, R.id.tv_login_via_otp);
        assertEquals(login.getString(R.string.error_invalid_emailid_or_mobile), String.valueOf(layout.getError()));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void otpLoginVerifiesAndOpensHome() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "9812345678");
        click(login, R.id.tv_login_via_otp);
        Intent toOtp = next(login);
        // The login screen tells VerifyOtpActivity which flow it is in through verify_otp_type.
        // This flow passes 4, and 0 is what the read gives when the extra is missing.
        assertEquals(4, toOtp.getIntExtra("verify_otp_type", 0));
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, toOtp);
        enterOtp(otp, server.lastOtp("9812345678"));
        assertEquals(HomeActivity.class.getName(), next(otp).getComponent().getClassName());
        assertEquals("9002", pref("user_id"));
    }

    @Test
    public void wrongOtpShowsTheMessageAndKeepsUserOut() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "ravi@example.com");
        click(login, R.id.tv_login_via_otp);
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, next(login));
        String right = server.lastOtp("ravi@example.com");
        // Picks a code sure to differ from the real one: "0000", or "1111" when "0000" is the real
        // code.
        enterOtp(otp, right.equals("0000") ? "1111" : "0000");
        TextView error = otp.findViewById(R.id.tv_error);
        // This screen reports a wrong OTP in tv_error, not in a toast.
        waitFor(() -> "The OTP is incorrect or has expired".equals(error.getText().toString()));
        assertFalse(PrefsHelper.getBoolean(otp, "login_status_new", false));
    }

    @Test
    public void truecallerStandInSignsNobodyIn() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // the screen's own rows, not the old screen's buttons that nothing binds
        assertFalse(login.findViewById(R.id.btn_facebook).isShown() || login.findViewById(R.id.btn_truecaller).isShown());
        // After the looper idles, the screen is still open and user_id is still the empty default,
        // so the tap signed nobody in.
        click(login, R.id.view_truecaller);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertEquals("", pref("user_id"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    public void facebookStandInFailsAndEmailLinkLogsIn() {
        // The splash screen is set up first so the start-up settings are in prefs before the login
        // screen reads them.
        homeStartedBy(open(com.veldania.SplashActivity.class, new Intent())); // the start-up settings switch the Facebook row on
        LoginActivity login = open(LoginActivity.class, new Intent());
        android.view.View row = login.findViewById(R.id.view_facebook);
        // The row must be shown with a height above 0, since tap aims at its centre, and the SDK's
        // own button must be hidden.
        assertTrue(row.isShown() && row.getHeight() > 0 && !login.findViewById(R.id.com_truecaller_android_sdk_truebutton).isShown());
        tap(login, row); // a row with no height takes no tap
        waitFor(() -> "Facebook login failed.".equals(ShadowToast.getTextOfLatestToast()));
        // the screen the app opens when Facebook gives no e-mail
        FbLinkEmailActivity link = open(FbLinkEmailActivity.class, new Intent().putExtra("is_from_login", true));
        type(link, R.id.et_emailid, "fbuser@example.com");
        click(link, R.id.btn_continue);
        Intent toOtp = next(link);
        // The e-mail link flow passes 5 to the OTP screen.
        assertEquals(5, toOtp.getIntExtra("verify_otp_type", 0));
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, toOtp);
        enterOtp(otp, server.lastOtp("fbuser@example.com"));
        Intent done = next(otp);
        assertEquals(SuccessfullyVerifiedActivity.class.getName(), done.getComponent().getClassName());
        // The success screen is told it follows an e-mail link, and a non-empty user_id shows the
        // linked account is signed in.
        assertTrue(done.getBooleanExtra("is_from_fb_email_link", false));
        assertFalse(pref("user_id").isEmpty());
    }

    @Test
    public void registrationVerifiesPhoneAndShowsConfirmation() throws Exception {
        RegistrationActivity reg = open(RegistrationActivity.class, new Intent());
        type(reg, R.id.et_mobile_number, "9700000001");
        type(reg, R.id.et_email_id, "new.user@example.com");
        type(reg, R.id.et_password, "newpass1");
        click(reg, R.id.tv_register);
        Intent toOtp = next(reg);
        // Registration passes 1 to the OTP screen; the success screen then shows the registration
        // message.
        assertEquals(1, toOtp.getIntExtra("verify_otp_type", 0));
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, toOtp);
        enterOtp(otp, server.lastOtp("9700000001"));
        SuccessfullyVerifiedActivity done = open(SuccessfullyVerifiedActivity.class, next(otp));
        assertEquals("You have successfully registered.", ((TextView) done.findViewById(R.id.tv_message1)).getText().toString());
        assertTrue(canLogin("new.user@example.com", "newpass1"));
    }

    /** A finger's tap on the middle of the view, given to the screen as a user's tap is. */
    private static void tap(Activity a, android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow gives the view's top-left corner in window coordinates, and adding
        // half the size gives the centre. A view at (40, 300) sized 200 by 60 is tapped at (140,
        // 330). A view of height 0 gets a point on its top edge, which no hit test accepts.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // DOWN then UP go through the decor view, so hit testing and touch handling run as for a
        // finger, unlike performClick. Both events use time 0 and meta state 0.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling runs the click that the view posts on ACTION_UP, and any work that click starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")
    public void registerWithPasswordTickBoxHidesAndShowsThePassword() {
        RegistrationActivity reg = open(RegistrationActivity.class, new Intent());
        // Tapping the e-mail field first brings up the form with the tick box, as the checks that
        // follow expect.
        tap(reg, reg.findViewById(R.id.et_email_id)); // the form with its tick box
        android.widget.CheckBox box = reg.findViewById(R.id.cb_register_with_password);
        // The tick box starts checked with the password field shown, and each tap toggles both.
        assertTrue(box.isShown() && box.isChecked() && reg.findViewById(R.id.et_password).isShown());
        tap(reg, box);
        assertFalse(box.isChecked() || reg.findViewById(R.id.et_password).isShown());
        tap(reg, box);
        assertTrue(box.isChecked() && reg.findViewById(R.id.et_password).isShown());
        assertFalse(reg.findViewById(R.id.btn_facebook).isShown() || reg.findViewById(R.id.btn_truecaller).isShown()
                || reg.findViewById(R.id.com_truecaller_android_sdk_truebutton).isShown());
        // the row under "Signup with" that the screen listens on holds its word
        assertTrue(reg.findViewById(R.id.view_facebook).isShown() && reg.findViewById(R.id.view_facebook).getHeight() > 0);
    }

    @Test
    public void registrationRefusesABadMobile() {
        RegistrationActivity reg = open(RegistrationActivity.class, new Intent());
        type(reg, R.id.et_mobile_number, "97000");
        type(reg, R.id.et_email_id, "x@example.com");
        type(reg, R.id.et_password, "newpass1");
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.error_invalid_mobile), String.valueOf(((TextInputLayout) reg.findViewById(R.id.til_mobile_number)).getError()));
    }

    @Test
    public void forgottenPasswordIsResetAfterOtp() throws Exception {
        // The account is made through the API so the test starts from a known password.
        register("9700000002", "forgot@example.com", "oldpass1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "forgot@example.com");
        click(login, R.id.tv_forgot_password);
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, next(login));
        enterOtp(otp, server.lastOtp("forgot@example.com"));
        Intent toChange = next(otp);
        // The whichScreen extra tells ChangePasswordActivity it is resetting a forgotten password,
        // and the test types no current password.
        assertEquals("ForgotPassword", toChange.getStringExtra("whichScreen"));
        ChangePasswordActivity change = open(ChangePasswordActivity.class, toChange);
        type(change, R.id.et_password_reset, "fresh123");
        type(change, R.id.et_confirm_password_reset, "fresh123");
        click(change, R.id.tv_reset_password);
        assertEquals("SuccessfullyChangesPassword", next(change).getStringExtra("whichScreen"));
        assertTrue(canLogin("forgot@example.com", "fresh123"));
    }

    @Test
    public void changePasswordChecksCurrentOneAndSaves() throws Exception {
        register("9700000003", "change@example.com", "oldpass1");
        assertTrue(canLogin("change@example.com", "oldpass1"));
        // Logs in once more over the API to read data.user_id from the JSON reply and store it, so
        // the screen runs for a signed-in user.
        PrefsHelper.putString(app, "user_id", new org.json.JSONObject(post("login", "{\"user_login\":\"change@example.com\",\"password\":\""
                + AppUtils2.md5Hex("oldpass1") + "\"}")).getJSONObject("data").getString("user_id"));
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent().putExtra("is_from_my_profile", true));
        type(change, R.id.et_current_password, "not-it");
        type(change, R.id.et_password_reset, "newpass2");
        type(change, R.id.et_confirm_password_reset, "newpass3");
        // Mismatched new and confirm fields are refused on screen first, before the wrong current
        // password is ever checked.
        click(change, R.id.tv_reset_password);
        assertEquals(change.getString(R.string.error_confirm_password_doesnot_match),
                String.valueOf(((TextInputLayout) change.findViewById(R.id.til_confirm_password_reset)).getError()));
        type(change, R.id.et_confirm_password_reset, "newpass2");
        click(change, R.id.tv_reset_password);
        // showedToast checks every toast shown, not only the latest one.
        waitFor(() -> ShadowToast.showedToast("The current password is incorrect"));
        type(change, R.id.et_current_password, "oldpass1");
        click(change, R.id.tv_reset_password);
        // A correct current password finishes the screen with RESULT_OK; waitFor polls isFinishing
        // through the method reference.
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(canLogin("change@example.com", "newpass2"));
    }

    @Test
    public void unverifiedUserUpdatesPhoneAfterLogin() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "meera@example.com");
        click(login, R.id.tv_login_via_password);
        type(login, R.id.et_password, "meera123");
        click(login, R.id.tv_login);
        Intent toUpdate = next(login);
        // An account whose phone is not verified goes to UpdatePhoneNoActivity instead of home
        // after a password login.
        assertEquals(UpdatePhoneNoActivity.class.getName(), toUpdate.getComponent().getClassName());
        UpdatePhoneNoActivity update = open(UpdatePhoneNoActivity.class, toUpdate);
        type(update, R.id.et_update_phone, "9700000004");
        click(update, R.id.tv_update_phone);
        Intent toOtp = next(update);
        // Phone updates pass 3 to the OTP screen, and phone_verify becomes "1" once the new
        // number's OTP is accepted.
        assertEquals(3, toOtp.getIntExtra("verify_otp_type", 0));
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, toOtp);
        enterOtp(otp, server.lastOtp("9700000004"));
        SuccessfullyVerifiedActivity done = open(SuccessfullyVerifiedActivity.class, next(otp));
        assertEquals(done.getString(R.string.phone_updated_successfully), ((TextView) done.findViewById(R.id.tv_message1)).getText().toString());
        assertEquals("1", pref("phone_verify"));
    }

    @Test
    public void phoneDialogOnOtpScreenSendsOtpToNewNumber() {
        PrefsHelper.putString(app, "user_id", "9001");
        PrefsHelper.putString(app, "phone", "9876543210");
        // Opened directly, with prefs of a signed-in user and the extras of the home screen's
        // verify-phone route, so no login is needed.
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, new Intent().putExtra("is_from_home_like_verify_phone", true).putExtra("verify_otp_type", 1));
        click(otp, R.id.tv_edit_phone);
        // The phone dialog reuses the et_pincode and tv_submit ids. A five-digit number is refused
        // with a toast, and the dialog stays open for the second try.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pincode)).setText("98765");
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("Enter correct phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_pincode)).setText("9700000006");
        dialog.findViewById(R.id.tv_submit).performClick();
        Intent toOtp = next(otp);
        assertEquals(3, toOtp.getIntExtra("verify_otp_type", 0));
        // The new number is carried as user_login, and the server holding an OTP for it shows that
        // one was requested.
        assertEquals("9700000006", toOtp.getStringExtra("user_login"));
        assertTrue(server.lastOtp("9700000006") != null);
    }

    @Test
    public void otpLoginOfUnverifiedUserAsksForPhone() throws Exception {
        // Creates and verifies an account through the e-mail link API, leaving it with an e-mail
        // but no phone.
        post("fblinkemail", "{\"email\":\"nophone@example.com\"}");
        post("fblinkemail/verifyotp", "{\"email\":\"nophone@example.com\",\"otp\":\"" + server.lastOtp("nophone@example.com") + "\"}");
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.et_mobile_number_or_emailid, "nophone@example.com");
        click(login, R.id.tv_login_via_otp);
        Intent toVerify = next(login);
        assertEquals(VerifyPhoneNoActivity.class.getName(), toVerify.getComponent().getClassName());
        VerifyPhoneNoActivity verify = open(VerifyPhoneNoActivity.class, toVerify);
        type(verify, R.id.et_update_phone, "9700000005");
        click(verify, R.id.tv_update_phone);
        VerifyOtpActivity otp = open(VerifyOtpActivity.class, next(verify));
        enterOtp(otp, server.lastOtp("9700000005"));
        // Only waits for the OTP screen to start its next activity; the test checks the saved
        // phone and the login flag, not the target.
        next(otp);
        assertEquals("9700000005", pref("phone"));
        assertTrue(PrefsHelper.getBoolean(otp, "login_status_new", false));
    }
}
