/*
 * Runs the sign-in screen, offering username and password login plus Facebook and Google sign-in,
 * and records a successful login in shared preferences before finishing with RESULT_OK. onCreate
 * binds views, reads feature flags from the "veldania" preferences, restores or creates the active
 * Facebook session and builds the Google API client. onStart then attaches the Facebook callback,
 * logs analytics and connects Google, and onStop removes the callback and disconnects. Google
 * connection results drive a state value in signInProgress (0, 1, 2) that onConnected,
 * onConnectionFailed, resolveGoogleSignIn and onActivityResult share. A social login reported
 * through onSocialLoginSuccess ends in saveLoginDetails, which writes the session keys, flushes
 * analytics and closes the screen.
 */
package com.veldania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.AnalyticsSession;
import com.veldania.analytics.EventLogger;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.AppConfig;
import com.veldania.utils.FacebookSessionCallback;
import com.veldania.utils.LoginType;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SocialLoginListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VeldaniaLoginActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SocialLoginListener {

    private Toolbar toolbar;
    private TextView facebookButton;
    private TextView googleButton;
    /**
     * Set in onCreate so the static finishLoginScreen and the Facebook callback can reach the live
     * screen; it is null until the first onCreate runs.
     */
    static VeldaniaLoginActivity instance;
    /**
     * Feature flags read in onCreate from the configFbLogin and configGoogleLogin preferences,
     * defaulting to true; when both are false the whole social login block is hidden.
     */
    boolean fbEnabled;
    boolean googleEnabled;
    // Facebook Intializations
    private Session.StatusCallback sessionCallback = null;

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;

    // Google Intializations

    /* Bool indicates we are in the middle of handling a failed connection. */
    boolean googleSignInPending = false;

    /* Tracks which error occurred. */
    int errorCode;
    TextView errorMessageView;
    /* Google auth token, invalidated after a successful social login. */
    String authToken = "";

    String pendingEmail = "";

    /* Progress Dialog used during auth flow to let user know apps doing something. */
    ProgressDialog progressDialog = null;

    /* Client used to interact with Google APIs. */
    GoogleApiClient googleApiClient;

    /* Google sign-in state: 0 idle, 1 resolving connection errors, 2 resolution intent in progress. */
    int signInProgress;

    /* Stores the PendingIntent used to request permission from the user to resolve a
     * ConnectionResult.
     */
    private PendingIntent resolution;
    /* Veldania logo in the toolbar */
    private ImageView logoView;

    /**
     * Created at the end of onCreate and driven through start, resume, pause and stop from the
     * matching lifecycle callbacks, so it must exist before onStart runs.
     */
    EventLogger eventLogger;

    /**
     * Throws a NullPointerException if called before any instance has run onCreate, since instance
     * is only assigned there.
     */
    public static void finishLoginScreen() {
        instance.finish();
    }

    /**
     * Uses request code 201; onActivityResult finishes this screen with RESULT_OK when
     * registration reports success, so a new account also ends the login flow.
     */
    private void openRegistration(String registrationType) {
        Intent intent = new Intent(VeldaniaLoginActivity.this, Registration.class);
        intent.putExtra("whichScreen", registrationType);
        startActivityForResult(intent, 201);
    }

    /**
     * Only called from onCreate when login_status is false. Prefills the username from
     * remebered_userN, which saveLoginDetails writes for VELDANIA logins, and always starts with
     * an empty password.
     */
    private void setupLoginScreen() {

        EditText username = (EditText) findViewById(R.id.userName);
        EditText password = (EditText) findViewById(R.id.password);
        password.setTransformationMethod(new PasswordTransformationMethod());
        username.setText(AppConfig.preferences.getString("remebered_userN", ""));
        password.setText("");

        TextView registerButton = (TextView) findViewById(R.id.register_user);
        registerButton.setOnClickListener(new RegisterClickListener(this));

        TextView forgotPwdButton = (TextView) findViewById(R.id.forgot_password);
        forgotPwdButton.setOnClickListener(new ForgotPasswordClickListener(this));

        TextView login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(new LoginClickListener(this, username, password));

        CheckBox rememberMe = (CheckBox) findViewById(R.id.remember_me);
        rememberMe.setOnCheckedChangeListener(new RememberMeListener(this, password));
        // The Facebook button gets its label and listener only when the login form is set up;
        // facebookButton must already be bound, which onCreate does before calling this.
        bindFacebookButton();
    }

    /**
     * Three cases: a session whose last login failed is replaced by a fresh active one; a session
     * that is neither opened nor closed is opened for read with the email permission; otherwise
     * openActiveSession starts a new session with login UI allowed. Every route reports through
     * sessionCallback.
     */
    final void openFacebookSession() {
        Session session = Session.getActiveSession();
        if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
            session = new Session(this);
            Session.setActiveSession(session);
        }
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(sessionCallback));
        } else {
            Session.openActiveSession(this, true, sessionCallback);
        }
    }

    /**
     * Closing also clears the cached token, so the next sign-in starts from scratch; an already
     * closed session is left alone.
     */
    final void closeFacebookSession() {
        Session session = Session.getActiveSession();
        if (!session.isClosed())
            session.closeAndClearTokenInformation();
    }

    /* Builds the Google API client with the Plus API and login scope. */
    private GoogleApiClient buildGoogleApiClient() {
        // Registers this activity for both callback kinds, so each connect() ends in onConnected
        // or onConnectionFailed.
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    final void resolveGoogleSignIn() {
        // If we have a sign in error resolution, use it to sign in.
        if (resolution != null) {
            try {
                // State 2 keeps onConnectionFailed from overwriting resolution and errorCode while
                // the resolution activity is showing; its outcome returns through onActivityResult
                // under RC_SIGN_IN.
                signInProgress = 2;
                startIntentSenderForResult(resolution.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // Sending the resolution failed: retry the connection.
                signInProgress = 1;
                googleApiClient.connect();
            }
        } else {
            // With no stored resolution, the next step is handed to GoogleSignInRunnable on the UI
            // thread.
            runOnUiThread(new GoogleSignInRunnable(this));
        }
    }

    /**
     * Called after each failed connection so the Google button returns to its sign-in label and a
     * new attempt is allowed.
     */
    private void resetGoogleButton() {
        googleSignInPending = false;
        googleButton.setText(R.string.SigninwithGoogle);
    }

    /**
     * Only Facebook logins need an explicit sign-out here; other login types are ignored.
     */
    public void onFacebookSignOut(LoginType loginType) {
        if (loginType == LoginType.FACEBOOK)
            closeFacebookSession();
    }

    /**
     * @param password  is set when login is done via veldania credentials
     * @param loginType the login type, stored as the last login type
     */
    public void saveLoginDetails(String name, String email,
                                 String userID, String password,
                                 LoginType loginType, String... additionalInfo) {
        // With a blank password, as social logins pass, the first additionalInfo value is stored
        // as hash_key, so such callers must pass at least one extra value or the indexing throws.
        // All keys are applied together by the single commit below.
        AppConfig.editor = AppConfig.preferences.edit();
        AppConfig.editor.putString("user_name", name);
        AppConfig.editor.putString("user_id", email);
        AppConfig.editor.putString("userN", userID);
        // The password itself is never kept; one stored by an earlier version is dropped.
        if (!password.trim().equals(""))
            AppConfig.editor.remove("pwd");
        else
            AppConfig.editor.putString("hash_key", additionalInfo[0]);
        // login_status true is what makes onCreate skip setupLoginScreen on later launches.
        AppConfig.editor.putBoolean("login_status", true);
        AppConfig.editor.putString("last_login_type", loginType.toString());

        // Only credential logins update the remembered username used to prefill the form, and any
        // remembered password is deleted.
        if (loginType == LoginType.VELDANIA) {
            AppConfig.editor.putString("remebered_userN", userID);
            AppConfig.editor.remove("remebered_pwd");
        }

        AppConfig.editor.commit();

        try {
            // A failed analytics flush is logged and ignored so it cannot stop the login from
            // completing.
            AnalyticsSession.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // RESULT_OK tells the caller the user is now signed in; finish() only schedules
        // destruction, so the static flag below is still set.
        setResult(Activity.RESULT_OK);
        finish();

        HomeActivity.loginStateChanged = true;
    }

    public void onSocialLoginSuccess(JSONObject result, LoginType loginType) {
        try {
            // The Google token is invalidated before the result is saved. Any key missing from
            // result makes getString throw before saveLoginDetails runs, so nothing is saved and
            // the screen stays open.
            GoogleAuthUtil.invalidateToken(this, authToken);
            // Passes an empty password so saveLoginDetails stores hash_key, the first extra value.
            this.saveLoginDetails(result.getString("firstname") + " " + result.getString("lastname"), result.getString("user_id"), result.getString("email"), "", loginType, result.getString("hash_key"), result.getString("firstname"), result.getString("lastname"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindFacebookButton() {
        // Label and listener follow the active session: an open session offers sign-out, any other
        // state offers sign-in.
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
            facebookButton.setText("Sign out Facebook");
            facebookButton.setOnClickListener(new FacebookSignOutListener(this));
        } else {
            facebookButton.setText("Sign in with Facebook");
            facebookButton.setOnClickListener(new FacebookSignInListener(this));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Request code 200: on success LoginTask proceeds; otherwise the default Google account is
        // cleared and the client disconnected and reconnected while the progress dialog shows, and
        // a failure to clear is only logged.
        if (requestCode == 200) {
            if (responseCode == Activity.RESULT_OK) {
                new LoginTask(this).execute();
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.progress_layout);
                }
                try {
                    Plus.AccountApi.clearDefaultAccount(googleApiClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                googleApiClient.disconnect();
                googleApiClient.connect();
            }
        } else if (requestCode == RC_SIGN_IN) {
            if (responseCode == RESULT_OK) {
                // If the error resolution was successful we should continue
                // processing errors.
                signInProgress = 1;
            } else {
                // If the error resolution was not successful or the user canceled,
                // we should stop processing errors.
                signInProgress = 0;
            }
            // Skipping connect while the client is already connecting avoids a second overlapping
            // attempt; the outcome arrives in onConnected or onConnectionFailed.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        } else if (requestCode == 201) {
            // Registration that returns anything other than RESULT_OK leaves this screen open.
            if (responseCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            // Handles the response from the facebook dialog
            Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
            super.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the Google client is connecting. Only the Google button
        // registers this activity as its listener, so only that id is handled.
        if (!googleApiClient.isConnecting()) {
            switch (view.getId()) {
                case R.id.login_via_google:
                    GoogleLoginTask gLoginTask = new GoogleLoginTask(this);
                    gLoginTask.execute();
                    break;
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LogUtils.logDebugTag("android-plus-quickstart", "onConnected");
        // RC_SIGN_IN is 0, so this tests for the idle state: any non-zero state (1 or 2) runs
        // LoginTask, while state 0 takes the branch below. Either way the state is reset to 0
        // afterwards.
        if (signInProgress != RC_SIGN_IN) {
            LoginTask loginTask = new LoginTask(this);
            loginTask.execute();
        } else {
            // Not signing in: clear the default account and reconnect.
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
            googleApiClient.connect();
        }
        signInProgress = 0;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtils.logDebugTag("android-plus-quickstart", "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        try {
            // Errors while dismissing the dialog are swallowed so the connection result is still
            // processed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e1) {
        }
        // Only handle the error when no resolution intent is in progress.
        if (signInProgress != 2) {
            // Save the result; resolve it right away while resolving errors.
            resolution = result.getResolution();
            // errorCode is read later by onCreateDialog to build the Play Services error dialog.
            errorCode = result.getErrorCode();
            if (signInProgress == 1) {
                resolveGoogleSignIn();
            }
        }
        resetGoogleButton();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away, whatever suspension cause i reports.
        googleApiClient.connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // bind facebook button view to handle operations
        facebookButton = (TextView) findViewById(R.id.login_via_fb);

        // Assigned before sessionCallback is built, since the callback receives this instance.
        instance = this;

        sessionCallback = new FacebookSessionCallback(instance,
                instance);

        googleButton = (TextView) findViewById(R.id.login_via_google);

        // Preferences must be assigned before the flags below and setupLoginScreen read them.
        AppConfig.preferences = getSharedPreferences("veldania", 0);
        fbEnabled = AppConfig.preferences.getBoolean("configFbLogin", true);
        googleEnabled = AppConfig.preferences.getBoolean("configGoogleLogin", true);

        if (!fbEnabled) {
            facebookButton.setVisibility(View.GONE);
        }

        if (!googleEnabled) {
            googleButton.setVisibility(View.GONE);
        }

        try {
            // The container lookup is guarded because findViewById returns null if the layout
            // lacks that id; the error is only logged.
            if (fbEnabled == false && googleEnabled == false) {
                findViewById(R.id.social_login_lay).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        errorMessageView = (TextView) findViewById(R.id.tvErrorMessage);
        progressDialog = new ProgressDialog(instance);

        Session session = Session.getActiveSession();

        // Only when no Facebook session is active: restore one from the saved bundle if present,
        // else create a new one, then make it active. A session holding a cached token is opened
        // for read at once with public_profile and email.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, sessionCallback, savedInstanceState);
            }

            if (session == null) {
                session = new Session(this);
            }

            Session.setActiveSession(session);

            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("public_profile", "email")).setCallback(sessionCallback));
            }
        }

        // The toolbar serves as the action bar with no title, home or up control; only the logo
        // gets a click listener.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        logoView = (ImageView) findViewById(R.id.imgview_shopclueIcon);
        logoView.setOnClickListener(new LogoClickListener(this));

        AppConfig.preferences = getSharedPreferences("veldania", 0);
        // Login controls are wired only when no login is recorded; setup exceptions are logged so
        // the screen still opens.
        if (!AppConfig.preferences.getBoolean("login_status", false)) {
            try {
                setupLoginScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Restoring signInProgress keeps a resolution started before recreation in its state; with
        // no saved value it falls back to RC_SIGN_IN, which is 0, the idle state.
        if (savedInstanceState != null) {
            signInProgress =
                    savedInstanceState.getInt("sign_in_progress", RC_SIGN_IN);
        }
        // Built here but connected only in onStart.
        googleApiClient = buildGoogleApiClient();
        googleButton.setOnClickListener(this);

        eventLogger = new EventLogger(this);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 reports the Play Services error saved by onConnectionFailed. A recoverable error
        // gets the Play Services dialog with request code RC_SIGN_IN, so its outcome returns
        // through onActivityResult; other errors get a plain dialog.
        switch (id) {
            case 0:
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    return GooglePlayServicesUtil.getErrorDialog(
                            errorCode,
                            this,
                            RC_SIGN_IN, new DialogCancelListener(this));
                }
                return new AlertDialog.Builder(this)
                        .setMessage("play_services_error")
                        .setPositiveButton("close", new CloseDialogListener(this))
                        .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.pause();
        eventLogger.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.resume();
        eventLogger.resume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the Google sign-in state after recreation.
        outState.putInt("sign_in_progress", signInProgress);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            eventLogger.start(this);
            // Added here and removed in onStop, so Facebook session changes reach sessionCallback
            // only while the screen is started.
            Session.getActiveSession().addCallback(sessionCallback);

            String pageName = "Home:User Login Page";
            String cat = "User Login Page";
            // track page
            Hashtable<String, Object> ctxData = new Hashtable<String, Object>();
            // Page name and every category level carry the same login-page values.
            ctxData.put("pageName.page", pageName);
            ctxData.put("cat.metaLevProp", cat);
            ctxData.put("cat.subLevProp", cat);
            ctxData.put("cat.leafLevProp", cat);
            ctxData.put("cat.pageType", cat);
            PageTracker.trackPage(pageName, ctxData);
            EventTracker.getInstance(instance)
                    .trackEvent("User Login Page", "", 0.0F);
            // action tracker;
            Map<String, Object> actionData = new HashMap<String, Object>();
            actionData.put("action_type", "User Login Page");
            ActionTracker.getInstance(instance).track(actionData);
            LogTracker.log("Login activity onStart");
            GoogleTracker.track(instance, "LoginScreen");

            // track sessions
            SessionTracker.start(instance);
            SessionTracker.log("login screen opened");
            // Connecting is the last step in the try block, so an exception from any tracker call
            // above skips it and Google stays disconnected until the next onStart.
            googleApiClient.connect();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        eventLogger.stop(this);
        // Pairs with the addCallback in onStart.
        Session.getActiveSession().removeCallback(sessionCallback);
        SessionTracker.stop(instance);
        // Only a connected client is disconnected; the next onStart connects it again.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

}
