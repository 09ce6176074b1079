/*
 * Feeds a ViewPager with up to two pages of ranked search terms taken from a TrendingList: a
 * hot-trends page when that list has items, then a popular-searches page when that list has items.
 * setData stores the list and calls notifyDataSetChanged. getCount, getPageTitle and
 * instantiateItem all read that same stored list, so titles and page content stay in step with
 * which lists are non-empty. Each page is a two-column view of numbered TextViews built in code.
 * Tapping one starts a product search for its term through DeepLinkRouter and reports the tap to
 * AnalyticsTracker with the section position, section name and rank.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.home.TrendingData;
import com.veldania.bean.home.TrendingList;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ui.DeepLinkRouter;

import java.util.List;

public class HomeTabsAdapter extends PagerAdapter {
    private Context context;
    /**
     * Titles are read by page position, shifted by one when there is no "Hot Trends" page.
     */
    private String[] tabTitles = new String[]{"Hot Trends", "Popular Search"};
    /**
     * Null until setData is called; while it is null the pager shows no pages.
     */
    private TrendingList homeData;
    /**
     * Passed unchanged into every analytics event, together with sectionName.
     */
    private int sectionPosition;
    private String sectionName;

    /**
     * The context is cast to Activity when pages are built, outside any try block, so it must be
     * an Activity. Taps also cast it to HomeActivity, and a failed cast there is caught and
     * printed.
     */
    HomeTabsAdapter(Context context, int sectionPosition, String sectionName) {
        this.context = context;
        this.sectionPosition = sectionPosition;
        this.sectionName = sectionName;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Counts one page for each non-empty list: 2 when both have items, 1 when only one does,
        // and 0 when homeData is null or both lists are empty.
        int i = 0;
        if (homeData != null) {
            if (homeData.hotTrends != null && homeData.hotTrends.size() > 0) {
                i = 1;
            }
            if (!(homeData.popularSearches == null || homeData.popularSearches.size() <= 0)) {
                i++;
            }
        }
        return i;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without hot trends the only page is position 0, and it must read the second title, so
        // the index is shifted by one; with hot trends, positions map directly to titles.
        return this.tabTitles[hasHotTrends() ? position : position + 1];
    }

    private boolean hasHotTrends() {
        return homeData != null && homeData.hotTrends != null && homeData.hotTrends.size() > 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (homeData != null) {
            // Page 0 is built from hot trends when that list has items, and any other page from popular searches.
            if (position == 0 && hasHotTrends()) {
                if (homeData.hotTrends != null) {
                    view = buildTabPage(container, homeData.hotTrends);
                }
            } else if (homeData.popularSearches != null) {
                view = buildTabPage(container, homeData.popularSearches);
            }
        }
        // When no list fits the position, an empty View is returned without being added to the
        // container; isViewFromObject still matches it by identity.
        if (view == null) {
            return new View(context);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys: instantiateItem returns the view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    private View buildTabPage(ViewGroup container, final List<TrendingData> trendingData) {
        LinearLayout ll_content = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_content.setOrientation(LinearLayout.HORIZONTAL);
        ll_content.setLayoutParams(linearLayoutParams);
        ll_content.setWeightSum(2f);

        LinearLayout layoutLeft = new LinearLayout(context);
        LinearLayout.LayoutParams llParamsForLeftPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutLeft.setOrientation(LinearLayout.VERTICAL);
        layoutLeft.setLayoutParams(llParamsForLeftPanel);

        LinearLayout layoutRight = new LinearLayout(context);
        layoutRight.setOrientation(LinearLayout.VERTICAL);
        layoutRight.setLayoutParams(llParamsForLeftPanel);

        int itemPaddingHorizontal = (int) context.getResources().getDimension(R.dimen.padding_10);
        int tabCount;
        // The left column takes the larger half. For example, 7 terms give tabCount 4, so ranks
        // 1–4 go left and 5–7 go right; 8 terms split 4 and 4.
        if (trendingData.size() % 2 == 0) {
            tabCount = trendingData.size() / 2;
        } else {
            tabCount = (trendingData.size() / 2) + 1;
        }

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row is fixed at 36dp, converted to pixels through the Activity cast of the context.
        itemParams.height = AppUtils2.dpToPx((Activity) context, 36f);

        for (int i = 0; i < tabCount; i++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(itemParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Every left-column row shows a leading zero in its own font colour, then the
            // one-based rank, two non-breaking spaces and the title.
            textView.setText(Html.fromHtml("<font color='#ffffff'>0</font><font color='#757575'>" + (i + 1) + "</font>&nbsp;&nbsp;<font color='#212121'>" + trendingData.get(i).title));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            textView.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
            layoutLeft.addView(textView);
            // The one-based rank, i + 1, goes to analytics, while the tag keeps the zero-based
            // index used to look the term up again on tap.
            final int finalRank = i + 1;
            textView.setTag(i);
            textView.setOnClickListener(view -> onFirstColumnClick(trendingData, finalRank, view));
        }

        for (int j = tabCount; j < trendingData.size(); j++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(itemParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Only ranks 1 to 9 (j below 9) get the leading zero; from rank 10 on, the number is
            // shown as is, so j = 9 shows 10.
            if (j < 9) {
                textView.setText(Html.fromHtml("<font color='#ffffff'>0</font><font color='#757575'>" + (j + 1) + "</font>&nbsp;&nbsp;<font color='#212121'>" + trendingData.get(j).title));
            } else {
                textView.setText(Html.fromHtml("<font color='#757575'>" + (j + 1) + "</font>&nbsp;&nbsp;<font color='#212121'>" + trendingData.get(j).title));
            }
            textView.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            layoutRight.addView(textView);
            final int finalRank = j + 1;
            textView.setTag(j);
            textView.setOnClickListener(view -> onSecondColumnClick(trendingData, finalRank, view));
        }

        ll_content.addView(layoutLeft);
        ll_content.addView(layoutRight);
        // The page is added to the container here, as PagerAdapter expects of instantiateItem, and
        // destroyItem removes it again.
        container.addView(ll_content);
        return ll_content;
    }

    /**
     * Reads the zero-based index from the tapped view's tag and starts a product search for that
     * term. It then logs the tap with the one-based rank. Any exception in these steps, such as a
     * failed cast of the context, is caught and printed.
     */
    private void onFirstColumnClick(List trendingData, int finalRank, View view) {
        try {
            int tag = (int) view.getTag();
            DeepLinkRouter.getInstance()
                    .searchProducts((Activity) context, ((TrendingData) trendingData.get(tag)).searchTerm, false, "-1", -1, false, "", "", true);
            AnalyticsTracker.trackHotDealBanner((HomeActivity) context,
                    -1,
                    "",
                    sectionPosition,
                    "",
                    "Home",
                    "",
                    sectionName,
                    finalRank,
                    ((TrendingData) trendingData.get(tag)).searchTerm,
                    "",
                    "",
                    "",
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as onFirstColumnClick for right-column rows. Their tags already hold
     * indexes past the left column, so they index the full list directly.
     */
    private void onSecondColumnClick(List homeData, int finalRank, View view) {
        try {
            int tag = (int) view.getTag();
            DeepLinkRouter.getInstance()
                    .searchProducts((Activity) context, ((TrendingData) homeData.get(tag)).searchTerm, false, "-1", -1, false, "", "", true);
            AnalyticsTracker.trackHotDealBanner((HomeActivity) context,
                    -1,
                    "",
                    sectionPosition,
                    "",
                    "Home",
                    "",
                    sectionName,
                    finalRank,
                    ((TrendingData) homeData.get(tag)).searchTerm,
                    "",
                    "",
                    "",
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored list and asks the pager to refresh its count and titles.
     */
    public void setData(TrendingList trendingList) {
        homeData = trendingList;
        notifyDataSetChanged();
    }
}
