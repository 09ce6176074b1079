/*
 * Shows a CluesBucks history as tabs, one per group returned by the server, each tab holding a
 * CluesBucksHistoryFragment for that group. The show_cb and show_cb_plus intent flags choose the
 * toolbar title, the type query parameter and the JSON section the groups are read from, and
 * show_cb wins when both are set. The pager adapter reads the shared groupInfoList directly, so
 * the pager starts with no tabs. When loadCbGroups succeeds, it replaces that list and notifies
 * the adapter. onResume reports the page state to analytics on every resume.
 */
package com.veldania.activities.myaccount;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.GetCBGroupInfoBean;
import com.veldania.fragments.CluesBucksHistoryFragment;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CluesBuckActivity extends BaseActivity {


    /**
     * With neither flag set, the screen behaves like show_cb in its title and parsed section, but
     * it requests type 1 instead of 2.
     */
    private boolean showCb = false;
    private boolean showCbPlus = false;
    private ViewPager viewPager;
    private CluesBucksPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Empty until the group request succeeds, so getCount returns 0 and no tabs are shown before
     * then.
     */
    private List<GetCBGroupInfoBean> groupInfoList = new ArrayList<>();

    public CluesBuckActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clues_bucks);
        if (getIntent() != null) {
            showCb = getIntent().getBooleanExtra("show_cb", false);
            showCbPlus = getIntent().getBooleanExtra("show_cb_plus", false);
        }
        if (showCb) {
            setupDrawerToolbar("CluesBucks History");
        } else if (showCbPlus) {
            setupDrawerToolbar("CluesBucks+ History");
        } else {
            setupDrawerToolbar("CluesBucks History");
        }
        TabLayout tabLayout = ((TabLayout) findViewById(R.id.tl_cluesbucks));
        viewPager = (ViewPager) findViewById(R.id.vp_cluesbucks);
        // The adapter reads groupInfoList on every call, so replacing the list and notifying the
        // adapter is enough to rebuild the tabs.
        pagerAdapter = new CluesBucksPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Tabs take their labels from getPageTitle, so they appear once the adapter reports
        // groups.
        tabLayout.setupWithViewPager(viewPager);
        AppUtils.setElevationAndHideOther(findViewById(R.id.toolbar), findViewById(R.id.view_layout_separator), 0f);
        AppUtils.setElevationAndHideOther(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_separator), 14f);

        // Called after the pager and tabs exist, because the success callback notifies the adapter
        // and sets the pager limit.
        loadCbGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Hashtable<String, Object> context = new Hashtable<>();
            context.put("pageName.page", "Home:My Account:Clues Bucks");
            context.put("cat.pageType", "My Clues Bucks");
            context.put("cat.subLevProp", "My Clues Bucks");
            context.put("cat.metaLevProp", "My Account : My Clues Bucks");
            context.put("cat.leafLevProp", "My Clues Bucks");
            // Sent on every resume, not just the first time, so returning to the screen is tracked
            // again.
            AnalyticsTracker.trackState(this, "Home:My Account:Clues Bucks", context);
            LogUtils.logCrashlytics("CluesBucks Page Opened");
        } catch (Exception e) {
            LogUtils.logDebug(e.toString());
        }
    }

    private void loadCbGroups() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);

        TokenRequester<List<GetCBGroupInfoBean>> request = new TokenRequester<>(this, new TokenRequester.Listener<List<GetCBGroupInfoBean>>() {
            @Override
            public void onSuccess(List<GetCBGroupInfoBean> list) {
                // A null list, meaning any parse failure, leaves the existing tabs in place and
                // only closes the dialog.
                loadingDialog.dismiss();
                if (list != null) {
                    groupInfoList = list;
                    pagerAdapter.notifyDataSetChanged();
                    // A limit equal to the group count keeps every tab's fragment alive, so
                    // switching tabs does not recreate them; for example, 3 groups keep all 3
                    // pages.
                    viewPager.setOffscreenPageLimit(groupInfoList.size());
                }
            }

            @Override
            public List<GetCBGroupInfoBean> parseResponse(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    JSONObject responseObject = JsonUtils.getJsonObject("response", response);
                    // Groups are read from response.cb unless only show_cb_plus is set, in which
                    // case response.cb_plus is used; either way the array is under group_data.
                    JSONArray groups = JsonUtils.getJsonArray("group_data", showCb?JsonUtils.getJsonObject("cb", responseObject):(showCbPlus?JsonUtils.getJsonObject("cb_plus", responseObject):JsonUtils.getJsonObject("cb", responseObject)));
                    if (groups != null) {
                        return GetCBGroupInfoBean.parseList(groups);
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(e.toString());
                }
                // Also reached when group_data is missing, so onSuccess receives null and does not
                // touch the adapter.
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                // Errors only close the dialog; the tabs stay as they were, empty if no earlier
                // load succeeded.
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        });
        request.setUseTokenParams(true);
        String userId = PrefsHelper.getString(this, "user_id", "");
        String token = PrefsHelper.getString(this, "token", "");
        // Session values come from preferences, with an empty string for any that are missing;
        // type is appended below.
        String urlCbGroupInfo = ServiceUrls.cbGroupInfoUrl + "&user_id=" + userId + "&ttl=" + PrefsHelper.getString(this, "ttl", "") + "&token=" + token+"&type=";
        // Type 2 for show_cb, 3 for show_cb_plus and 1 for neither, checked in that order, so
        // show_cb wins when both are set.
        if(showCb) {
            urlCbGroupInfo+="2";
        }else if(showCbPlus) {
            urlCbGroupInfo+="3";
        }else{
            urlCbGroupInfo+="1";
        }
        // The session token is masked in the log output
        Log.i("Cluesbucks Url",urlCbGroupInfo.replace("&token=" + token, "&token=***"));
        request.fetch(urlCbGroupInfo);
    }

    class CluesBucksPagerAdapter extends FragmentPagerAdapter {

        CluesBucksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return groupInfoList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // When showCount is set, the count is appended without a space; for example, a group
            // "Earned" with count 4 gives "Earned(4)".
            if(groupInfoList.get(position).showCount) {
                return groupInfoList.get(position).name + "("+groupInfoList.get(position).count+")";
            }else{
                return groupInfoList.get(position).name;
            }

        }

        @Override
        public Fragment getItem(int i) {
            Bundle fragmentArgs = new Bundle();
            // Each page's fragment gets the group's name and ID plus both flags, so it can query
            // the matching history.
            fragmentArgs.putString("name", groupInfoList.get(i).name);
            fragmentArgs.putString("gid", groupInfoList.get(i).groupId);
            fragmentArgs.putBoolean("show_cb", showCb);
            fragmentArgs.putBoolean("show_cb_plus", showCbPlus);
            Fragment fragment = new CluesBucksHistoryFragment();
            fragment.setArguments(fragmentArgs);
            return fragment;
        }
    }
}
