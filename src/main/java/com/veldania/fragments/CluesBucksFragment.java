/*
 * Shows a user's balance details in a two-page ViewPager, with a list of deals below it.
 * onViewCreated shows a progress bar and then loads the balance in one of two ways. When a
 * deep-link url was passed in, it POSTs the link's query parameters. Otherwise it requests a URL
 * built from the stored user id and segment. Both paths parse the result into balanceDetails and
 * then call setupViewPager. loadDeals fills the recycler on its own. The page type reported by the
 * pager adapter is kept in cbType, and onActivityResult later uses it to choose which section
 * CluesBuckActivity should show.
 */
package com.veldania.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.myaccount.CluesBuckActivity;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.adapter.myaccount.CluesBucksPagerAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.view.LoadingDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CluesBucksFragment extends Fragment{
    /**
     * Initial page, read from the "pos" argument. 0 gives the first page's padding and indicator
     * layout, and any other value gives the second page's.
     */
    private int selectedPosition = 0;
    /**
     * Deep link from the "url" argument. When it is empty, fetchBalanceDetails is used instead of
     * fetchFromDeepLink.
     */
    private String url = "";
    /**
     * Last type reported by the pager adapter. Only the value 1 selects show_cb in
     * onActivityResult.
     */
    private int cbType = 0;
    private ViewPager viewPager;
    private LinearLayout pagerIndicator;
    private RecyclerView userLogRecycler;
    private LinearLayout cluesBookContainer;
    private ProgressBar progressBar;
    /**
     * Written inside parseResponse of either request and read by setupViewPager when it builds the
     * adapter.
     */
    private CluesBucksBalanceDetails balanceDetails;
    /**
     * Its showing state keeps a second deep-link request from starting while one is in flight.
     */
    private LoadingDialog loadingDialog;

    /**
     * Single-method callback carrying a type int, so it can be supplied as a lambda.
     */
    public interface CbTypeListener{
        void onTypeSelected(int type);
    }

    /**
     * The returned listener rebuilds the two indicator views and the padding on every page change.
     * Page 0 gets 15dp left and 30dp right padding, and other pages get 30dp and 10dp. With
     * clipToPadding off, this uneven padding leaves part of the neighbouring page visible.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clearing first keeps the indicator at exactly two children, added at indexes 0
                // and 1.
                pagerIndicator.removeAllViews();
                if (i == 0) {
                    viewPager.setPadding(AppUtils2.dpToPxTyped(getActivity(), 15), 0, AppUtils2.dpToPxTyped(getActivity(), 30), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false), 1);
                } else {
                    viewPager.setPadding(AppUtils2.dpToPxTyped(getActivity(), 30), 0, AppUtils2.dpToPxTyped(getActivity(), 10), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false), 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    /**
     * Uses token params, and the response is parsed along the path msg → cb_balance_details.
     * parseResponse returns "200" as a marker on success and null when any step throws. onSuccess
     * calls setupViewPager without looking at its argument.
     */
    private void fetchBalanceDetails() {
        TokenRequester request =new TokenRequester<String>(getActivity(), new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                setupViewPager();
            }

            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject rootObject= new JSONObject(response);
                    JSONObject msgObject=JsonUtils.getJsonObject("msg",rootObject);
                    JSONObject balObject=JsonUtils.getJsonObject("cb_balance_details",msgObject);
                    balanceDetails=parseBalanceDetails(balObject);
                    return "200";
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setUseTokenParams(true);
        // The base URL must already contain a query part, because the user id and segment are
        // appended with "&". Missing prefs give empty values.
        String userId =  PrefsHelper.getString(getActivity(), "user_id", "");
        String userSegment = PrefsHelper.getString(getActivity(), "user_segment", "");
        request.fetch(ServiceUrls.cluesBucksUrl + "&user_id=" + userId + "&user_segment=" + userSegment);
    }

    /**
     * Requests home items of kind "B" along with the A/B result params. The list and the int
     * argument of the callback go to showItems.
     */
    private void loadDeals(){
        Map<String,String> abParams = AppUtils2.getAbResultMap(getActivity());
        NetworkRequests.loadHomeItems(getActivity(), "B", null, null, abParams, false, (value, platform) -> {
            showItems(value, platform);
        });
    }

    /**
     * Returns at once if a loading dialog is still showing. Otherwise it turns every key=value
     * pair of the link's encoded query into a URL-decoded JSON field and adds platform "A". For
     * example, ?a=1&b=x%20y gives {"a":"1","b":"x y","platform":"A"}. With a repeated key, the
     * later value replaces the earlier one.
     */
    private void fetchFromDeepLink(Context con,String url){
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        loadingDialog = LoadingDialog.show(getActivity(), "", "");

        TokenRequester.Listener<String> cbUserListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                // The pager is built only when the delivered response string is non-empty. The
                // loading dialog is dismissed in both the success and the error paths.
                if (AppUtils2.isNotEmpty(response)) {
                    setupViewPager();
                }
            }

            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject rootObject=new JSONObject(response);
                    JSONObject responseObject=JsonUtils.getJsonObject("response",rootObject);
                    // Here the balance object sits directly under "response", unlike the
                    // msg/cb_balance_details nesting in fetchBalanceDetails.
                    balanceDetails=parseBalanceDetails(responseObject);
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
            }
        };

        JSONObject body = new JSONObject();
        try {
            Uri uri = Uri.parse(url);

            String query = uri.getEncodedQuery();
            if (query != null) {
                for (String param : query.split("&")) {
                    // A pair with no "=" gives index -1 and substring throws. The catch logs it,
                    // so later pairs and platform are not added to the body.
                    int index = param.indexOf("=");
                    body.put(URLDecoder.decode(param.substring(0, index), "UTF-8"),
                            URLDecoder.decode(param.substring(index + 1), "UTF-8"));
                }
            }
            body.put("platform","A");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The request uses the Context passed in rather than getActivity(), and it is sent as a
        // POST whose body is the JSON text.
        TokenRequester request = new TokenRequester<String>(con, cbUserListener);
        request.setRequestBody(body.toString());
        request.setMethod(Request.Method.POST);
        request.fetch(ServiceUrls.userCluesBucksInfoUrl);
    }

    private void showItems(List items, int pos) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded())
            return;
        // These two views were hidden in onViewCreated and become visible only once deals arrive.
        // Each call installs a new adapter.
        cluesBookContainer.setVisibility(View.VISIBLE);
        userLogRecycler.setVisibility(View.VISIBLE);
        HomeAdapter adapter = new HomeAdapter(getActivity(), items, this, 0, false, "", false, 0, "CLUESBUCKS", false,null);
        userLogRecycler.setAdapter(adapter);
        userLogRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setCbType(int position) {
        this.cbType = position;
    }

    /**
     * Maps fields as follows: balance from non_cb_plus_total and pendingBalance from
     * cb_plus_total. expiryInfos comes from cb_plus_expiry_data and balanceInfos from
     * non_cb_plus_expiry_data. redemptionLimit comes from "percent" and expiredBalance from
     * "max_cap", both under user_applicable_configurations.
     */
    private CluesBucksBalanceDetails parseBalanceDetails(JSONObject response){
        CluesBucksBalanceDetails balanceDetails = new CluesBucksBalanceDetails();
        balanceDetails.balance = JsonUtils.optInt("non_cb_plus_total", response);
        balanceDetails.pendingBalance = JsonUtils.optInt("cb_plus_total", response);
        //get expiry details of clues bucks
        JSONObject dateWisecbExpiryData = JsonUtils.getJsonObject("datewise_cb_expiry_data", response);
        JSONArray nonCbPlusArray = JsonUtils.getJsonArray("non_cb_plus_expiry_data", dateWisecbExpiryData);
        JSONArray cbplusArray = JsonUtils.getJsonArray("cb_plus_expiry_data", dateWisecbExpiryData);
        balanceDetails.expiryInfos = parseExpiryList(cbplusArray);
        balanceDetails.balanceInfos = parseExpiryList(nonCbPlusArray);
        JSONObject  userAppliedConfig = JsonUtils.getJsonObject("user_applicable_configurations", response);
        balanceDetails.redemptionLimit = JsonUtils.optInt("percent", userAppliedConfig);
        balanceDetails.expiredBalance = JsonUtils.optInt("max_cap", userAppliedConfig);
        return balanceDetails;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. Each element becomes one
     * entry, in array order, with amount and expiry date kept as strings.
     */
    private List<CluesBucksBalanceInfo> parseExpiryList(JSONArray array){
        List<CluesBucksBalanceInfo> info = new ArrayList<>();
        if(array != null && array.length() > 0){
            for(int i = 0; i < array.length();i++){
                JSONObject infoObject = JsonUtils.optJsonObjectAt(i, array);
                CluesBucksBalanceInfo balanceInfo = new CluesBucksBalanceInfo();
                balanceInfo.amount = JsonUtils.optString("expiring_cb", infoObject);
                balanceInfo.expiryDate = JsonUtils.optString("expiring_date", infoObject);
                info.add(balanceInfo);
            }
        }
        return info;
    }

    /**
     * An offscreen limit of 2 keeps both pages alive, and clipToPadding(false) lets the padding
     * reveal the neighbouring page. Any exception is logged rather than thrown.
     */
    private void setupViewPager(){
        try{
            if(isAdded()){
                progressBar.setVisibility(View.GONE);
                CluesBucksPagerAdapter pagerAdapter = new CluesBucksPagerAdapter(getActivity(), balanceDetails);
                pagerAdapter.setListener(type -> {
                    // selected cb type
                    setCbType(type);
                });
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(2);
                viewPager.setClipToPadding(false);
                // setCurrentItem runs before the page listener is added, so the listener does not
                // fire for the initial page. That is why the padding and indicators for
                // selectedPosition are drawn by hand below.
                viewPager.setCurrentItem(selectedPosition,true);
                viewPager.addOnPageChangeListener(createPageChangeListener());
                if(pagerIndicator != null)
                    pagerIndicator.removeAllViews();
                if (selectedPosition == 0) {
                    viewPager.setPadding(AppUtils2.dpToPxTyped(getActivity(), 15), 0, AppUtils2.dpToPxTyped(getActivity(), 30), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false), 1);
                } else {
                    viewPager.setPadding(AppUtils2.dpToPxTyped(getActivity(), 30), 0, AppUtils2.dpToPxTyped(getActivity(), 10), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false), 0);
                    pagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false), 1);
                }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled, and resultCode is not checked. The activity opens only
        // when the login_status_new pref is true.
        if (requestCode == 100) {
            boolean isLogged=  PrefsHelper.getBoolean(getActivity(), "login_status_new", false);
            if (isLogged) {
                Intent cbIntent = new Intent(new Intent(getActivity(), CluesBuckActivity.class));
                // cbType 1 shows the show_cb section. Any other value, including the default 0,
                // shows show_cb_plus instead.
                if (cbType == 1) {// if clues bucks type
                    cbIntent.putExtra("show_cb", true);
                    cbIntent.putExtra("show_cb_plus", false);
                } else {
                    cbIntent.putExtra("show_cb", false);
                    cbIntent.putExtra("show_cb_plus", true);
                }
                getActivity().startActivity(cbIntent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here, before the view exists, lets onViewCreated choose the
        // loading path.
        if (getArguments() != null) {
            selectedPosition=getArguments().getInt("pos");
            url=getArguments().getString("url");
          }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cluesbucks_deeplink,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        pagerIndicator = view.findViewById(R.id.ll_pager_indicator);

        userLogRecycler = view.findViewById(R.id.rv_user_log);
        userLogRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cluesBookContainer = view.findViewById(R.id.ll_clues_book);
        // With nested scrolling off, the list scrolls together with its parent instead of on its
        // own.
        userLogRecycler.setNestedScrollingEnabled(false);

        progressBar = view.findViewById(R.id.progress_cluesbook);
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until setupViewPager hides it, and the deals container
        // stays hidden until showItems reveals it.
        cluesBookContainer.setVisibility(View.GONE);
        if(AppUtils2.isNotEmpty(url))
            fetchFromDeepLink(getActivity(),url);
        else
            fetchBalanceDetails(); // called api to get cb balance details
        // Deals load alongside the balance request, whichever balance path was chosen.
        loadDeals();
    }
}
