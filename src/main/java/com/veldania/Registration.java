/*
 * One activity serves two screens, chosen by the "whichScreen" extra: "ForgotPassword" or
 * "Registration". onCreate inflates the matching layout, wires that screen's listeners, then sets
 * up the toolbar and logo click. screenName is set in onCreate and read again in onStart, which
 * sends page, event, action, log, Google and session records for that screen. The other lifecycle
 * callbacks forward to PageTracker, EventLogger and SessionTracker in pairs: pause/resume and
 * start/stop.
 */
package com.veldania;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventLogger;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Registration extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView iconView;
    /**
     * Created in onCreate before either bind method runs, because both attach a cancel listener to
     * it.
     */
    ProgressDialog progressDialog;
    EventLogger analyticsTracker;

	/**
	 * onCreate and onStart both branch on this value by exact string match.
	 */
	String screenName = "";
	NavigationHelper navigationHelper = null;
	SessionHelper sessionHelper = null;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		screenName = mBundle.getString("whichScreen");

		System.out.println("SCREEN_NAME " + screenName);
        progressDialog = new ProgressDialog(Registration.this);

	    // Each branch inflates its layout before binding, since the bind methods find their views
	    // in that layout.
	    if (screenName.equals("ForgotPassword"))
	    {
		    setContentView(R.layout.forgot_p);
		    bindForgotPasswordScreen();
	    } else if (screenName.equals("Registration"))
	    {
		    setContentView(R.layout.registeration);
		    bindRegistrationScreen();
	    }

		// These lookups run after either layout is inflated, so both layouts must contain
		// R.id.toolbar and R.id.imgview_shopclueIcon.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title and the home and up affordances are all turned off; the logo view gets its own
        // click listener below.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        iconView = (ImageView) findViewById(R.id.imgview_shopclueIcon);
        iconView.setOnClickListener(new LogoClickListener(this));

        // Created last in onCreate; Android calls onStart, onResume, onPause and onStop only after
        // onCreate, so it is set before they use it.
        analyticsTracker = new EventLogger(this);
    }
    private void bindForgotPasswordScreen() {
        final EditText edttxt_email_id = (EditText) findViewById(R.id.email_id);

	    TextView forgotbtn = (TextView) findViewById(R.id.forgot_password);
	    // The email field itself is passed, not its text, so the listener sees whatever was typed
	    // when the button is clicked.
	    forgotbtn.setOnClickListener(new ForgotPasswordClickListener(this, edttxt_email_id));

        progressDialog.setOnCancelListener(new ForgotPasswordCancelListener(this));

    }

    private void bindRegistrationScreen() {

	    // "Registration Starts" and the log line are recorded each time the form is bound, which
	    // is every onCreate, including recreation.
	    Hashtable<String, Object> info_specs = new Hashtable<String, Object>();
	    info_specs.put("user.registration_starts", 1);
	    PageTracker.trackAction("Registration Starts", info_specs);
	    LogTracker.log("User registration form displayed");

        final EditText edttxt_first_name = (EditText) findViewById(R.id.first_name);
        final EditText edttxt_last_name = (EditText) findViewById(R.id.last_name);
        final EditText edttxt_email_id = (EditText) findViewById(R.id.email_id);
        final EditText edttxt_password = (EditText) findViewById(R.id.password);
        final EditText edttxt_confirmPass = (EditText) findViewById(R.id.confirmation);
        // Both password fields are masked.
        edttxt_password.setTransformationMethod(new PasswordTransformationMethod());
        edttxt_confirmPass.setTransformationMethod(new PasswordTransformationMethod());

	    TextView accountButton = (TextView) findViewById(R.id.account_create);
	    // All five fields are handed to the listener, which reads them when the button is clicked.
	    accountButton.setOnClickListener(new CreateAccountClickListener(this, edttxt_first_name,
			    edttxt_last_name, edttxt_email_id, edttxt_password, edttxt_confirmPass));

        progressDialog.setOnCancelListener(new RegistrationCancelListener(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // PageTracker and analyticsTracker are paired with the matching calls in onResume.
        PageTracker.onActivityPaused();

        analyticsTracker.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onActivityResumed();
        analyticsTracker.onResume(this);
    }

    /**
     * onStart runs each time the activity becomes visible, so the screen's page, event and action
     * records are sent again after every return from the background.
     */
    @Override
    public void onStart() {

	    super.onStart();
	    // Any exception from the tracking calls is printed and swallowed, so onStart still returns
	    // normally.
	    try {
		    this.analyticsTracker.onStart(this);
		    SessionTracker.start(this);

		    if (screenName.equals("ForgotPassword")) {
			    //Forgot Password screen
			    Hashtable<String, Object> info_specs = new Hashtable<String, Object>();

			    // One label fills the page name suffix and every category property.
			    info_specs.put("pageName.page", "Home:Forget Password");
			    info_specs.put("cat.metaLevProp", "Forget Password");
			    info_specs.put("cat.subLevProp", "Forget Password");
			    info_specs.put("cat.leafLevProp", "Forget Password");
			    info_specs.put("cat.pageType", "Forget Password");

			    PageTracker.trackPage("Home:Forget Password", info_specs);
			    // The event is sent with an empty label and a value of 0.
			    EventTracker.getInstance(this).trackEvent("Forget Password", "", 0f);
			    Map<String, Object> attr = new HashMap<String, Object>();
			    attr.put("action_type", "Forget Password");
			    ActionTracker.getInstance(this).track(attr);

			    LogTracker.log("Forgot password fragment onStart");

				GoogleTracker.trackScreen(this,"ForgotPassword");
			    SessionTracker.track("forgot password opened");
		    } else if (screenName.equals("Registration")) {
			    Hashtable<String, Object> info_specs = new Hashtable<String, Object>();

			    info_specs.put("pageName.page", "Home:User SignUp Page");
			    info_specs.put("cat.metaLevProp", "User SignUp Page");
			    info_specs.put("cat.subLevProp", "User SignUp Page");
			    info_specs.put("cat.leafLevProp", "User SignUp Page");
			    info_specs.put("cat.pageType", "User SignUp Page");

			    PageTracker.trackPage("Home:User SignUp Page", info_specs);
			    EventTracker.getInstance(this).trackEvent("User SignUp Page", "", 0f);
			    Map<String, Object> attr = new HashMap<String, Object>();
			    attr.put("action_type", "User SignUp Page");
			    ActionTracker.getInstance(this).track(attr);

			    LogTracker.log("User sign-up Registration fragment onStart");

			    GoogleTracker.trackScreen(this,"Registration");
			    SessionTracker.track("registration opened");
		    }
	    }
	    catch (NullPointerException e1)
	    {
		    e1.printStackTrace();
	    }
	    catch (Exception e2)
	    {
		    e2.printStackTrace();
	    }
    }

	/**
	 * SessionTracker and analyticsTracker are stopped here, mirroring their start calls in
	 * onStart.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		SessionTracker.stop(this);
		analyticsTracker.onStop(this);
	}
}
