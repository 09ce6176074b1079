/*
 * Shows the signed-in user's CluesBucks history as tabs, one tab per group the server returns.
 * onCreate reads two intent flags, show_cb and show_cb_plus, which choose the toolbar title, the
 * request type and the JSON branch to parse. It then attaches the inner pager adapter and the
 * TabLayout and calls getCbGroupInfo. That method shows a non-cancelable dialog and builds the URL
 * from stored user_id, ttl and token. On success it swaps in the shared group list, and the
 * adapter then builds one CluesBucksHistoryFragment per group, passing the group's name, gid and
 * both flags.
 */
package com.veldania.myaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.CluesBucksAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.GetCBGroupInfoBean;
import com.veldania.fragments.CluesBucksHistoryFragment;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity gives user an option to view the history of
 * CluesBucks criditings, grouped into tabs
 */
public class  CluesBuckActivity extends VeldaniaBaseActivity {

    private CluesBucksAdapter cluesBucksAdapter;
    private LinearLayoutManager linearLayoutManager;
    private boolean loading = true;
    private int pageNum = 1;
    public boolean toLoadMore = true;
    /**
     * If both flags arrive true, show_cb wins everywhere because each branch tests it first. For
     * example, both true gives the title "CluesBucks History", type=2 and the "cb" JSON branch.
     */
    public boolean showCluesBucksPage = false;
    public boolean showCluesBucksPlusPage = false;
    private boolean isTracked = false;
    private LoadingDialog customProgressDialog;
    CluesBuckActivityAdapter cluesBuckActivityAdapter;
    private TabLayout cluesbucksTabLayout;
    private ViewPager viewPagerCluesBucks;
    private CluesBucksBalanceDetails balanceDetails;
    public static final String OMNI_PAGE_NAME = "Home:My Account:Clues Bucks";
    private TextView tvCluesBucksHeader;
    /**
     * Shared with the adapter, which reads it on every call. It starts empty, so the pager shows
     * no tabs until onResponse replaces the reference.
     */
    List<GetCBGroupInfoBean> getCBGroupInfoBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clues_bucks);
        // Missing extras default to false. Both false still shows the CluesBucks title and parses
        // "cb", but the request uses type=1 instead of type=2.
        if (getIntent() != null) {
            showCluesBucksPage = getIntent().getBooleanExtra("show_cb", false);
            showCluesBucksPlusPage = getIntent().getBooleanExtra("show_cb_plus", false);
        }
        if (showCluesBucksPage) {
            setToolBar("CluesBucks History");
        } else if (showCluesBucksPlusPage) {
            setToolBar("CluesBucks+ History");
        } else {
            setToolBar("CluesBucks History");
        }

        linearLayoutManager = new LinearLayoutManager(this);

        cluesbucksTabLayout = (TabLayout) findViewById(R.id.tl_cluesbucks);
        viewPagerCluesBucks = (ViewPager) findViewById(R.id.vp_cluesbucks);

        // Created before any data exists, so getCount is 0 until the group response arrives and
        // notifyDataSetChanged is called.
        cluesBuckActivityAdapter = new CluesBuckActivityAdapter(getSupportFragmentManager());
        viewPagerCluesBucks.setAdapter(cluesBuckActivityAdapter);
        viewPagerCluesBucks.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Tab labels come from the adapter's getPageTitle and are rebuilt when the adapter
        // notifies a data change.
        cluesbucksTabLayout.setupWithViewPager(viewPagerCluesBucks);
        CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator), 0);
        CommonUtils.setElevationOnView(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_seperator), 14);

        //fetches group wise cluesbucks information
        getCbGroupInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tracks the page state on every resume, not just the first one. Any exception from building
     * or sending the event is only logged, so a tracking failure does not stop the screen from
     * showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Hashtable<String, Object> hashEvent = new Hashtable<>();
            hashEvent.put("pageName.page", OMNI_PAGE_NAME);
            hashEvent.put("cat.pageType", "My Clues Bucks");
            hashEvent.put("cat.subLevProp", "My Clues Bucks");
            hashEvent.put("cat.metaLevProp", "My Account : My Clues Bucks");
            hashEvent.put("cat.leafLevProp", "My Clues Bucks");
            OmnitureTrackingHelper.trackState(CluesBuckActivity.this, OMNI_PAGE_NAME, hashEvent);
            LogUtils.logException("CluesBucks Page Opened");
        } catch (Exception e) {
            LogUtils.logDebug(e.toString());
        }
    }

    /**
     * Both spans cover the whole string, making every character white and drawn at 80% of the
     * normal size. A failure here, such as a null actionBar, is caught and logged, and the title
     * is left unchanged.
     */
    public void setActionBarTitle(ActionBar actionBar, String title) {
        try {
            Spannable spannableTitle = new SpannableString(title);
            spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableTitle.setSpan(new RelativeSizeSpan(0.80f), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableTitle);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Holds no data of its own. Every method indexes the outer getCBGroupInfoBeanList, so the
     * position must be below that list's current size.
     */
    public class CluesBuckActivityAdapter extends FragmentPagerAdapter {
        public static final String KEY_NAME = "name";
        public static final String KEY_GID = "gid";

        CluesBuckActivityAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The arguments carry the group's name and gid under KEY_NAME and KEY_GID, plus both page
         * flags, so each fragment can make its own group-specific request.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_NAME, getCBGroupInfoBeanList.get(position).name);
            bundle.putString(KEY_GID, getCBGroupInfoBeanList.get(position).gid);
            bundle.putBoolean("show_cb", showCluesBucksPage);
            bundle.putBoolean("show_cb_plus", showCluesBucksPlusPage);
            Fragment cluesBucksHistoryFragment = new CluesBucksHistoryFragment();
            cluesBucksHistoryFragment.setArguments(bundle);
            return cluesBucksHistoryFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Appends the count only when the group asks for it. For example, name "Earned" with
            // count 5 and showCount true gives "Earned(5)", while showCount false gives just
            // "Earned".
            if (getCBGroupInfoBeanList.get(position).showCount) {
                return getCBGroupInfoBeanList.get(position).name + "(" + getCBGroupInfoBeanList.get(position).count + ")";
            } else
                return getCBGroupInfoBeanList.get(position).name;
        }

        @Override
        public int getCount() {
            return getCBGroupInfoBeanList.size();
        }
    }

    private void getCbGroupInfo() {
        customProgressDialog = new LoadingDialog(this);
        customProgressDialog.show();
        // The dialog cannot be dismissed by the user. Both onResponse and onError close it, so
        // every completed request ends the blocking state.
        customProgressDialog.setCancelable(false);
        NetworkRequest<List> groupInfoRequest = new NetworkRequest<List>(this, List.class, new NetworkRequest.ResponseListener<List>() {
            @Override
            public List parseData(String response) {

                try {
                    // The path followed is "response", then "cb" or "cb_plus", then the
                    // "group_data" array. Any exception along this path returns null, and
                    // onResponse then leaves the tabs empty.
                    JSONObject responseJo = JsonUtils.getJsonObject("response", new JSONObject(response));
                    JSONObject groupDataJo = new JSONObject();
                    // This follows the same flag order as onCreate and the URL builder. Changing
                    // one of the three places without the others would request one type and parse
                    // another.
                    if (showCluesBucksPage) {
                        groupDataJo = JsonUtils.getJsonObject("cb", responseJo);
                    } else if (showCluesBucksPlusPage) {
                        groupDataJo = JsonUtils.getJsonObject("cb_plus", responseJo);
                    } else {
                        groupDataJo = JsonUtils.getJsonObject("cb", responseJo);
                    }
                    JSONArray groupDataJa = JsonUtils.getJsonArray("group_data", groupDataJo);
                    return GetCBGroupInfoBean.parseData(groupDataJa);
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                }
                return null;
            }

            @Override
            public void onResponse(List getCBGroupInfoBeans) {
                customProgressDialog.dismiss();
                if (getCBGroupInfoBeans != null) {
                    // The list reference is replaced rather than appended to, so a repeated call
                    // discards the earlier groups.
                    getCBGroupInfoBeanList = getCBGroupInfoBeans;
                    cluesBuckActivityAdapter.notifyDataSetChanged();
                    // Keeps every tab's fragment alive; for example, 3 groups give a limit of 3.
                    // An empty list gives 0, which ViewPager raises to its default of 1.
                    viewPagerCluesBucks.setOffscreenPageLimit(getCBGroupInfoBeanList.size());
                }
            }

            @Override
            public void onError(VolleyError error) {
                customProgressDialog.dismiss();
                error.printStackTrace();
            }
        });
        groupInfoRequest.setSecureRequest(true);
        // The flags map to type=2 for show_cb, type=3 for show_cb_plus and type=1 otherwise.
        // Missing preferences are sent as empty parameter values rather than being skipped.
        String encryptedUrl = "";
        if (showCluesBucksPage) {
            encryptedUrl = ServiceUrls.cbGroupInfoUrl + "&user_id=" + PrefsHelper.getString(this, "user_id", "") +
                    "&ttl=" + PrefsHelper.getString(this, "ttl", "") + "&token=" + PrefsHelper.getString(this, "token", "") + "&type=2";
        } else if (showCluesBucksPlusPage) {
            encryptedUrl = ServiceUrls.cbGroupInfoUrl + "&user_id=" + PrefsHelper.getString(this, "user_id", "") +
                    "&ttl=" + PrefsHelper.getString(this, "ttl", "") + "&token=" + PrefsHelper.getString(this, "token", "") + "&type=3";

        } else {
            encryptedUrl = ServiceUrls.cbGroupInfoUrl + "&user_id=" + PrefsHelper.getString(this, "user_id", "") +
                    "&ttl=" + PrefsHelper.getString(this, "ttl", "") + "&token=" + PrefsHelper.getString(this, "token", "") + "&type=1";
        }
        // the full url carries the session token, so only the endpoint is logged
        Log.i("Cluesbucks Url", ServiceUrls.cbGroupInfoUrl);
        // The request is sent with the full URL, including the token, even though only the base
        // endpoint is logged above.
        groupInfoRequest.execute(encryptedUrl);
    }

}
