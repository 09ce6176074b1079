/*
 * Shows a user's Clues Bucks balance in a ViewPager with two indicator dots, and a list of
 * home-page content below it. When the view is created, the balance is fetched one of two ways: if
 * a "url" argument is present, its query parameters are POSTed as JSON; otherwise a secure request
 * is sent with the stored user id and segment. Both paths store the parsed result in
 * balanceDetails and then call setCluesBucksData to build the pager. Separately, getData loads the
 * home-page content into array and shows the list. A pager title click records clickedPosition,
 * which onActivityResult reads for request code 100.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.adapter.myaccount.CluesBucksPagerAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.bean.CluesBucksBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.myaccount.CluesBuckActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CluesBuckDeeplinkFragment extends Fragment {

    public static final String OMNI_PAGE_NAME = "Home:My Account:Clues Bucks";

    private ViewPager viewPager;
    private LinearLayout llViewPagerIndicator;
    /**
     * Written by parseCbBalance inside either balance request's parseData, then read by
     * setCluesBucksData when it builds the pager adapter.
     */
    private CluesBucksBalanceDetails balanceDetails;
    /**
     * Non-null and showing while a token request is in flight; getOrderDetailsFromToken checks
     * this to drop repeat calls.
     */
    private LoadingDialog progressDialog;
    /**
     * Initial pager page from the "pos" argument; 0 picks the first padding and indicator layout,
     * and any other value picks the second.
     */
    private int selectedPos = 0;
    /**
     * Defaults to empty, which makes onViewCreated take the fetchCBDetails path.
     */
    private String tokenUrl = "";
    private RecyclerView recyclerView;
    private LinearLayout llCluesBook;
    private ProgressBar progressBarCluesBook;
    /**
     * Filled by getData's parseData; it stays null if that parsing throws, and the adapter is then
     * given null.
     */
    private List<NewHomeBean> array;
    /**
     * Passed to the pager adapter so it can report which title was tapped.
     */
    public interface CbTitleClickListener{
        void onClick(int position);
    }

    /**
     * Last tapped title position; onActivityResult treats 1 as show_cb and every other value as
     * show_cb_plus.
     */
    private int clickedPosition = 0;

    /**
     * The arguments bundle is empty, so onCreate reads pos as 0 and url as null, because
     * Bundle.getString returns null for a missing key; that null replaces tokenUrl's empty
     * default.
     */
    public static CluesBuckDeeplinkFragment newInstance() {
        CluesBuckDeeplinkFragment cluesBucksFragment = new CluesBuckDeeplinkFragment();
        Bundle args = new Bundle();
        cluesBucksFragment.setArguments(args);
        return cluesBucksFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedPos = getArguments().getInt("pos");
            tokenUrl = this.getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cluesbucks_deeplink, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        llViewPagerIndicator = view.findViewById(R.id.ll_pager_indicator);
        recyclerView = view.findViewById(R.id.rv_user_log);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        llCluesBook = view.findViewById(R.id.ll_clues_book);
        recyclerView.setNestedScrollingEnabled(false);
        progressBarCluesBook = view.findViewById(R.id.progress_cluesbook);
        // The spinner stays up until setCluesBucksData hides it; the list container stays hidden
        // until getData's onResponse shows it.
        progressBarCluesBook.setVisibility(View.VISIBLE);
        llCluesBook.setVisibility(View.GONE);
        //set clues bucks data
        if(AppUtils2.isNotEmpty(tokenUrl))
            getOrderDetailsFromToken(getActivity(),tokenUrl);
        else
            fetchCBDetails();

        // Runs whichever balance path was taken, so the content list and the balance load at the
        // same time.
        getData();

    }

    private void getData(){
        // The zone code falls back to "0000" and the city id to an empty string when they are not
        // in preferences.
        String url = ServiceUrls.mobilePageUrl+"B&sc_z="+PrefsHelper.getString(getActivity(), Constants.currentZoneCode,"0000")+"&sc_p="+ PrefsHelper.getString(getActivity(),Constants.currentCityId,"");
        NetworkRequest networkRequest = new NetworkRequest<>(getActivity(), new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                try {
                    // The response must be a JSON array; the A/B result map is passed so the
                    // parser can use it.
                    JSONArray jsonArray = new JSONArray(response);
                    Map<String , String> gidMap = AppUtils2.getAbResultMap(getActivity());
                    array = Utils.doParseNewHomeBean(jsonArray, gidMap);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // Returns null because onResponse reads the parsed field array, not its argument.
                return null;
            }

            @Override
            public void onResponse(String response) {
                llCluesBook.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(new NewHomeAdapter(getActivity(),array,CluesBuckDeeplinkFragment.this,0,false,"",false,0,"CLUESBUCKS",false , null));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }

            // On error nothing changes, so the list container stays hidden.
            @Override
            public void onError(VolleyError error) {
            }
        });

        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(url);
    }

    private void fetchCBDetails() {
        // The path to the balance is response, then "msg", then "cb_balance_details". The list
        // returned from CluesBucksBean.parseData is not used by onResponse.
        NetworkRequest networkRequest = new NetworkRequest<>(getActivity(), List.class, new NetworkRequest.ResponseListener<List>() {
            @Override
            public List parseData(String response) {
                try {
                    JSONObject errorMsgJsonObject = new JSONObject(response);
                    errorMsgJsonObject = JsonUtils.getJsonObject("msg", errorMsgJsonObject);
                    JSONObject cbBalanceDetails = JsonUtils.getJsonObject("cb_balance_details", errorMsgJsonObject);
                    balanceDetails = parseCbBalance(cbBalanceDetails);
                    return CluesBucksBean.parseData(errorMsgJsonObject);
                } catch (Exception ex) {
                    LogUtils.logDebug(ex.toString());
                }
                return null;
            }

            @Override
            public void onResponse(List response) {
                // Runs on every response, so if parsing threw, balanceDetails keeps its earlier
                // value, which may be null.
                setCluesBucksData();
            }

            @Override
            public void onError(VolleyError error) {
                // Only logs; the balance spinner stays visible.
                error.printStackTrace();
            }
        });
        networkRequest.setSecureRequest(true);
        String userId = PrefsHelper.getString(getActivity(), "user_id", "");
        String userSegment = PrefsHelper.getString(getActivity(), "user_segment", "");
        // Stored values are added to the URL as they are; empty strings are sent when no value is
        // stored.
        networkRequest.execute(ServiceUrls.cluesBucksUrl + "&user_id=" + userId + "&user_segment=" + userSegment);
    }


    /**
     * Selecting a page rebuilds the two dots and sets uneven side padding. For example, position 0
     * gives 15dp left and 30dp right with the selected dot first; any other position gives 30dp
     * left and 10dp right with the selected dot second.
     */
    private ViewPager.OnPageChangeListener createOnPageChangeListener() {
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without this clear, each page change would add two more dots.
                llViewPagerIndicator.removeAllViews();
                if (position == 0) {
                    viewPager.setPadding(AppUtils2.dpToPx(getActivity(), 15), 0, AppUtils2.dpToPx(getActivity(), 30), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), 1);
                } else {
                    viewPager.setPadding(AppUtils2.dpToPx(getActivity(), 30), 0, AppUtils2.dpToPx(getActivity(), 10), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), 1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        return onPageChangeListener;

    }

    /**
     * Maps "non_cb_plus_total" to cb and "cb_plus_total" to cbPlus. The expiry lists come from the
     * nested "datewise_cb_expiry_data", and percent and max_cap come from
     * "user_applicable_configurations".
     */
    private CluesBucksBalanceDetails parseCbBalance(JSONObject cbBalanceDetails) {
        CluesBucksBalanceDetails balanceDetails = new CluesBucksBalanceDetails();
        balanceDetails.cb = JsonUtils.optInt("non_cb_plus_total", cbBalanceDetails);
        balanceDetails.cbPlus =  JsonUtils.optInt("cb_plus_total", cbBalanceDetails);
        JSONObject cbExpiryInfo = JsonUtils.getJsonObject("datewise_cb_expiry_data", cbBalanceDetails);
        balanceDetails.cbInfo = parseInfo(JsonUtils.getJsonArray("non_cb_plus_expiry_data", cbExpiryInfo));
        balanceDetails.cbPlusInfo = parseInfo(JsonUtils.getJsonArray("cb_plus_expiry_data", cbExpiryInfo));
        JSONObject cbUpgrade = JsonUtils.getJsonObject("user_applicable_configurations", cbBalanceDetails);
        balanceDetails.percent = JsonUtils.optInt("percent", cbUpgrade);
        balanceDetails.maxCb = JsonUtils.optInt("max_cap", cbUpgrade);

        return balanceDetails;
    }


    /**
     * Returns an empty list, never null, when the array is null or has no entries. Each entry
     * becomes an expiry amount and date kept as strings.
     */
    private List<CluesBucksBalanceInfo> parseInfo(JSONArray jsonArray) {
        JSONObject jsonObj;
        CluesBucksBalanceInfo balanceInfo;
        List<CluesBucksBalanceInfo> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObj = JsonUtils.optJsonObjectAt(i, jsonArray);
                balanceInfo = new CluesBucksBalanceInfo();
                balanceInfo.expiryCb = JsonUtils.optString("expiring_cb", jsonObj);
                balanceInfo.expiryCbDate = JsonUtils.optString("expiring_date", jsonObj);
                list.add(balanceInfo);
            }
        }
        return list;
    }

    /**
     * If the loading dialog is already showing, the call returns at once, so only one token
     * request runs at a time.
     */
    public void getOrderDetailsFromToken(Context context, String tokenUrl){
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = LoadingDialog.show(getActivity(), "", "");
        NetworkRequest.ResponseListener<String> listener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    JSONObject subHeader = JsonUtils.getJsonObject("response", object);
                    balanceDetails = parseCbBalance(subHeader);
                    // Any non-empty string tells onResponse to render; null from the catch means
                    // nothing is rendered after the dialog closes.
                    return "success";
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on both success and error, so a later call can run.
                LoadingDialog.dismiss(progressDialog);
                if(AppUtils2.isNotEmpty(response)){
                    setCluesBucksData();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
            }
        };

        // Turns the token URL's query into a JSON body. For example, "a=1&b=x%20y" becomes
        // {"a":"1","b":"x y","platform":"A"}.
        JSONObject urljson = new JSONObject();
        try{
            Uri converted = Uri.parse(tokenUrl);
            // The encoded query is split before decoding, so an encoded "&" or "=" inside a value
            // does not break a pair apart.
            String qry = converted.getEncodedQuery();
            String[] attributes = qry.split("&");
            for (String attr : attributes) {
                // If a pair has no "=", split is -1 and substring throws. The catch then skips the
                // rest of the pairs and the platform key, and only the pairs added so far are
                // sent. A URL with no query throws too, so "{}" is sent.
                int split = attr.indexOf("=");
                urljson.put(URLDecoder.decode(attr.substring(0, split), "UTF-8"), URLDecoder.decode(attr.substring(split + 1), "UTF-8"));
            }
            // Put after the query pairs, so it replaces any "platform" key the query contained.
            urljson.put("platform","A");

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The request is sent even if building the body failed.
        NetworkRequest<String> request = new NetworkRequest<>(context, String.class, listener);
        request.setBody(urljson.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(ServiceUrls.userCluesBucksInfoUrl);
    }

    /**
     * Called from both balance callbacks. It skips all view work once the fragment is no longer
     * attached, and any exception is logged instead of thrown.
     */
    private void setCluesBucksData(){
        try {
            if (isAdded()) {
                progressBarCluesBook.setVisibility(View.GONE);
                CluesBucksPagerAdapter pagerAdapter = new CluesBucksPagerAdapter(getActivity(),balanceDetails);
                pagerAdapter.setListener(new CbTitleClickListener() {
                    @Override
                    public void onClick(int position) {
                        clickedPosition = position;
                    }
                });
                viewPager.setAdapter(pagerAdapter);
                // Keeping two offscreen pages and turning off padding clipping lets the next page
                // show inside the padding set below.
                viewPager.setOffscreenPageLimit(2);
                viewPager.setClipToPadding(false);
                // The change listener is added after this call, so it does not fire for this
                // initial page; the dots for selectedPos are built directly below.
                viewPager.setCurrentItem(selectedPos, true);
                // Each call adds another listener to the pager.
                viewPager.addOnPageChangeListener(createOnPageChangeListener());
                if (llViewPagerIndicator != null)
                    llViewPagerIndicator.removeAllViews();
                if (selectedPos == 0) {
                    viewPager.setPadding(AppUtils2.dpToPx(getActivity(), 15), 0, AppUtils2.dpToPx(getActivity(), 30), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), 1);
                } else {
                    viewPager.setPadding(AppUtils2.dpToPx(getActivity(), 30), 0, AppUtils2.dpToPx(getActivity(), 10), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), 0);
                    llViewPagerIndicator.addView(LayoutInflater.from(getActivity()).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), 1);
                }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Handles only request code 100, and resultCode is ignored. If the login flag is now set, it
     * opens CluesBuckActivity. With the default clickedPosition of 0, show_cb_plus is true and
     * show_cb is false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if(requestCode == 100){
            boolean isLoggedIn = PrefsHelper.getBoolean(getActivity(), "login_status_new", false);
            if (isLoggedIn) {
                Intent intent1 = new Intent(new Intent(getActivity(), CluesBuckActivity.class));
                if(clickedPosition == 1){
                    intent1.putExtra("show_cb",true);
                    intent1.putExtra("show_cb_plus",false);
                }else {
                    intent1.putExtra("show_cb",false);
                    intent1.putExtra("show_cb_plus",true);
                }
                getActivity().startActivity(intent1);
            }
        }

        // The superclass is called for every request code, after the code above runs.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
