/*
 * Shows a category landing list: a header with the category path, an auto-advancing banner pager
 * and a list of subcategory names built from fragment arguments. onCreate and onViewCreated both
 * read the "data", "banner" and "BreadCrumb" arguments. onViewCreated then calls bindCategoryList,
 * which sets the title and calls setupHeaderAndBanner before the list adapter is attached. Taps on
 * a banner or a list row build a GetProductHelperBean for a category URL and hand it to
 * PlpApiClient to open a product list; a banner whose object type is "P" opens a product page
 * instead. A Timer started with the banner is cancelled in onStop, and onStart sends screen and
 * state analytics built from the breadcrumb.
 */
package com.veldania.fragments.plp;

import com.veldania.analytics.GoogleTracker;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.adapter.CirclePageIndicator;
import com.veldania.adapter.StringListAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.home.DealsBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.network.RequestManager;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.PlpApiClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fields are filled in onCreate and refreshed in onViewCreated; viewPager and slideTimer are only
 * set when there is at least one banner.
 */
public class CategoryListFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private Bundle arguments;
    private Handler handler;
    private ViewPager viewPager;
    /**
     * Deals shown in the banner pager; when null or empty, the pager, arrows and timer are never
     * set up.
     */
    private ArrayList<DealsBean> banners = null;
    private ArrayList<MetacategoriesBean> categories = null;
    private String breadCrumb;
    /**
     * Number of banner pages; the slide runnable and the arrow handler use it to wrap around.
     */
    private int bannerCount = 0;
    private Timer slideTimer;
    /**
     * Shared click handler for banner images; each image's tag is the DealsBean it shows, set in
     * instantiateItem.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DealsBean deal = (DealsBean) v.getTag();
            // Object type "P" opens the product detail screen with the deal id and title; any
            // other type is treated as a category id.
            if ("P".equalsIgnoreCase(deal.getObjectType())) {
                AppUtils2.openProductDetail(activity, "" + deal.getDealId(), deal.getTitle(), "", "CLP");
            } else {
                // open PLP screen for the category.

                LogUtils.logDebugTag("DS", "NEW PLP code Cat_ID=" + deal.getDealId());

                String newCategoryID = "" + deal.getDealId();

                String serviceUrl = ServiceUrls.categoryUrl + newCategoryID;

                // Same request shape as a category list tap: a "category" base URL built from the
                // id, with isOpenNewPLP set.
                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                getProductHelperBean.baseUrlType = "category";
                getProductHelperBean.baseUrl = serviceUrl;
                getProductHelperBean.isOpenNewPLP = true;      //need to just open PLP or just update the data;
                getProductHelperBean.extraVal = "" + newCategoryID;

                PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);

            }
        }
    };
    /**
     * Advances the pager one page and wraps to the first page after the last, e.g. with 3 banners
     * page 2 goes to page 0.
     */
    private Runnable slideRunnable = new Runnable() {

        @Override
        public void run() {
            if(viewPager.getCurrentItem() < bannerCount-1)
            {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            }
            else
            {
                viewPager.setCurrentItem(0);
            }
        }
    };

    /**
     * Builds the list header and the banner pager; it does nothing unless banners is non-empty and
     * the fragment view exists.
     */
    private void setupHeaderAndBanner(ListView lvBrands) {
        if (banners != null && banners.size() > 0) {
            if (getView() != null) {
                bannerCount = banners.size();
                View brandListHeader = activity.getLayoutInflater().inflate(R.layout.category_landing_header, lvBrands, false);
                String categoryHeader = AppUtils2.formatCategoryPath(breadCrumb, 1);
                RelativeLayout layout = (RelativeLayout) brandListHeader.findViewById(R.id.categories);
                final ImageView arrow = (ImageView) brandListHeader.findViewById(R.id.viewcategories);
                TextView title = (TextView) brandListHeader.findViewById(R.id.textcategories);
                // With a formatted path, the title shows it and the arrow is hidden; without one,
                // the whole category row is hidden.
                if (categoryHeader != null && categoryHeader.length() > 0) {
                    title.setText(categoryHeader);
                    arrow.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                lvBrands.addHeaderView(brandListHeader);
                // The pager, arrows and indicator come from the fragment's root view, not from the
                // inflated header.
                viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                params.height = AppUtils.getPercentWidth47(activity);
                ImageView leftArrow = (ImageView) getView().findViewById(R.id.arrow_left);
                ImageView rightArrow = (ImageView) getView().findViewById(R.id.arrow_right);

                leftArrow.setOnClickListener(this);
                rightArrow.setOnClickListener(this);

                // Keeps up to 3 pages on each side of the current one alive, so neighbouring
                // banners are not re-inflated and reloaded on each swipe.
                viewPager.setOffscreenPageLimit(3);
                BannerPagerAdapter adapter = new BannerPagerAdapter(banners);
                viewPager.setAdapter(adapter);
                CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
                // auto-advance the banners every 8 seconds
                slideTimer = new Timer();
                slideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(slideRunnable);
                    }
                }, 8000, 8000);
                // The listener is registered on the indicator, which is bound to the pager just
                // below.
                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // position is the zero-based page index, sent as the event label.
                        GoogleTracker.trackEvent("HomeScreen Top Banner", "Swipe", "" + position, activity);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                indicator.setViewPager(viewPager);
            }
        }
    }

    /**
     * Clears the saved search text, sets the brand title, adds the banner header, then binds
     * category names to the list with a click handler.
     */
    private void bindCategoryList() {
        if (getView() != null) {
            // Stores an empty string under "search" in the "serch_string" preferences, replacing
            // any previous value.
            SharedPreferences.Editor editor = activity.getSharedPreferences("serch_string", Context.MODE_PRIVATE).edit();
            editor.putString("search", "").apply();
            TextView tvBrandName = (TextView) getView().findViewById(R.id.tvBrandName);
            String brandNameText = "";
            if(breadCrumb!=null && breadCrumb.length()>0)
            {
                // The brand name is the last " > " segment of the formatted path, e.g. "Men >
                // Shoes" gives "Shoes"; a single segment is used as is.
                String breadCrumOneColoumn= AppUtils2.formatCategoryPath(breadCrumb,2);//one colm
                String[] category=breadCrumOneColoumn.split(" > ");
                if (category.length == 1) {
                    brandNameText = category[0];
                } else if (category.length > 1) {
                    brandNameText = category[category.length - 1];
                }
                updateBreadCrumbTitle();
                if (brandNameText.length() > 0) {
                    tvBrandName.setText(Html.fromHtml(brandNameText));
                    tvBrandName.setVisibility(View.VISIBLE);
                } else {
                    tvBrandName.setVisibility(View.GONE);
                }
            }
            else
            {
                tvBrandName.setVisibility(View.GONE);
            }
            final ListView listView = (ListView) getView().findViewById(R.id.listView);
            // The header must be added before setAdapter so it appears above the rows.
            setupHeaderAndBanner(listView);
            // Row texts follow the order of categories, which lets onCategoryItemClick index
            // categories by the adjusted position.
            ArrayList<String> brands = new ArrayList<String>();
            if (categories != null) {
                for (MetacategoriesBean categoriesBean : categories) {
                    brands.add(categoriesBean.categoryName);
                }
            }
            // The third argument is passed to StringListAdapter as given.
            StringListAdapter adapter = new StringListAdapter(activity, brands, 2);
            listView.setAdapter(adapter);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setOnItemClickListener((parent, view, position, id) -> onCategoryItemClick(listView, parent, view, position, id));
        }
    }

    /**
     * Maps a list position to a category, logs analytics and opens the product list for that
     * category, or shows a network error toast when offline.
     */
    private void onCategoryItemClick(ListView listView, AdapterView<?> parent, View view, int position, long id) {
        // skip the list header row
        int headerCount=listView.getHeaderViewsCount();
        // When a header exists, position 1 maps to categories[0]. A tap on the header row itself is ignored.
        if(position<headerCount)
        {
            return;
        }
        // Example: with 1 header, position 3 becomes 2, so categories.get(2) is opened.
        position-=headerCount;
        if (AppUtils2.isNetworkAvailable(activity)) {

            // Tracking failures are printed and do not stop the navigation below.
            try {
                GoogleTracker.trackEvent("Category Item", "Click", categories.get(position).categoryName, activity);

                MoEngageTracker.trackCategoryView(activity, "Category List tapped", categories.get(position));
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String newCategoryID = "" + categories.get(position).id;

            LogUtils.logDebugTag("DS", "NEW PLP code Cat_ID=" + newCategoryID);

            String serviceUrl = ServiceUrls.categoryUrl + newCategoryID;

            GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
            getProductHelperBean.baseUrlType = "category";
            getProductHelperBean.baseUrl = serviceUrl;
            getProductHelperBean.isOpenNewPLP = true;      //need to just open PLP or just update the data;
            getProductHelperBean.extraVal = "" + newCategoryID;

            PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
        } else {
            Toast.makeText(activity, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the action bar title to the first " > " segment of the formatted path, e.g. "Men >
     * Shoes" gives "Men"; any exception is logged.
     */
    public void updateBreadCrumbTitle() {
        try {
            if (breadCrumb != null && breadCrumb.length() > 0) {
                String breadCrumbString = "";

                String breadCrumOneColoumn = AppUtils2.formatCategoryPath(breadCrumb, 2);//one colm

                String breadCrumbSplits[] = breadCrumOneColoumn.split(" > ");

                int i = 0;

                // Only the first segment is kept; later iterations just advance the counter.
                for (String tempBreadCrumb : breadCrumbSplits) {
                    if (i == 0) {
                        breadCrumbString = tempBreadCrumb;
                    }
                    i++;
                }

                // The title is only applied when the host is an AppCompatActivity, since the
                // support action bar is needed.
                if (getActivity() instanceof AppCompatActivity) {
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), breadCrumbString);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Handles the banner arrows; both wrap, so with 4 banners left from page 0 goes to page 3 and
     * right from page 3 goes to page 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arrow_left) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                viewPager.setCurrentItem(bannerCount - 1);
            }
        } else if (v.getId() == R.id.arrow_right) {
            if (viewPager.getCurrentItem() < bannerCount - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Caches the activity and arguments and creates the handler on the calling thread, which the
     * timer later posts to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        arguments = getArguments();
        handler = new Handler();
        // Each argument is read in its own try so one failed read does not block the others.
        if (AppUtils2.isNotEmpty(arguments)) {
            try {
                categories = arguments.getParcelableArrayList("data");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                banners = arguments.getParcelableArrayList("banner");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                breadCrumb = arguments.getString("BreadCrumb");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no container it returns null, so no view is created and onViewCreated, which binds the
     * list, is not called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View parentView = null;
        try {
            parentView = inflater.inflate(R.layout.category_list, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parentView;
    }

    /**
     * Reports the screen and category hierarchy on each start; any failure is printed without
     * affecting the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        try{
            String breadCrumbSeoName="";
            if (breadCrumb != null) {
                // Collapses "///" to "/", e.g. "Men///Shoes" becomes "Men/Shoes"; with a null
                // breadcrumb the name stays empty and trackScreen is skipped.
                breadCrumbSeoName=breadCrumb.replaceAll("///", "/");
                GoogleTracker.trackScreen(activity, "CategoryList/" + breadCrumbSeoName);
            }

            Hashtable<String, Object> p = null;
            if(breadCrumbSeoName.length()>0) {
                p = new Hashtable<String, Object>();
                p.put("cat.seoname", breadCrumbSeoName);
            }
            // Ensures the map exists even when there is no SEO name, so the put calls below always
            // have a target.
            if(p==null)
            {
                p = new Hashtable<String, Object>();
            }
            // "Men/Shoes" becomes "Men:Shoes", then split on ":" into levels for buildHierarchy;
            // its first three entries fill the meta, sub and leaf properties.
            String pageSeoName = breadCrumbSeoName.replace("/", ":");
            String allSplits[] = AppUtils2.buildHierarchy(pageSeoName.split(":"));
            p.put("cat.metaLevProp", allSplits[0]);
            p.put("cat.subLevProp", allSplits[1]);
            p.put("cat.leafLevProp", allSplits[2]);
            p.put("cat.pageType", allSplits[0]);
            p.put("pageName.page","Home:"+ pageSeoName);
            AnalyticsTracker.trackState(getActivity(), "Home:" + pageSeoName, p);

            LogUtils.logCrashlytics("Category List fragment onStart | Breadcrumb: "+breadCrumbSeoName);

            JSONObject eventObject = new JSONObject();
            eventObject.put("breadCrumb", breadCrumbSeoName);
            MoEngageTracker.sendMoeEventWithJson("Category List opened", eventObject, activity);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the banner timer so no more slide posts reach the handler once the fragment is no
     * longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (slideTimer != null) {
                slideTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads the arguments so fields match them each time the view is built, then binds the
     * list; failures are printed and leave the view as inflated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            categories = arguments.getParcelableArrayList("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            banners = arguments.getParcelableArrayList("banner");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            breadCrumb = arguments.getString("BreadCrumb");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bindCategoryList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter that inflates one image page per deal and attaches the shared banner click
     * handler.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private ArrayList<DealsBean> banners;

        BannerPagerAdapter(ArrayList<DealsBean> banners) {
            this.banners = banners;
            this.inflater = activity.getLayoutInflater();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        /**
         * Each page is sized to the full screen width and the same height as the pager, tagged
         * with its deal and its image requested through RequestManager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_pager_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            View rlMain=view.findViewById(R.id.rl_main);
            final ImageView imageDefault = (ImageView) view.findViewById(R.id.image_default);
            final CardView cardView = (CardView) view.findViewById(R.id.card_view);
            rlMain.getLayoutParams().width = activity.getResources().getDisplayMetrics().widthPixels;
            rlMain.getLayoutParams().height = AppUtils.getPercentWidth47(activity);
            imageView.setTag(banners.get(position));
            imageView.setVisibility(View.VISIBLE);
            // On both success and failure the placeholder is hidden and the card shown; returning
            // false lets the image library still set the loaded or error drawable.
            RequestManager.loadImageWithListener(getActivity(), banners.get(position).getBannerUrl(), imageView, new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imageDefault.setVisibility(View.GONE);
                    if (cardView != null) {
                        cardView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageDefault.setVisibility(View.GONE);
                    if (cardView != null) {
                        cardView.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
            imageView.setOnClickListener(itemClickListener);
            // The page view itself is returned as the key object, which isViewFromObject compares
            // by equality.
            container.addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved or restored across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
