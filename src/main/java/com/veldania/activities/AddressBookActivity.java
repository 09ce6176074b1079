/*
 * Shows the user's saved addresses in four tabs (all, home, office, other) and lets them pick one.
 * Intent flags choose what happens with the pick: it is handed back to the caller, checked against
 * the cart or an order, or used to start a resale offer that opens BankingDetailsActivity.
 * onCreate reads the flags and calls loadAddresses. onAddressesLoaded then either sends the user
 * to AddAddressActivity or sorts the list into tabs and builds the pager. Row clicks in the pager
 * set one selected address that all four tabs share. The save button then runs onSaveClicked or
 * returnSelectedAddress, and these read selectedPage to make sure the pick belongs to the visible
 * tab.
 */
package com.veldania.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.activities.myaccount.BankingDetailsActivity;
import com.veldania.adapter.myaccount.AddressBookAdapter;
import com.veldania.bean.c2b.C2BInfoDatabean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.listener.CartItemListener;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AddressTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ViewAnimations;
import com.veldania.utils.network.AddressNetworkService;
import com.veldania.utils.network.CartApi;
import com.veldania.utils.network.CartApi2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddressBookActivity extends BaseActivity {

    /**
     * Full list from the last successful fetch. onAddressesLoaded replaces the reference rather
     * than refilling it, and it stays null until the first load returns code 0.
     */
    private  List<Address> addressList;
    private  AddressPagerAdapter pagerAdapter;

    private TextView saveButton;

    private TextView detailsToggleText;
    private ImageView arrowImage;
    /**
     * Tracks whether the resale header's detail section is open; only toggleDetails reads and
     * flips it.
     */
    private boolean detailsExpanded = false;
    private ProgressBar progressBar;
    /**
     * The first four flags come from intent extras and pick the flow. isNss and isNssCheckFailed
     * are written only by onNssCheckResult and are handed back in returnSelectedAddress's result.
     */
    private boolean isFromCheckout, isInstantPayment, isFromEditOrder,isNss,isNssCheckFailed=false;
    private boolean isFromReturns;
    /**
     * Read from the intent only in the returns and edit-order flows, so it is null otherwise. It
     * is still forwarded to AddAddressActivity and to every list adapter.
     */
    private String orderId;
    private LoadingDialog loadingDialog;
    private boolean isFromC2b;
    private LinearLayout c2bHeaderLayout, fullDetailLayout,productPriceLayout;
    private C2BInfoDatabean c2bProductData;
    /**
     * Buckets refilled in place by categorizeAddresses. The pager adapter keeps these same list
     * objects, so refilling them changes its pages without building a new adapter.
     */
    private List<Address> homeAddresses = new ArrayList<>(), officeAddresses = new ArrayList<>(),
            otherAddresses = new ArrayList<>();
    /**
     * Index of the visible tab, updated by onPageSelected. The save handlers use it to reject a
     * selection made on a different tab.
     */
    private int selectedPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_address_book);
        c2bHeaderLayout = findViewById(R.id.ll_header_c2b);
        // Flags are read before any layout work because the header, toolbar and button label below
        // all depend on them.
        isFromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
        isInstantPayment = getIntent().getBooleanExtra("is_instant_payment", false);
        isFromEditOrder = getIntent().getBooleanExtra("extra_is_from_edit_order", false);
        productPriceLayout = findViewById(R.id.product_price_layout);
        // The product parcel must be read before setupC2bHeader, which fills the header from it.
        if (isFromC2b) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                c2bProductData = bundle.getParcelable("c2b_product_data");
            setupC2bHeader();
        } else {
            // Outside the resale flow, both the product price strip and the header are removed
            // from layout.
            productPriceLayout.setVisibility(View.GONE);
            c2bHeaderLayout.setVisibility(View.GONE);


        }
        saveButton = findViewById(R.id.button_save);
        isFromCheckout = getIntent().getBooleanExtra("extra_is_from_checkout", false);

        this.isFromReturns = getIntent().getBooleanExtra("is_from_returns", false);
        // The plain address book gets the drawer toolbar. Any flow that opens this screen to
        // choose an address gets a close toolbar instead.
        if (!isFromCheckout && !isFromReturns) {
            setupDrawerToolbar(getString(R.string.title_address_book));
        } else {
            setupCloseToolbar(getString(R.string.select_address));
        }
        if (isFromReturns || isFromEditOrder)
            orderId = getIntent().getStringExtra("orderId");

        if (isFromReturns) {
            saveButton.setText(getString(R.string.pickup_from_this_address));
        }

        // If both the returns and edit-order flags are set, this label wins because it is applied
        // last.
        if(isFromEditOrder){
            saveButton.setText(getString(R.string.update_address));
        }

        progressBar =  findViewById(R.id.pb_address);
        // An optional preselected address. Its id becomes the profileId that categorizeAddresses
        // matches after loading, so that address starts out selected.
        Address address = getIntent().getParcelableExtra("extra_address");
        String profileId = null;
        if (AppUtils2.isNotEmpty(address)) {
            profileId = address.id;
        }

        // With no network the screen shows a toast and closes at once; there is no retry path.
        if (AppUtils2.isNetworkAvailable(this)) {
            loadAddresses(profileId);
        } else {
            Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            finish();
        }

        findViewById(R.id.rl_add_new_address).setOnClickListener(this::onAddNewAddressClicked);
    }


    /**
     * Looks the button up again by id; it is the same view as saveButton. Used to block saving
     * while a pickup eligibility check is running.
     */
    private void setSaveButtonEnabled(boolean enabled) {
        ((TextView) findViewById(R.id.button_save)).setEnabled(enabled);
    }

    /**
     * Callback for the hash token request. The dialog is dismissed first so it closes on every
     * branch. The two result arguments are not read: the gate is a non-empty "product_hash_token"
     * preference plus a selected address. Only when both hold does the banking screen open, with
     * the product id, purchase price and selected address id.
     */
    private void openRefundDetails(C2BInfoDatabean c2BInfoDatabean,String resultHashCode , int resultHashCodeStatus){
        LoadingDialog.dismiss(loadingDialog);

        if(AppUtils2.isNotEmpty( PrefsHelper.getString(this,"product_hash_token",""))) {
            if (addressList != null && addressList.size() > 0 && pagerAdapter.getSelectedAddress() != null) {
                Intent intent = new Intent(this, BankingDetailsActivity.class);
                intent.putExtra("IS_FOR_REFUND", true);
                intent.putExtra("IS_FROM_ORDER_DETAIL", true);
                intent.putExtra("is_from_c2b", isFromC2b);
                intent.putExtra("IS_FOR_REFUND", true);
                intent.putExtra("IS_FROM_ORDER_DETAIL", true);
                intent.putExtra("product_id", c2BInfoDatabean.productId);
                intent.putExtra("price_resale", c2BInfoDatabean.purchasePrice);
                intent.putExtra("address_id", pagerAdapter.getSelectedAddress().id);
                startActivity(intent);
            } else

            {
                Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
            }
        }
         else {
            Toast.makeText(this, getString(R.string.error_generate_hask_key), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The click only does something when at least one address exists and the first is complete.
     * Otherwise it is ignored, because onAddressesLoaded has already routed the user to the add or
     * edit screen in those cases.
     */
    private void onAddNewAddressClicked(View view) {
        if (AppUtils2.isNotEmpty(addressList) && addressList.size() > 0 && isAddressComplete(addressList.get(0))) {
            openAddAddress(null, false, orderId);
        }
    }

    /**
     * Every flow flag is copied onto the request so AddAddressActivity can act in the same mode.
     * The cart parcel goes along only in checkout. Request code 122 is the only code
     * onActivityResult handles. overridePendingTransition(0, 0) turns off the switch animation.
     */
    public void openAddAddress(Address address, boolean isEdit, String orderId) {
        Intent intent = new Intent(AddressBookActivity.this, AddAddressActivity.class);
        intent.putExtra("extra_is_from_checkout", isFromCheckout);
        intent.putExtra("extra_is_from_return", isFromReturns);
        intent.putExtra("is_edit_address", isEdit);
        intent.putExtra("is_from_c2b", isFromC2b);
        intent.putExtra("is_instant_payment", isInstantPayment);
        intent.putExtra("extra_is_from_edit_order", isFromEditOrder);
        intent.putExtra("orderId", orderId);

        if (address != null) intent.putExtra("extra_address", address);
        if (isFromCheckout) {
            Intent mainIntent = getIntent();
            CartBean cartBean = mainIntent.getParcelableExtra("extra_cart");
            if (cartBean != null) {
                intent.putExtra("extra_cart", cartBean);
            }
        }
        startActivityForResult(intent, 122);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK: edit-order just closes. A newly added address in checkout (not an edit, not
        // resale) is passed straight back to the caller with the cart. Every other case reloads
        // the list. On cancel, the screen closes when nothing usable is left: a null or empty
        // list, or one incomplete address. This matches the case where onAddressesLoaded forced
        // the add/edit screen. The cancel branch does not check requestCode.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 122) {

                if (isFromEditOrder) {
                    finish();
                    return;
                } else {
                    // This path expects AddAddressActivity to return a result Intent along with
                    // RESULT_OK.
                    boolean isEdit = data.getBooleanExtra("is_edit_address", false);

                    if (isFromCheckout && !isEdit && !isFromC2b) {
                        Address address = data.getParcelableExtra("extra_address");

                        Intent intent = new Intent();
                        intent.putExtra("extra_address", address);
                        CartBean cartBean = data.getParcelableExtra("extra_cart");
                        if (cartBean != null) {
                            intent.putExtra("extra_cart", cartBean);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Reload path. The old list is emptied. If an address came back, its
                        // zipcode is sent for an eligibility check, and its id is kept so it can
                        // be preselected after the fetch.
                        progressBar.setVisibility(View.VISIBLE);
                        if (AppUtils2.isNotEmpty(addressList))
                            addressList.clear();
                        Address address = data.getParcelableExtra("extra_address");
                        String profileId = null;
                        if (address != null) {
                            profileId = address.id;
                            checkNssEligibility(address.zipcode);
                        }
                        // An existing pager is only refreshed, which shows the now-empty list.
                        // Without a pager, empty buckets and an empty pager are built. Either way,
                        // loadAddresses then fetches again, and onAddressesLoaded builds a fresh
                        // pager with the returned address selected.
                        if (pagerAdapter != null) {
                            pagerAdapter.removeAddress(null);
                        } else {
                            categorizeAddresses(profileId);
                            setupPager(null);
                        }
                        loadAddresses(profileId);


                        if (isEdit) {
                            Toast.makeText(this, getString(R.string.address_edited), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (AppUtils2.isNotEmpty(addressList) && addressList.size() != 0) {
                if (AppUtils2.isNotEmpty(addressList) && addressList.size() == 1 && !isAddressComplete(addressList.get(0))) {
                    finish();
                }
            } else finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null gives false. Id, phone, zipcode, address1, city and landmark must all be non-empty.
     * name and address2 are not checked here; onSaveClicked validates them later.
     */
    public boolean isAddressComplete(Address address) {
        if (AppUtils2.isNotEmpty(address)) {
            return AppUtils2.isNotEmpty(address.id) &&
                    AppUtils2.isNotEmpty(address.phone)
                    && AppUtils2.isNotEmpty(address.zipcode) &&
                    AppUtils2.isNotEmpty(address.address1) && AppUtils2.isNotEmpty(address.city) &&
                    AppUtils2.isNotEmpty(address.landmark);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the screen but still lets the superclass see the item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including when the user returns from AddAddressActivity.
        new AddressTracker().trackSavedAddress(this, isFromCheckout);
    }

    /**
     * Four pages, each with its own AddressBookAdapter over one list, and one selectedAddress
     * shared by all of them. Each adapter receives this pager, and a click in any tab refreshes
     * every tab.
     */
    public class AddressPagerAdapter extends PagerAdapter {

        /**
         * Order matters: index i here, pageLists[i] and page position i all mean the same tab.
         */
        String[] tabTitles = {"All", "Home", "Office", "Other"};
        AddressBookAdapter allAdapter, homeAdapter, officeAdapter, otherAdapter;
        /**
         * Holds the list references taken when this adapter is constructed. A later reassignment
         * of addressList only shows once setupPager builds a new adapter.
         */
        Object[] pageLists = new Object[]{addressList, homeAddresses, officeAddresses, otherAddresses};
        public Address selectedAddress;
        Activity activity;

        AddressPagerAdapter(Activity activity, Address address) {
            this.activity = activity;
            this.selectedAddress = address;
            // Every adapter gets the same flag, which is true whenever the screen was opened to
            // choose an address. Each also gets isFromReturns as its eligible mode and orderId as
            // its source tag.
            allAdapter = new AddressBookAdapter(this, activity, pageLists[0],
                    isFromCheckout || isFromEditOrder || isFromC2b||isFromReturns);
            allAdapter.setEligibleMode(isFromReturns);
            allAdapter.setSourceTag(orderId);
            homeAdapter = new AddressBookAdapter(this, activity, pageLists[1],
                    isFromCheckout || isFromEditOrder || isFromC2b||isFromReturns) ;
            homeAdapter.setEligibleMode(isFromReturns);
            homeAdapter.setSourceTag(orderId);
            officeAdapter = new AddressBookAdapter(this, activity, pageLists[2],
                    isFromCheckout || isFromEditOrder || isFromC2b||isFromReturns);
            officeAdapter.setEligibleMode(isFromReturns);
            officeAdapter.setSourceTag(orderId);
            otherAdapter = new AddressBookAdapter(this, activity, pageLists[3],
                    isFromCheckout || isFromEditOrder || isFromC2b||isFromReturns);
            otherAdapter.setEligibleMode(isFromReturns);
            otherAdapter.setSourceTag(orderId);
        }

        Address getSelectedAddress() {
            return selectedAddress;
        }

        /**
         * position picks the tab's list and index picks the row in it. In returns, an eligibility
         * check starts for the row's zipcode and the row is marked -1 until the result arrives.
         * onNssCheckResult then writes 1 or 0 into whatever address is selected at that moment.
         * All four adapters are refreshed because an address appears both in All and in its type
         * tab. Exceptions are logged and swallowed.
         */
        private void onAddressItemClick(final int position, AdapterView<?> adapterView, View view,
                                        int index,
                                        long l) {
            try {
                if (isFromReturns) {
                    checkNssEligibility(((List<Address>) pageLists[position]).get(index).zipcode);
                    ((List<Address>) pageLists[position]).get(index).eligibility = -1;

                }
                selectedAddress = ((List<Address>) pageLists[position]).get(index);
                allAdapter.notifyDataSetChanged();
                homeAdapter.notifyDataSetChanged();
                officeAdapter.notifyDataSetChanged();
                otherAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged,
            // so counts and empty messages are recomputed.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles carry the list size, for example three home addresses gives "Home (3)". A
            // null list is shown as 0.
            if (AppUtils2.isNotEmpty(pageLists[position])) {
                return tabTitles[position] + " (" + getListSize(pageLists[position]) + ")";
            } else
                return tabTitles[position] + " (" + +0 + ")";

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates its own ListView and binds it to that tab's adapter. The All page
            // never shows the empty message; the other tabs swap in a tab-specific message when
            // their list is empty.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_address_pager, container, false);
            ListView listView = itemView.findViewById(R.id.lv_address);
            TextView tvNoData = itemView.findViewById(R.id.tv_address_not_found);
            if (position == 0) {
                allAdapter.setListView(listView);
                listView.setAdapter(allAdapter);
                tvNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else
                // If status is Home.
                if (position == 1) {
                    homeAdapter.setListView(listView);
                    listView.setAdapter(homeAdapter);
                    if (getListSize(pageLists[position]) > 0) {
                        listView.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText(getString(R.string.no_home_address_available));
                    }
                }
                // If status is Office.
                else if (position == 2) {
                    officeAdapter.setListView(listView);
                    listView.setAdapter(officeAdapter);
                    if (getListSize(pageLists[position]) > 0) {
                        listView.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText(getString(R.string.no_office_address_available));
                    }
                } else if (position == 3) {
                    otherAdapter.setListView(listView);

                    listView.setAdapter(otherAdapter);
                    if (getListSize(pageLists[position]) > 0) {
                        listView.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText(getString(R.string.no_other_address_available));
                    }
                }


            // The click lambda captures position, so the handler knows which list the row index
            // refers to.
            listView.setTag(position);
            listView.setOnItemClickListener((adapterView, view, i, l) -> onAddressItemClick(position, adapterView, view, i, l));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Removes by equality from all four lists. null skips the removal and only refreshes the
         * adapters and the pager, which is how onActivityResult uses it.
         */
        public void removeAddress(Address address) {
            if (address != null) {
                addressList.remove(address);
                homeAddresses.remove(address);
                officeAddresses.remove(address);
                otherAddresses.remove(address);
            }
            allAdapter.notifyDataSetChanged();
            homeAdapter.notifyDataSetChanged();
            officeAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
            notifyDataSetChanged();

        }
    }

    /**
     * Splits the address list into the home, office and other lists and
     * returns the address whose profile id matches the given one.
     */
    private Address categorizeAddresses(String profileId) {
        // Buckets are cleared first so repeated calls never duplicate entries.
        homeAddresses.clear();
        officeAddresses.clear();
        otherAddresses.clear();
        Address selected = null;
        if (addressList != null) {
            for (Address address : addressList) {
                // Compares ids ignoring case. A null profileId matches nothing, so null is
                // returned. If several ids match, the last one wins.
                if (address.id.equalsIgnoreCase(profileId)) {
                    selected = address;
                }
                // Types are compared ignoring case. Anything that is not "home" or "office",
                // including a null type, goes to other. For example, types Home, OFFICE and Work
                // give one address in each bucket.
                if ("home".equalsIgnoreCase(address.addressType)) {
                    homeAddresses.add(address);
                    continue;
                }
                if ("office".equalsIgnoreCase(address.addressType)) {
                    officeAddresses.add(address);
                    continue;
                }
                otherAddresses.add(address);
            }
        }
        return selected;
    }

    /**
     * Builds a new adapter on every call, replacing the old one and its selection. An offscreen
     * limit of 4 keeps all four pages alive, so their list views stay bound. The listener records
     * the tab. In selection flows it shows the save button only when that tab's list is non-empty.
     */
    private void setupPager(Address address) {

        ViewPager viewPager =  findViewById(R.id.view_pager);
        pagerAdapter = new AddressPagerAdapter(this, address);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);

        TabLayout tabLayout =  findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                if (isFromCheckout || isFromC2b || isFromReturns || isFromEditOrder) {
                    if (position == 0) {
                        if (AppUtils2.isNotEmpty(addressList))
                            saveButton.setVisibility(View.VISIBLE);
                        else
                            saveButton.setVisibility(View.GONE);
                    } else if (position == 1) {
                        if (AppUtils2.isNotEmpty(homeAddresses))
                            saveButton.setVisibility(View.VISIBLE);
                        else
                            saveButton.setVisibility(View.GONE);
                    } else if (position == 2) {
                        if (AppUtils2.isNotEmpty(officeAddresses))
                            saveButton.setVisibility(View.VISIBLE);
                        else
                            saveButton.setVisibility(View.GONE);
                    } else if (position == 3) {
                        if (AppUtils2.isNotEmpty(otherAddresses))
                            saveButton.setVisibility(View.VISIBLE);
                        else
                            saveButton.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The resale label is formatted from the product's purchase price, so c2bProductData must
        // be present in that flow.
        if(isFromC2b)
            saveButton.setText(String.format(getString(R.string.sell_now_with_text),c2bProductData.purchasePrice));

        // Checkout, resale and edit-order route saves to onSaveClicked; returns route them to
        // returnSelectedAddress. Because the returns block runs second, its listener replaces the
        // first if both flags are set. The plain address book attaches no listener.
        if (isFromCheckout || isFromC2b || isFromEditOrder) {
            saveButton.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(view -> onSaveClicked(view));

        }
        if (isFromReturns) {
            saveButton.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(view -> returnSelectedAddress(view));


        }
    }

    private void submitC2bOffer() {
        // The dialog opened here is closed in openRefundDetails once the token request answers.
        loadingDialog = LoadingDialog.show(this, "", "");
        buildC2bPayload(c2bProductData);

    }

    private void postC2bPayload(C2BInfoDatabean c2BInfoDatabean, String userPaymentToken) {
        // The JSON payload string is passed as the token argument, and the answer goes straight on
        // to openRefundDetails.
        CartApi.getInstance().fetchProductHashToken(this, userPaymentToken, (resultString, resultCode) -> {
            openRefundDetails(c2BInfoDatabean, resultString, resultCode);
        });

    }

    private void loadAddresses(String profileId) {
        // The spinner is hidden again in onAddressesLoaded. profileId rides along through the
        // callback so the same address can be preselected.
        progressBar.setVisibility(View.VISIBLE);
        AddressNetworkService networkService = new AddressNetworkService();
        networkService.fetchAddressList(this, (resultList, resultCode) -> onAddressesLoaded(profileId, resultList, resultCode));
    }

    private void checkCartServiceability(String profileId, String pincode) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // The selected address id is written into the cart's cartId and the zipcode into userId
        // before the request.
        CartBean cartBean = intent.getParcelableExtra("extra_cart");
        if (cartBean != null) {
            cartBean.cartId = profileId;
            cartBean.userId = pincode;
        }
        // Instant payment sends 4, every other case sends 1. Both go to fetchCartWithService along
        // with -1.
        int originIndicator = isInstantPayment ? 4 : 1;
        CartApi2.fetchCartWithService(this, ServiceUrls.cartUrl, cartBean, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cartBean, int resultCode, boolean isAddressEligible, boolean isPinCodeEligible) {
                progressBar.setVisibility(View.GONE);
                // If hasFlaggedCartItem is true, the selected address and the returned cart go
                // back to the caller and the screen closes. Otherwise a toast says the pincode is
                // not serviceable and the user stays to pick another address. Errors only hide the
                // spinner.
                if (AppUtils2.hasFlaggedCartItem(cartBean)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_address", pagerAdapter.getSelectedAddress());
                    intent.putExtra("extra_cart", cartBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    Toast.makeText(AddressBookActivity.this,getString(R.string.this_pincode_is_not_service),Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onCartError(int apiStatusCode) {
                progressBar.setVisibility(View.GONE);
            }
        }, -1, originIndicator);
    }

    private int getListSize(Object listObject) {
        // Casts the stored Object to the address list type. A null list throws here, so
        // getPageTitle checks for null first.
        return ((List<Address>) listObject).size();
    }

    private void buildC2bPayload(C2BInfoDatabean c2bInfoDatabean) {
        try {
            // Product fields come from the bean. The selling price and info id come from stored
            // preferences, with empty-string defaults. Platform is "A", and several other keys are
            // sent as a single space.
            JSONObject c2bJson = new JSONObject();
            c2bJson.put("product_id", c2bInfoDatabean.productId);
            c2bJson.put("model_id", c2bInfoDatabean.modelId);
            c2bJson.put("selling_price", PrefsHelper.getString(this,"resale_selling_price",""));
            c2bJson.put("brand_name", c2bInfoDatabean.brandName);
            c2bJson.put("mobile_switch", c2bInfoDatabean.mobileSwitch);
            c2bJson.put("mobile_screen", c2bInfoDatabean.mobileScreen);
            c2bJson.put("model_name", c2bInfoDatabean.modelName);
            c2bJson.put("platform", "A");
            c2bJson.put("purchase_price", c2bInfoDatabean.purchasePrice);
            c2bJson.put("var_cost", " ");
            c2bJson.put("deal_price", " ");
            c2bJson.put("interest_ratio", " ");
            c2bJson.put("transfer_price", " ");
            c2bJson.put("shipping_charge", " ");
            c2bJson.put("user", " ");
            c2bJson.put("info_id",PrefsHelper.getString(this,"resale_info_id",""));
            c2bJson.put("product_image_path",c2bInfoDatabean.productImagePath);
            if (AppUtils2.isNotEmpty(c2bJson.toString())) {
                postC2bPayload(c2bInfoDatabean, c2bJson.toString());
            }
        } catch (Exception e) {
            // Any failure while building is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    private void onPincodeCheckResult(Address address, String orderId, String resultString, int resultCode) {
        // Only a "success" string, compared ignoring case, leads to updating the order's address;
        // resultCode is not read. Anything else shows the not-serviceable toast.
        if ("success".equalsIgnoreCase(resultString)) {
            AddressNetworkService addressNetworkService = new AddressNetworkService();
            addressNetworkService.updateOrderAddress(this, address, orderId);
        } else {
            Toast.makeText(this, getString(R.string.pincode_not_sericeable), Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPincodeServiceability(String orderId, Address address) {
        // Without an order id, nothing is checked or updated.
        if(!AppUtils2.isNotEmpty(orderId))return;

        AddressNetworkService addressNetworkService = new AddressNetworkService();
        addressNetworkService.checkShipment(this, orderId, address.zipcode, (resultString, resultCode) -> {
            onPincodeCheckResult(address, orderId, resultString, resultCode);
        });
    }

    /**
     * Checks NSS or Normal Pickup Eligibility
     * @param pincode
     */
    private void checkNssEligibility(String pincode){
        // Saving stays disabled and the spinner visible until onNssCheckResult runs, so the user
        // cannot return a pickup address before its check answers. It uses the same checkShipment
        // call as the edit-order path, with the current orderId.
        progressBar.setVisibility(View.VISIBLE);
        setSaveButtonEnabled(false);
        AddressNetworkService addressNetworkService = new AddressNetworkService();
        addressNetworkService.checkShipment(this, orderId, pincode, (id, isNssEligibility) -> {
            onNssCheckResult(id, isNssEligibility);
        });
    }

    private void toggleDetails(View view) {
        // Expanding animates the section and points the arrow to 270 degrees. Collapsing hides it
        // at once, without animation, and points the arrow back to 90.
        if (!detailsExpanded) {
            detailsExpanded = true;
            detailsToggleText.setText(getString(R.string.less_details));
            arrowImage.setRotation(270);
            ViewAnimations.expand(fullDetailLayout);
            fullDetailLayout.setVisibility(View.VISIBLE);
        } else {
            detailsToggleText.setText(getString(R.string.view_details));
            arrowImage.setRotation(90);
            detailsExpanded = false;
            fullDetailLayout.setVisibility(View.GONE);
        }

    }

    private void setupC2bHeader() {
        // The price comes from preferences and shows "/-" when none is stored. The brand, model,
        // switch and screen rows are filled only when product data exists, and the scratches row
        // is always hidden. The header is added to the layout only after all its views are set up.
        productPriceLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_header_c2b_product, c2bHeaderLayout, false);
        TextView tvPrice = view.findViewById(R.id.tv_Price);
        tvPrice.setText(String.format(getString(R.string.rupee_with_text), PrefsHelper.getString(this,"resale_selling_price","/-")));
        fullDetailLayout = view.findViewById(R.id.ll_full_detail);
        TextView tvHeading = view.findViewById(R.id.tv_heading);
        tvHeading.setText(getString(R.string.your_mobile_price));
        detailsToggleText = view.findViewById(R.id.tv_view_detail);
        arrowImage = view.findViewById(R.id.iv_arrow);
        if (AppUtils2.isNotEmpty(c2bProductData)) {
            TextView tvBrand = view.findViewById(R.id.tv_brand_name);
            TextView tvModel = view.findViewById(R.id.tv_model);
            TextView tvSwitchStatus = view.findViewById(R.id.tv_switch);
            TextView tvScreenStatus = view.findViewById(R.id.tv_screen);
            TextView tvHangMarks = view.findViewById(R.id.tv_scratches);

            tvBrand.setText(c2bProductData.brandName);
            tvModel.setText(c2bProductData.modelName);
            tvSwitchStatus.setText(c2bProductData.switchText);
            tvScreenStatus.setText(c2bProductData.screenText);
            tvHangMarks.setVisibility(View.GONE);
        }
        LinearLayout llToggleDetails = view.findViewById(R.id.ll_view_detail);
        llToggleDetails.setOnClickListener(this::toggleDetails);
        c2bHeaderLayout.addView(view);
        c2bHeaderLayout.setVisibility(View.VISIBLE);
    }

    private void onAddressesLoaded(String profileId, List list, int resultCode) {
        // Any resultCode other than 0 only hides the spinner, keeping the old list and building no
        // pager. On 0: an empty list opens the add screen, and a single incomplete address opens
        // it in edit mode. Otherwise the pager is built with the matching address selected, so two
        // addresses with an incomplete first one still reach the pager.
        progressBar.setVisibility(View.GONE);
        if(resultCode == 0) {
            this.addressList = list;
            if (AppUtils2.isNotEmpty(list) && addressList.size() != 0) {
                if (AppUtils2.isNotEmpty(addressList) && addressList.size() == 1 && !isAddressComplete(addressList.get(0)))
                    openAddAddress(addressList.get(0), true,orderId);
                else {
                    setupPager(categorizeAddresses(profileId));

                }
            } else {
                openAddAddress(null, false,orderId);
            }
        }
    }

    private void onNssCheckResult(String resultString, int resultCode) {
        // Saving is enabled again and the spinner hidden on every outcome.
        setSaveButtonEnabled(true);
        if(progressBar!=null)progressBar.setVisibility(View.GONE);
        // On code 0, "success" (ignoring case) clears isNss and marks the selected address 1; any
        // other string sets isNss and marks it 0. A non-zero code leaves isNss and the address
        // untouched but sets isNssCheckFailed, which nothing here resets.
        if (resultCode == 0) {

            Address selected = pagerAdapter.getSelectedAddress();
            if ("success".equalsIgnoreCase(resultString)) {
                isNss = false;
                if (selected != null) selected.eligibility = 1;
            } else {
                isNss = true;
                if (selected != null) selected.eligibility = 0;
            }

        } else {
            isNssCheckFailed = true;
        }
    }

    private void onSaveClicked(View view) {
        // Resale is checked first, so it takes precedence over the checkout and edit-order flags.
        if (isFromC2b) {
            submitC2bOffer();
        } else if (isFromCheckout || isFromEditOrder) {
            // A selection is required, and on tabs 1 to 3 it must be in the visible tab's list;
            // the All tab takes any selection. Then each field must fully match its pattern. The
            // name may hold only letters and spaces, so a digit or period fails. address1 and
            // landmark allow letters, digits, comma, space, period, colon, slash, hash and hyphen,
            // and must not be empty. address2 is checked only when non-empty.
            if (addressList != null && addressList.size() > 0 && pagerAdapter.getSelectedAddress() != null) {
                if (selectedPage == 1 && !homeAddresses.contains(pagerAdapter.getSelectedAddress())) {
                    Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                    return;
                } else if (selectedPage == 2 && !officeAddresses.contains(pagerAdapter.getSelectedAddress())) {
                    Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                    return;
                } else if (selectedPage == 3 && !otherAddresses.contains(pagerAdapter.getSelectedAddress())) {
                    Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (!Pattern.matches("[a-zA-Z ]+", pagerAdapter.getSelectedAddress().name))
                {
                    Toast.makeText(this,getString(R.string.invalid_address),Toast.LENGTH_SHORT).show();
                }

                else if (!Pattern.matches("[a-zA-Z0-9, .:/#-]+", pagerAdapter.getSelectedAddress().address1))
                {
                    Toast.makeText(this,getString(R.string.invalid_address),Toast.LENGTH_SHORT).show();
                }

                else if ((AppUtils2.isNotEmpty(pagerAdapter.getSelectedAddress().address2) && (!Pattern.matches("[a-zA-Z0-9, .:/#-]+", pagerAdapter.getSelectedAddress().address2))))
                {
                    Toast.makeText(this,getString(R.string.invalid_address),Toast.LENGTH_SHORT).show();
                }

                else if (!Pattern.matches("[a-zA-Z0-9, .:/#-]+", pagerAdapter.getSelectedAddress().landmark))
                {
                    Toast.makeText(this,getString(R.string.invalid_address),Toast.LENGTH_SHORT).show();
                }
                else if (isFromCheckout) {
                    // The chosen id is stored before the cart check, so it persists even if the
                    // pincode turns out not serviceable.
                    PrefsHelper.putString(this, "last_selected_profile_id", pagerAdapter.getSelectedAddress().id);
                    checkCartServiceability(pagerAdapter.getSelectedAddress().id, pagerAdapter.getSelectedAddress().zipcode);
                } else if (isFromEditOrder) {
                    checkPincodeServiceability(orderId, pagerAdapter.getSelectedAddress());
                }

            } else {
                Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void returnSelectedAddress(View view) {
        try {

            // Same tab-membership rule as onSaveClicked, without the field validation.
            if (selectedPage == 1 && !homeAddresses.contains(pagerAdapter.getSelectedAddress())) {
                Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                return;
            } else if (selectedPage == 2 && !officeAddresses.contains(pagerAdapter.getSelectedAddress())) {
                Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                return;
            } else if (selectedPage == 3 && !otherAddresses.contains(pagerAdapter.getSelectedAddress())) {
                Toast.makeText(this, getString(R.string.plz_select_address), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("extra_address", pagerAdapter.getSelectedAddress());
            intent.putExtra("isNss", isNss);
            intent.putExtra("isNssCheckFailed", isNssCheckFailed);
            // Only 0 counts as ineligible, so a pending -1 and a confirmed 1 are both returned as
            // eligible. If nothing is selected, reading eligibility throws; the error is logged
            // and the screen stays open.
            intent.putExtra("isEligible", (pagerAdapter.getSelectedAddress().eligibility==0)? false : true);
            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
