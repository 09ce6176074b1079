/*
 * Shows a form for adding a new delivery address or editing an existing one, and returns the
 * result to the screen that opened it. Launch extras choose the flow (guest, checkout, return,
 * edit-order or c2b), and an optional existing address fills in the fields. When the pincode
 * reaches six characters, the form looks up the city and state; in checkout or guest flows outside
 * c2b it also runs a cart check, and a cart with no flagged item blocks saving. Saving first
 * validates the form. In edit-order mode it then checks shipment serviceability and updates that
 * order's address. Otherwise it posts a JSON body, going through the cart check first in checkout
 * or guest flows. The service's reply is turned into an Address by buildAddressAndFinish, which
 * sets the activity result.
 */
package com.veldania.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.myaccount.ProfileDetailActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.CartItemListener;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AddressTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.AddressNetworkService;
import com.veldania.utils.network.CartApi2;
import com.veldania.view.FieldErrorWatcher;
import com.veldania.view.LoadingDialog;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Its fields hold the form's views and the flow flags read at creation; listeners and network
 * callbacks all read and write them on the same activity instance.
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private View stateErrorView;
    private TextView nameError, contactError, city_error, pincode_error, address_1_error, address_2_error;
    private EditText nameInput, address1Input, address2Input, cityInput, pincodeInput, contactInput, addressTypeInput;
    private Spinner stateSpinner;
    private RadioButton home, office, other;
    /**
     * This is the id of the address being edited, copied in initViews; for a new address it stays
     * the empty string. It is sent as profile_id and used as the address id in collectAddress.
     */
    private String profileId = "";
    private String orderId;
    /**
     * pincodeServiceable starts true, so saving works until a cart check finds no flagged item and
     * sets it false. A later successful check sets it true again, and onClick reads it before
     * submitting.
     */
    private boolean pincodeServiceable = true, fromEditOrder, isEditing, fromCheckout, fromC2b, fromReturn, isGuest;
    /**
     * The payment mode is 1 by default and 4 when the launch intent asks for instant payment; it
     * is only passed through to the cart fetch in syncCartAndAddress.
     */
    private int paymentMode;
    /**
     * Cleared before each address request and rebuilt from the current field values in
     * buildAddressAndFinish once the service replies.
     */
    private Address pendingAddress;

    /**
     * Set only for guests: the email comes from the launch intent, and the password is generated
     * once per onCreate and sent twice in the request body.
     */
    private String guestEmail, guestPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_add_address);
        // Each flow flag defaults to false when its extra is absent, so a plain launch counts as a
        // logged-in profile add.
        isGuest = getIntent().getBooleanExtra("extra_is_guest_login", false);
        fromCheckout = getIntent().getBooleanExtra("extra_is_from_checkout", false);
        fromReturn = getIntent().getBooleanExtra("extra_is_from_return", false);
        fromEditOrder = getIntent().getBooleanExtra("extra_is_from_edit_order", false);
        fromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
        boolean instantPayment = getIntent().getBooleanExtra("is_instant_payment", false);
        paymentMode = 1;
        if (instantPayment) {
            paymentMode = 4;
        }
        if (fromEditOrder) {
            orderId = getIntent().getStringExtra("orderId");
        }
        String title = "Add New Address";
        setupCloseToolbar(title);
        if (isGuest) {
            guestEmail = getIntent().getStringExtra("extra_email");
            // Guests get a fresh random password on every creation, including after recreation,
            // since it is not saved in the instance state.
            guestPassword = generateGuestPassword();
        }
        // submitForm reads these two keys back into the request, so clearing them here keeps
        // coordinates from an earlier visit out of it.
        PrefsHelper.putString(AddAddressActivity.this, "user_address_latitude", "");
        PrefsHelper.putString(AddAddressActivity.this, "user_address_longitude", "");
        initViews();
    }


    /**
     * Builds a 16-character string in which each character is drawn uniformly from 62 letters and
     * digits with SecureRandom.
     */
    private static String generateGuestPassword() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * The cart bean is null on the direct save path and holds the checked cart on the checkout or
     * guest path. The service owns the loading dialog from here on.
     */
    private void sendAddressRequest(String nextJsonString, CartBean nextCartBean, LoadingDialog loadingDialog) {
        pendingAddress = null;
        new AddressNetworkService().addAddress(
                AddAddressActivity.this,
                nextJsonString,
                nameInput.getText().toString(),
                guestEmail,
                isGuest,
                loadingDialog,
                (add, statuscode) -> onAddressSent(nextCartBean, add, statuscode)
        );
    }

    /**
     * Sends the pincode field's current text; the reply is handled by onPincodeDetailsFetched,
     * which fills in the city and the state.
     */
    private void fetchCityStateByPincode() {
        new AddressNetworkService().fetchCityByPincode(AddAddressActivity.this, pincodeInput.getText().toString(), (data, statuscode) -> onPincodeDetailsFetched(data, statuscode));
    }

    /**
     * The reply goes to onServiceabilityChecked, which decides whether the order's address gets
     * updated.
     */
    private void checkPincodeServiceable(String orderId, String postalCode) {
        new AddressNetworkService().checkShipment(AddAddressActivity.this, orderId, postalCode, (check, statuscode) -> onServiceabilityChecked(check, statuscode));
    }

    /**
     * Binds the views, attaches the watchers and listeners, and prefills the form from an address
     * passed in the intent. Listeners for clicks are attached only after prefilling.
     */
    private void initViews() {
        nameInput = findViewById(R.id.et_first_name);
        address1Input = findViewById(R.id.et_address1);
        address2Input = findViewById(R.id.et_address2);
        contactInput = findViewById(R.id.et_contact);
        addressTypeInput = findViewById(R.id.et_address_type);
        stateErrorView = findViewById(R.id.tv_state_error);
        cityInput = findViewById(R.id.et_city);
        pincodeInput = findViewById(R.id.et_pincode);
        address_1_error = findViewById(R.id.tv_address1_error);
        address_2_error = findViewById(R.id.tv_address2_error);
        city_error = findViewById(R.id.tv_city_error);
        nameError = findViewById(R.id.tv_name_error);
        contactError = findViewById(R.id.tv_contact_error);
        pincode_error = findViewById(R.id.tv_pincode_error);
        home = findViewById(R.id.rb_home);
        home.setChecked(true);
        office = findViewById(R.id.rb_office);
        other = findViewById(R.id.rb_other);
        // Clears the pincode error on every edit. Each time an edit leaves exactly six characters,
        // a city/state lookup fires, so deleting and retyping the last digit sends a new request.
        pincodeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                pincode_error.setText("");
                pincode_error.setVisibility(View.GONE);
                if (s.length() == 6) {
                    fetchCityStateByPincode();
                    // In checkout or guest flows outside c2b, this runs a cart check with no JSON,
                    // so the check only updates pincodeServiceable and saves nothing.
                    if (!fromC2b) {
                        if (fromCheckout || isGuest)
                            syncCartAndAddress("", pincodeInput.getText().toString(), null);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pincode_error.setText("");
                pincode_error.setVisibility(View.GONE);
            }
        });
        // The other fields clear their own error views through FieldErrorWatcher as the user
        // types.
        contactInput.addTextChangedListener(new FieldErrorWatcher(contactError));
        nameInput.addTextChangedListener(new FieldErrorWatcher(nameError));
        address1Input.addTextChangedListener(new FieldErrorWatcher(address_1_error));
        address2Input.addTextChangedListener(new FieldErrorWatcher(address_2_error));
        cityInput.addTextChangedListener(new FieldErrorWatcher(city_error));
        stateSpinner = findViewById(R.id.spinner_state);
        // Spinner positions line up with AppConfig.stateCodes: position i is saved as
        // stateCodes.get(i), and position 0 counts as no state chosen.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                AddAddressActivity.this, android.R.layout.simple_spinner_item, AppConfig.stateNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(dataAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Restyles the selected row's text view. Any exception thrown while fetching or
                // restyling it is caught, so the selection itself still stands.
                try {
                    if (position != 0) {
                        stateErrorView.setVisibility(View.GONE);
                        ((TextView) parent.getChildAt(position)).setTextColor(getResources().getColor(R.color.black_primary));
                    } else {
                        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.hint_color));
                    }
                    ((TextView) parent.getChildAt(position)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A passed-in address switches the screen into edit mode and prefills every field from it.
        Address address = (Address) getIntent().getParcelableExtra("extra_address");
        if (null != address) {
            isEditing = true;
            String title = "Edit Address";
            AppUtils2.setTitleSpan(getSupportActionBar(), title);
            profileId = address.id;
            // The two name parts are joined with one space into a single name field;
            // collectAddress splits them again on spaces.
            if (AppUtils2.isNotEmpty(address.lastName))
                nameInput.setText(address.firstName.concat(" ").concat(address.lastName));
            else
                nameInput.setText(address.firstName);
            nameInput.setSelection(nameInput.getText().length());
            address1Input.setText(address.address1);
            address1Input.setSelection(address1Input.getText().length());
            address2Input.setText(address.address2);
            address2Input.setSelection(address2Input.getText().length());
            cityInput.setText(address.city);
            cityInput.setSelection(cityInput.getText().length());
            // These pattern checks only set error text while prefilling and do not block anything;
            // validateForm runs the checks again on save.
            String pattern = "[a-zA-Z ]+";
            if (AppUtils2.isNotEmpty(address.firstName) && !Pattern.matches(pattern, address.firstName)) {
                nameError.setText(getString(R.string.only_alphabet_is_allowed_in_name));
            }
            pattern = "[a-zA-Z0-9, .:/#-]+";
            if (AppUtils2.isNotEmpty(address.address1) && !Pattern.matches(pattern, address.address1)) {
                address_1_error.setText(getString(R.string.non_english_address_error));
            }
            pattern = "[a-zA-Z0-9, .:/#-]+";
            if (AppUtils2.isNotEmpty(address.address2) && !Pattern.matches(pattern, address.address2)) {
                address_2_error.setText(getString(R.string.non_english_address_error));
            }
            // Setting the pincode fires the pincode watcher, so a six-character stored zipcode
            // starts a city/state lookup, plus a cart check in checkout or guest flows. Its reply
            // can overwrite the city and state set here.
            pincodeInput.setText(address.zipcode);
            contactInput.setText(address.phone);
            contactInput.setSelection(contactInput.getText().length());
            if (AppUtils2.isNotEmpty(address.otherAddressType)) {
                addressTypeInput.setText(address.otherAddressType);
                addressTypeInput.setSelection(addressTypeInput.getText().length());
            }
            // Maps the stored state code back to a spinner position. A code absent from stateCodes
            // gives -1 from indexOf and falls back to position 0, which validateForm rejects.
            int stateIndex = AppConfig.stateCodes.indexOf(address.state);
            stateSpinner.setSelection(stateIndex < 0 ? 0 : stateIndex);
            // Each branch sets all three buttons so that only one stays checked. A type that
            // matches none of them leaves home checked from earlier in this method.
            if (null != address.addressType) {
                if (address.addressType.equalsIgnoreCase("home")) {
                    home.setChecked(true);
                    office.setChecked(false);
                    other.setChecked(false);
                } else if (address.addressType.equalsIgnoreCase("office")) {
                    home.setChecked(false);
                    office.setChecked(true);
                    other.setChecked(false);
                } else if (address.addressType.equalsIgnoreCase("other")) {
                    home.setChecked(false);
                    office.setChecked(false);
                    other.setChecked(true);
                    addressTypeInput.setVisibility(View.VISIBLE);
                }
            }
        }
        home.setOnClickListener(this);
        office.setOnClickListener(this);
        other.setOnClickListener(this);
        TextView saveBtn = findViewById(R.id.tv_save);
        saveBtn.setOnClickListener(this);
        // c2b flows label the button "add"; every other flow uses "save and continue".
        if (fromC2b)
            saveBtn.setText(getString(R.string.add));
        else
            saveBtn.setText(getResources().getString(R.string.save_and_continue));
        if (isEditing || fromEditOrder)
            AppUtils2.showKeyboard(AddAddressActivity.this, pincodeInput);
    }

    /**
     * The string returned by the service becomes the new address's id in buildAddressAndFinish.
     */
    private void onAddressSent(CartBean nextCartBean, String add, int statuscode) {
        buildAddressAndFinish(add, nextCartBean);

    }

    /**
     * Builds the Address from the form and picks how to finish. Checkout, return and c2b flows
     * return it, plus any checked cart, with RESULT_OK. The default flow returns only the edit
     * flag and sets ProfileDetailActivity's refresh flag before finishing.
     */
    private void buildAddressAndFinish(String data, CartBean nextCartBean) {
        pendingAddress = new Address();
        pendingAddress.id = data;
        pendingAddress.firstName = nameInput.getText().toString();
        pendingAddress.address1 = address1Input.getText().toString();
        pendingAddress.address2 = address2Input.getText().toString();
        pendingAddress.otherAddressType = addressTypeInput.getText().toString();
        if (home.isChecked())
            pendingAddress.addressType = "Home";
        else if (office.isChecked())
            pendingAddress.addressType = "Office";
        else
            pendingAddress.addressType = "Other";
        pendingAddress.zipcode = pincodeInput.getText().toString();
        // The state is the code at the spinner's position; validateForm has already ruled out
        // position 0.
        pendingAddress.state = AppConfig.stateCodes.get(stateSpinner.getSelectedItemPosition());
        pendingAddress.city = cityInput.getText().toString();
        pendingAddress.phone = contactInput.getText().toString();
        // The analytics call depends on the is_edit_address launch extra, not on isEditing, so it
        // runs unless the caller set that extra.
        boolean isEdit = getIntent().getBooleanExtra("is_edit_address", false);
        if (isEdit == false) {
            AddressTracker addressTracker = new AddressTracker();
            addressTracker.sendAddressToMoEngage(this, nameInput.getText().toString(), pincodeInput.getText().toString(), address1Input.getText().toString(), address2Input.getText().toString());
        }
        if (fromCheckout || fromReturn || fromC2b) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("is_edit_address", isEdit);
            if (pendingAddress != null) {
                broadcastIntent.putExtra("extra_address", pendingAddress);
            }
            if (nextCartBean != null) {
                broadcastIntent.putExtra("extra_cart", nextCartBean);
            }
            setResult(Activity.RESULT_OK, broadcastIntent);
            finish();
        } else if (fromEditOrder) {

        } else {
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("is_edit_address", isEdit);
            setResult(Activity.RESULT_OK, broadcastIntent);
            ProfileDetailActivity.refreshRequested = true;
            finish();
        }

    }

    /**
     * On status 0, data[0] is taken as the city and data[1] as a state code. An unknown code, or a
     * failed lookup, resets the spinner to position 0, so the user must pick a state before
     * validateForm passes.
     */
    private void onPincodeDetailsFetched(String[] data, int statuscode) {
        if (statuscode == 0) {
            cityInput.setText(data[0]);

            if (AppConfig.stateCodes.contains(data[1]))
                stateSpinner.setSelection(AppConfig.stateCodes.indexOf(data[1]));
            else
                stateSpinner.setSelection(0);
        } else {
            cityInput.setText("");
            stateSpinner.setSelection(0);
        }

    }

    /**
     * Only a reply with status 0 that is not "success" blocks saving and shows the not-serviceable
     * error. A non-zero status still goes on to save.
     */
    private void onServiceabilityChecked(String check, int statuscode) {
        if (statuscode == 0) {
            if ("success".equalsIgnoreCase(check)) {
                saveAddressToServer();
            } else {
                pincode_error.setText(getString(R.string.pincode_not_sericeable));
                pincode_error.setVisibility(View.VISIBLE);
            }
        } else {
            saveAddressToServer();
        }
    }

    /**
     * Sends the form as an Address built by collectAddress, with the order id read at creation.
     */
    private void saveAddressToServer() {
        new AddressNetworkService().updateOrderAddress(this, collectAddress(), orderId);

    }


    /**
     * Runs on save once pincodeServiceable holds. Edit-order flows go through the serviceability
     * check; all others build the JSON body and send it if the network is up.
     */
    private void submitForm() {
        if (!validateForm()) {
            return;
        }
        if (fromEditOrder) {
            checkPincodeServiceable(orderId, pincodeInput.getText().toString());
        } else {
            // user_id is added only when the stored value is not empty, so guests and signed-out
            // users send the request without it.
            String userId = PrefsHelper.getString(this, "user_id", null);
            JSONObject jsonObjct = new JSONObject();
            String addressName = nameInput.getText().toString().trim();
            try {
                if (AppUtils2.isNotEmpty(userId))
                    jsonObjct.put("user_id", userId);
                jsonObjct.put("platform", "A");
                jsonObjct.put("b_firstname", nameInput.getText().toString());
                jsonObjct.put("b_address", address1Input.getText().toString());
                jsonObjct.put("b_address_2", address2Input.getText().toString());
                jsonObjct.put("b_city", cityInput.getText().toString());
                jsonObjct.put("b_state", AppConfig.stateCodes.get(stateSpinner.getSelectedItemPosition()));
                jsonObjct.put("b_zipcode", pincodeInput.getText().toString());
                jsonObjct.put("b_phone", contactInput.getText().toString());
                jsonObjct.put("address_name", addressName);
                jsonObjct.put("key", "YOUR_API_KEY");
                jsonObjct.put("latitude", PrefsHelper.getString(AddAddressActivity.this, "user_address_latitude", ""));
                jsonObjct.put("longitude", PrefsHelper.getString(AddAddressActivity.this, "user_address_longitude", ""));
                // The type defaults to "Other" and becomes "Home" or "Office" only when that
                // button is checked, the same mapping used by collectAddress and
                // buildAddressAndFinish.
                String addressType = "Other";
                if (home.isChecked())
                    addressType = "Home";
                else if (office.isChecked())
                    addressType = "Office";
                jsonObjct.put("address_type", addressType);
                // The free-text type is sent only when "other" is checked, even if the field still
                // holds text from an earlier choice.
                if (other.isChecked())
                    jsonObjct.put("address_other_type", addressTypeInput.getText().toString());

                if (null != profileId)
                    jsonObjct.put("profile_id", profileId);
                // Guest requests carry the email and the generated password, repeated as both
                // password fields.
                if (isGuest) {
                    jsonObjct.put("email", guestEmail);
                    jsonObjct.put("password1", guestPassword);
                    jsonObjct.put("password2", guestPassword);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppUtils2.isNetworkAvailable(AddAddressActivity.this)) {
                AddressTracker addressTracker = new AddressTracker();
                addressTracker.trackManualLocation(this);
                AppUtils2.hideKeyboard(AddAddressActivity.this);
                // Checkout and guest saves go through the cart check first, and the address is
                // posted only if that check finds a flagged item; other saves post straight away.
                if (fromCheckout || isGuest)
                    syncCartAndAddress("", pincodeInput.getText().toString(), jsonObjct.toString());
                else {
                    // On this path the dialog can be dismissed with back, but not by tapping
                    // outside it.
                    LoadingDialog loadingDialog = LoadingDialog.show(AddAddressActivity.this, "", "");
                    if (null != loadingDialog) {
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    sendAddressRequest(jsonObjct.toString(), null, loadingDialog);
                }
            } else {
                Toast.makeText(AddAddressActivity.this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Passes the caller's is_finish extra back with RESULT_CANCELED, defaulting to false, so the
     * caller can tell how it opened this screen.
     */
    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("is_finish", getIntent().getBooleanExtra("is_finish", false));
        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    public void onBackPressed() {
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Splits the trimmed name on spaces into the first word and the rest. For example, "Ann Marie
     * Lee" gives firstName "Ann" and lastName "MarieLee", because the remaining words are appended
     * with no separator.
     */
    private Address collectAddress() {
        Address address = new Address();
        address.phone = contactInput.getText().toString();
        String textName = nameInput.getText().toString().trim();
        if (AppUtils2.isNotEmpty(textName)) {
            String[] name = textName.split(" ");
            address.firstName = name[0];
            if (name.length > 1) {
                StringBuilder st = new StringBuilder();
                for (int i = 1; i < name.length; i++) {
                    st.append(name[i]);
                }
                address.lastName = st.toString();
            } else
                address.lastName = " ";
        }
        address.address1 = address1Input.getText().toString();
        address.address2 = address2Input.getText().toString();
        address.city = cityInput.getText().toString();
        address.state = AppConfig.stateCodes.get(stateSpinner.getSelectedItemPosition());
        address.zipcode = pincodeInput.getText().toString();
        address.id = profileId;
        address.addressType = (home.isChecked()) ? "Home" : (office.isChecked()) ? "Office" : "Other";
        return address;
    }

    /**
     * Fetches the cart for the pincode to decide whether it can be served. Both callers pass the
     * pincode text as the second argument, which goes into the cart bean's userId. A non-null JSON
     * string means the address is posted after a passing check.
     */
    private void syncCartAndAddress(String cartId, String userId, String nextJsonString) {
        final LoadingDialog loadingDialog = LoadingDialog.show(AddAddressActivity.this, "", "");
        try {
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // With no JSON this is only a background check, so the dialog is dismissed at once and
            // the user can keep typing.
            if (nextJsonString == null) LoadingDialog.dismiss(loadingDialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Uses the cart passed in by the caller, or an empty one, and sets the ids on it before
        // the fetch.
        CartBean paramCartBean = (CartBean) getIntent().getParcelableExtra("extra_cart");
        if (null == paramCartBean) {
            paramCartBean = new CartBean();
        }
        paramCartBean.cartId = cartId;
        paramCartBean.userId = userId;
        CartApi2.fetchCartWithService(AddAddressActivity.this, ServiceUrls.cartUrl, paramCartBean, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cartBeanSend, int apiCodeIdentifier, boolean isReload, boolean isAddNewItem) {
                try {
                    // A cart with a flagged item marks the pincode serviceable and, on the save
                    // path, carries the returned cart into sendAddressRequest. Otherwise the
                    // pincode error is shown, focus moves to the pincode field, and the form
                    // scrolls to the top.
                    if (AppUtils2.hasFlaggedCartItem(cartBeanSend)) {
                        pincodeServiceable = true;
                        if (null != nextJsonString)
                            sendAddressRequest(nextJsonString, cartBeanSend, loadingDialog);
                        else
                            LoadingDialog.dismiss(loadingDialog);
                    } else {
                        pincodeServiceable = false;
                        pincode_error.setText(getString(R.string.change_pincode_msg));
                        pincode_error.setVisibility(View.VISIBLE);
                        pincodeInput.requestFocus();
                        View scrollView = findViewById(R.id.sv);
                        scrollView.scrollTo(0, 0);
                        LoadingDialog.dismiss(loadingDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCartError(int apiCodeIdentifier) {
                try {
                    LoadingDialog.dismiss(loadingDialog);
                    if (nextJsonString != null)
                        Toast.makeText(AddAddressActivity.this, getString(R.string.error_add_address), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, -1, paymentMode);
    }

    /**
     * Runs every check so that all errors show at once, and later checks can overwrite earlier
     * text on the same field. For example, a blank name first gets "please enter name", which the
     * pattern check then replaces because "+" needs at least one character. For a blank city, the
     * empty check runs second, so "please enter city" stays.
     */
    private boolean validateForm() {
        boolean status = true;
        if (nameInput.getText().toString().trim().equalsIgnoreCase("")) {
            nameError.setText(getString(R.string.plz_enter_name));
            nameError.setVisibility(View.VISIBLE);
            status = false;
        }
        String pattern = "[a-zA-Z ]+";
        if (!Pattern.matches(pattern, nameInput.getText().toString().trim())) {
            nameError.setText(getString(R.string.non_english_address_error));
            nameError.setVisibility(View.VISIBLE);
            status = false;
        }
        pattern = "[a-zA-Z0-9, .:/#-]+";
        if (!Pattern.matches(pattern, cityInput.getText().toString().trim())) {
            city_error.setText(getString(R.string.non_english_address_error));
            city_error.setVisibility(View.VISIBLE);
            status = false;
        }
        if (cityInput.getText().toString().trim().equalsIgnoreCase("")) {
            city_error.setText(getString(R.string.plz_enter_city));
            city_error.setVisibility(View.VISIBLE);
            status = false;
        }
        pattern = "[a-zA-Z0-9, .:/#-]+";
        if (!Pattern.matches(pattern, address1Input.getText().toString().trim())) {
            address_1_error.setText(getString(R.string.non_english_address_error));
            address_1_error.setVisibility(View.VISIBLE);
            status = false;
        }
        if (address1Input.getText().toString().trim().equalsIgnoreCase("")) {
            address_1_error.setText(getString(R.string.plz_enter_address));
            address_1_error.setVisibility(View.VISIBLE);
            status = false;
        }
        pattern = "[a-zA-Z0-9, .:/#-]+";
        // Address line two is optional, so the pattern check applies only when it holds text.
        if (AppUtils2.isNotEmpty(address2Input.getText().toString().trim()) && !Pattern.matches(pattern, address2Input.getText().toString().trim())) {
            address_2_error.setText(getString(R.string.non_english_address_error));
            address_2_error.setVisibility(View.VISIBLE);
            status = false;
        }
        // Only the length is checked here: a trimmed pincode of exactly six characters passes.
        if (pincodeInput.getText().toString().trim().length() != 6) {
            pincode_error.setText(getString(R.string.pin_code_must_be_6_digit));
            pincode_error.setVisibility(View.VISIBLE);
            status = false;
        }

        // The contact must be ten characters and must not start with 0; "0123456789" has the right
        // length but fails the second check.
        if (contactInput.getText().toString().trim().length() != 10) {
            contactError.setText(getString(R.string.mobile_must_be_10_digit));
            contactError.setVisibility(View.VISIBLE);
            status = false;
        }
        if (contactInput.getText().toString().trim().startsWith("0")) {
            contactError.setText(getString(R.string.mobile_must_be_10_digit));
            contactError.setVisibility(View.VISIBLE);
            status = false;
        }
        // Position 0 of the spinner means no state was chosen.
        if (stateSpinner.getSelectedItemPosition() == 0) {
            stateErrorView.setVisibility(View.VISIBLE);
            status = false;
        }
        // On any failure the form scrolls to the top so the first error is in view.
        if (!status) {
            View scrollView = findViewById(R.id.sv);
            scrollView.scrollTo(0, 0);
        }
        return status;
    }

    /**
     * The toolbar's home button cancels just like back, setting the same cancel result before
     * finishing.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setCancelResult();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the launch extras into the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (AppUtils2.isNotEmpty(this.getIntent().getExtras())) {
            outState.putAll(this.getIntent().getExtras());
        }
    }

    /**
     * Clears the other two buttons by hand, so that only one address type is checked. Choosing
     * "other" also shows the free-text type field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_home:
                addressTypeInput.setVisibility(View.GONE);
                office.setChecked(false);
                other.setChecked(false);
                break;
            case R.id.rb_office:
                addressTypeInput.setVisibility(View.GONE);
                home.setChecked(false);
                other.setChecked(false);
                break;
            case R.id.rb_other:
                addressTypeInput.setVisibility(View.VISIBLE);
                home.setChecked(false);
                office.setChecked(false);
                break;
            case R.id.tv_save:
                // While the last cart check found the pincode unserviceable, save only moves focus
                // to the pincode field and scrolls up, without validating.
                if (pincodeServiceable)
                    submitForm();
                else {
                    pincodeInput.requestFocus();
                    View scrollView = findViewById(R.id.sv);
                    scrollView.scrollTo(0, 0);
                }
                break;
        }
    }

    /**
     * Reports the screen to analytics on every start, including returns from the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        AddressTracker addressTracker = new AddressTracker();
        addressTracker.trackAddAddress(this, fromCheckout, isGuest);
        GoogleTracker.trackScreen(AddAddressActivity.this, "AddNewAddress");
    }
}
