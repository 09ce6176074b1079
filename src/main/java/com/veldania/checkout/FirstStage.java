/*
 * Runs the first checkout step: sign-in, or the address form when a login is already stored.
 * onCreateView inflates the login layout or the second-stage layout based on the stored
 * "login_status". onActivityCreated fetches addresses when online and not logged in. onResume
 * calls refreshLoginForm, which either logs in automatically with the stored credentials or wires
 * up the login form. onStart and onStop report the page and open and close the analytics session.
 */
package com.veldania.checkout;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.ProductBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragments.ForgotPassword;
import com.veldania.fragments.Shoppingcart;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStage extends Fragment {
    static boolean loginEnabled = false;
    ArrayList<ProductBean> productBeans = null;
    String userNameText = "";
    String passwordText = "";
    String emailText = "";
    Object[] extraArgs = null;
    boolean rememberLogin = false;
    String addressText = "";
    String stateText = "";
    JSONObject addressJson = null;
    /**
     * Read here to skip auto-login and the address fetch; this class never sets it.
     */
    boolean loggedIn = false;
    private boolean attachedFlag = false;
    /**
     * Created once with the fragment and reused on every refreshLoginForm call.
     */
    View.OnClickListener continueClickListener = new ContinueClickListener2(this);

    /**
     * Opens ForgotPassword through the parent controller with tab tag "cart"; the parent must be a
     * BaseControllerFragment.
     */
    final void openForgotPassword() {
        Bundle extras = new Bundle();
        Fragment newFragment = new ForgotPassword();
        extras.putString("currentTabTag", "cart");
        newFragment.setArguments(extras);
        ((BaseControllerFragment) getParentFragment()).showFragment(newFragment, true);
    }

    public void refreshLoginForm() {
        // Logs in automatically when a stored login exists and this instance is not yet logged in,
        // using the saved "userN" and "pwd" values. Offline, it only shows a toast.
        if(AppConfig.prefs.getBoolean("login_status",false) && !loggedIn){
            rememberLogin = false;
            if(AppUtils2.isNetworkAvailable(getActivity())){
                new LoginTask(this,AppConfig.prefs.getString("userN", ""),
                        AppConfig.prefs.getString("pwd", "")).execute();
            }else{
                Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_LONG).show();
            }
        }else {
            updateSocialLoginLabel();
            final EditText passwordView = ((EditText) getView().findViewById(R.id.password));
            final EditText userNameView = ((EditText) getView().findViewById(R.id.nameColumn));
            final CheckBox showPwordBox = (CheckBox) getView().findViewById(R.id.show_pword);
            showPwordBox.setOnCheckedChangeListener(new PasswordToggleListener(this, passwordView));
            final TextView continueButton = (TextView) getView().findViewById(R.id.continueButton);
            continueButton.setTag(1);
            continueButton.setOnClickListener(continueClickListener);
            String localAddress = com.veldania.utils.CommonUtils.readFileContent(getActivity(), "localAddress.txt");
            // "nofile" is the value treated as a missing file. A malformed file is logged and the
            // email field stays empty.
            if (!localAddress.equalsIgnoreCase("nofile")) {
                try {
                    JSONObject addressFileJson = new JSONObject(localAddress);
                    if(addressFileJson!=null) {
                        if(addressFileJson.has("email")) {
                            userNameView.setText(addressFileJson.getString("email"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.options);
            // The listener is removed before the first option is checked in code, so
            // LoginOptionListener does not fire for that selection, then reattached.
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup.getChildAt(0).setSelected(true);
            radioGroup.check(radioGroup.getChildAt(0).getId());
            radioGroup.setOnCheckedChangeListener(new LoginOptionListener(this,
                    passwordView, showPwordBox));
            final TextView forgotPassword = (TextView) getView().findViewById(R.id.forgot_password);
            forgotPassword.setOnClickListener(new ForgotPasswordListener(this));
        }
    }

    /**
     * While the error view is already visible, later calls leave the first message in place.
     */
    public void showError(String errorText) {
        TextView errorView = ((TextView) (getView().findViewById(R.id.tvErrorMessage)));
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setText("");
            errorView.setText(Html.fromHtml("<b>Error:</b> " + errorText));
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both flags default to true. When both are off, the social option is hidden; otherwise the
     * label names the enabled providers.
     */
    void updateSocialLoginLabel () {
        try {
            boolean fbLogin = AppConfig.prefs.getBoolean("configFbLogin", true);
            boolean googleLogin = AppConfig.prefs.getBoolean("configGoogleLogin", true);
            RadioButton socialMediaLogin = ((RadioButton) getView().findViewById(R.id.socialMediaLogin));
            if (!fbLogin && !googleLogin) {
                socialMediaLogin.setVisibility(View.GONE);
            } else {
                String updatedLabel = "";
                if (fbLogin && googleLogin) {
                    updatedLabel = "Login with Facebook or Google+";
                } else if (fbLogin) {
                    updatedLabel = "Login with Facebook";
                } else if (googleLogin) {
                    updatedLabel = "Login with Google+";
                }
                socialMediaLogin.setText(updatedLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved product list from a restored state replaces the one read from arguments in
        // onCreate.
        if (savedInstanceState != null) {
            productBeans = savedInstanceState
                    .getParcelableArrayList("productBeanlist");
        }
        if(AppUtils2.isNetworkAvailable(getActivity())) {
            if (!loggedIn)
                new FetchAddressTask(this).execute();
        }
        else {
            Toast.makeText(getActivity(),"Please check your internet connection",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedFlag = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (CommonUtils.isBundleValid(extras)) {
            productBeans = extras.getParcelableArrayList("productBeanlist");
        }
        try {
            // Reports the checkout start with no context data; failures are logged and do not
            // block creation.
            PageTracker.trackPage("Checkout started", (Hashtable<String, Object>) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View rootView = null;
        // The layout and stage number both follow the stored login flag: stage 1 with the login
        // layout, or stage 2 with the second-stage layout.
        if(!AppConfig.prefs.getBoolean("login_status",false)) {
            rootView = inflater.inflate(R.layout.first_stage, container, false);
            CommonUtils.setupStageView(1, rootView, getActivity(), null);
        }else{
            rootView = inflater.inflate(R.layout.new_second_stage, container, false);
            CommonUtils.setupStageView(2, rootView, getActivity(), null);
        }

        return rootView;
    }


    // override the onDestroyView method
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Set true again so the next onStart, e.g. after returning from the back stack, reports as
        // if freshly attached.
        attachedFlag = true;
    }

     @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from building the form is logged so that resuming still completes.
            refreshLoginForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Product id and name come from Shoppingcart's static fields. The session started here is
     * ended in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("co.step1", 1);
        contextData.put("pageName.page", "Home:CheckoutStep 1");
        contextData.put("cat.metaLevProp", "Checkout Step 1");
        contextData.put("cat.subLevProp", "Checkout Step 1");
        contextData.put("cat.leafLevProp", "Checkout Step 1");
        contextData.put("cat.pageType", "Checkout Step 1");
        contextData.put(AppConfig.productIdKey, Shoppingcart.productId);
        contextData.put("cat.productName", Shoppingcart.productName);

        PageTracker.trackPage("Home:CheckoutStep 1", contextData, attachedFlag);
        attachedFlag = false;

        EventTracker.getInstance(getActivity()).trackEvent("Checkout Step 1", "", 0);

        Map<String,Object> contextDataMap = new HashMap<String, Object>();
        contextDataMap.put("action_type", "Checkout Step 1");
        ActionTracker.getInstance(getActivity()).trackAction(contextDataMap);

        SessionTracker.startSession(getActivity());
        LogTracker.log("Checkout First Stage fragment onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Errors while ending the session are ignored.
        try {
            SessionTracker.endSession(getActivity());
        } catch (NullPointerException e) {

        } catch (Exception e) {

        }
    }

}
