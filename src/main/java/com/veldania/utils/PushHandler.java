/*
 * Sends the user to a screen chosen by a push notification's object type and records where the
 * visit came from. redirectToFragment builds a colon-joined tracking code from the push's campaign
 * fields and saves it. It then opens a product, category, web page, deep link, landing page or the
 * home screen, and calls CaptureMarketingChanel. That method maps the mcid set by
 * redirectToFragment to a channel name, writes it to shared preferences and reports it to
 * analytics. It therefore relies on redirectToFragment having set mcid and trackinCode first.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.home.PushBean;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;

import java.util.Hashtable;

public class PushHandler {

    /**
     * redirectToFragment sets trackinCode and mcid, and CaptureMarketingChanel reads them.
     * CaptureMarketingChanel sets channelValue and channelDetail.
     */
    private String channelValue = "";
    private String channelDetail = "";
    private String trackinCode = "";
    private String mcid = "";
    private Activity activity;
    private String C2BType = "resale";

    public PushHandler(Activity activity) {
        this.activity = activity;
    }


    public void redirectToFragment(PushBean pushBean, final Fragment currentFragment, final boolean isDeeplink) {

        try {
            Hashtable<String, Object> table = new Hashtable<>();

            table.put("cat.appCTA", "PushNotification");

            if (pushBean != null) {
                mcid = pushBean.getMcid();
                AppConfig.pendingReferrer = pushBean.getUtm_source();
                // Joins six fields with colons in a fixed order: mcid, utm_source, utm_medium,
                // utm_campaign, icid, utm_content. For example push, news, app, sale, x1 and b
                // give "push:news:app:sale:x1:b". A null field appears as the text "null" because
                // of string concatenation.
                trackinCode = pushBean.getMcid() + ":" + pushBean.getUtm_source() + ":" + pushBean.getUtm_medium() + ":" + pushBean.getUtm_campaign() + ":" + pushBean.getIcid() + ":" + pushBean.getUtm_content();

                try {
                    if (AppUtils2.isNotEmpty(pushBean.getPushEmail()))
                        table.put("user.emailid", pushBean.getPushEmail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            table.put("tracking_code", trackinCode);
            PrefsHelper.putString(activity, "tracking_code", trackinCode);
            table.put("utm_source", pushBean.getUtm_source());
            table.put("utm_medium", pushBean.getUtm_medium());
            table.put("utm_term", pushBean.getUtmTerm());
            table.put("utm_campaign", pushBean.getUtm_campaign());
            table.put("utm_content", pushBean.getUtm_content());
            AppConfig.pendingReferrer = pushBean.getUtm_source();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // objectId and cat stay 0 and "" when getObjectId is null or parsing throws. cat is read
        // from getTittle only when the id is non-null.
        int objectId = 0;
        String cat = "";
        String objectTypeOfPush = pushBean.getObjectType();

        try {
            if (pushBean.getObjectId() != null) {
                objectId = NumberUtils.parseIntOrZero(pushBean.getObjectId());
                cat = pushBean.getTittle();
            }
        } catch (Exception e) {
        }

        if (objectTypeOfPush != null) {

            // The id is passed as text, so an id that could not be read arrives as "0". Type
            // checks here and below ignore case.
            if (objectTypeOfPush.equalsIgnoreCase("P") || objectTypeOfPush.equalsIgnoreCase("Product")) {

                AppUtils2.openProductDetail(activity, objectId + "", cat, "",
                        "PushNotification");

            } else if (objectTypeOfPush.equalsIgnoreCase("C") || objectTypeOfPush.equalsIgnoreCase("Category")) {

                openCLP(objectId, currentFragment);

            } else if (objectTypeOfPush.equalsIgnoreCase("W") || objectTypeOfPush.equalsIgnoreCase("WebUrl")) {
                String pushFeature = pushBean.getFeatureType();

                // Web pushes with feature type C2B go to DeepLinkingHandler. Other web pushes pass
                // the whole PushBean to WebViewFragment under "push_data".
                if ("C2B".equalsIgnoreCase(pushFeature)) {
                    DeepLinkingHandler mDeepLinkingHandler = new DeepLinkingHandler(activity);
                    mDeepLinkingHandler.redirectToFragment(pushBean.getObjectId(), currentFragment, true, objectTypeOfPush, false, false);

                } else {
                    //Web-View Piece
                    WebViewFragment webFragment = new WebViewFragment();
                    Bundle b = new Bundle();
                    b.putParcelable("push_data", pushBean);
                    webFragment.setArguments(b);
                    ((VeldaniaBaseActivity) activity).addFragment(webFragment, "default");
                }

            } else if (objectTypeOfPush.equalsIgnoreCase("Z")) {

                DeepLinkingHandler mDeepLinkingHandler = new DeepLinkingHandler(activity);
                // Unlike the C2B call above, type Z forwards isDeeplink and passes true as the
                // last flag.
                mDeepLinkingHandler.redirectToFragment(pushBean.getObjectId(), currentFragment, true, objectTypeOfPush, isDeeplink, true);

            } else if (objectTypeOfPush.equalsIgnoreCase("A")) {
                // Type A treats the id as a URL and keeps its last path segment without a .htm or
                // .html suffix. For example, a path ending in /offers/summer.html with query
                // sort=new gives cleanString "summer" and url pageUrl + "summer&sort=new".
                if (AppUtils2.isNotEmpty(pushBean.getObjectId())) {
                    String extraQuery = null;
                    String cleanString = null;
                    try {
                        Uri uri = Uri.parse(pushBean.getObjectId());
                        cleanString = uri.getLastPathSegment();
                        extraQuery = uri.getQuery();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If parsing failed or the URL has no path, the request goes to pageUrl plus
                    // any query.
                    cleanString = cleanString == null ? "" : removeHtmlFromPath(cleanString);
                    String url = ServiceUrls.pageUrl + cleanString;

                    if (AppUtils2.isNotEmpty(extraQuery))
                        url = url + "&" + extraQuery;

                    GetProductHelperBean objGetProductHelperBean = new GetProductHelperBean();
                    objGetProductHelperBean.baseUrlType = "getpage";
                    objGetProductHelperBean.baseUrl = url;
                    objGetProductHelperBean.isOpenNewPLP = true;
                    objGetProductHelperBean.extraVal = cleanString;
                    objGetProductHelperBean.filterString = extraQuery;

                    PLPNetworkUtils.getInstance(activity).getProduct(activity, objGetProductHelperBean, null);
                }
            }

            // Runs for every non-null type, including types that match no branch and so open
            // nothing.
            CaptureMarketingChanel(activity, pushBean.getUtm_source(), trackinCode, pushBean);

        } else {

            // With no object type, the back stack is cleared and the home screen opens with source
            // "Other".
            NewHomeFragment homeFragment = new NewHomeFragment();
            Bundle b = new Bundle();
            b.putString("home_page_source", "Other");
            homeFragment.setArguments(b);
            ((VeldaniaBaseActivity) activity).popAllFragment();
            ((VeldaniaBaseActivity) activity).addFragment(homeFragment, "default");
            CaptureMarketingChanel(activity, pushBean.getUtm_source(), trackinCode, pushBean);
        }

    }

    /**
     * Does nothing unless trackingcode is non-null and utmSource passes AppUtils2.isNotEmpty.
     */
    private void CaptureMarketingChanel(Context context, String utmSource, String trackingcode, PushBean pushBean) {
        if (trackingcode == null)
            return;

        if (AppUtils2.isNotEmpty(utmSource)) {
            Hashtable<String, Object> table = new Hashtable<>();
            table.put("tracking_code", trackingcode);
            PrefsHelper.putString(activity, "tracking_code", trackingcode);
            try {
                if (AppUtils2.isNotEmpty(pushBean.getPushEmail()))
                    table.put("user.emailid", pushBean.getPushEmail());

                table.put("utm_source", pushBean.getUtm_source());
                table.put("utm_medium", pushBean.getUtm_medium());
                table.put("utm_term", pushBean.getUtmTerm());
                table.put("utm_campaign", pushBean.getUtm_campaign());
                table.put("utm_content", pushBean.getUtm_content());
                AppConfig.pendingReferrer = pushBean.getUtm_source();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Defaults to "Others" and changes only when mcid matches one of five codes, ignoring
            // case; for example, "dsp" gives "Display".
            channelValue = "Others";
            channelDetail = trackingcode;
            if (mcid != null) {
                if (mcid.equalsIgnoreCase("ps")) {
                    channelValue = "Paid Search";
                } else if (mcid.equalsIgnoreCase("dsp")) {
                    channelValue = "Display";
                } else if (mcid.equalsIgnoreCase("sn")) {
                    channelValue = "Social Network";
                } else if (mcid.equalsIgnoreCase("aff")) {
                    channelValue = "Affiliates";
                } else if (mcid.equalsIgnoreCase("push")) {
                    channelValue = "Push Notification";
                }
            }

            SharedPreferences preferences = PrefsHelper.getPrefs(activity);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // Both channel records get the same value and detail. Their time fields are ints
                // parsed from AppUtils2.formatDateOffset with pattern yyyyMMddHH, using offset 7
                // for the sevendays keys and 30 for the onedays keys.
                editor.putInt("marketingchannel_sevendaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 7)));

                editor.putString("marketingchannel_sevendayschannelvalue", channelValue);
                editor.putString("marketingchannel_sevendayschanneldetail", channelDetail);

                editor.putInt("marketingchannel_onedaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 30)));

                editor.putString("marketingchannel_onedayschannelvalue", channelValue);
                editor.putString("marketingchannel_onedayschanneldetail", channelDetail);
                editor.apply();
            }

            // The suffix 7 and suffix 1 fields both get the same channel and tracking code before
            // the table goes to OmnitureTrackingHelper.
            table.put("myapp.channelvalue7", channelValue);
            table.put("myapp.channeldetail7", trackingcode);

            table.put("myapp.channelvalue1", channelValue);
            table.put("myapp.channeldetail1", trackingcode);

            OmnitureTrackingHelper.trackAction(context, "Deep Linking Landing", table);
            GoogleTracker.trackCustomDimension(activity, "Deep Linking Landing", trackingcode, 5);

        }
    }

    /**
     * A categoryId listed in the comma-separated "clp_category_list" preference opens
     * CategoryListFragment. Any other id, or a failure reading the list, loads a product listing
     * from ServiceUrls.categoryUrl plus the id.
     */
    private void openCLP(int categoryId, Fragment currentFragment) {
        boolean isFashionCategory = false;
        // fetch category string from cache
        try {
            String FashionCategoriesId = PrefsHelper.getString(activity, "clp_category_list", "");
            String[] FashionCategoriesArr = FashionCategoriesId.split(",");
            for (int i = 0; i < FashionCategoriesArr.length; i++) {
                if (NumberUtils.parseIntOrZero(FashionCategoriesArr[i]) == categoryId) {
                    isFashionCategory = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isFashionCategory)//Is Fashion
        {
            CategoryListFragment newHomeFragment = new CategoryListFragment();
            Bundle b = new Bundle();
            b.putString("type", "C");
            b.putString("groupposition", "-100");
            b.putString("category", "");
            b.putString("category_id", "" + categoryId);
            b.putBoolean("isFromHomeFragment", false);
            newHomeFragment.setArguments(b);
            ((VeldaniaBaseActivity) activity).addFragment(newHomeFragment, "category");
        } else {
            String url = ServiceUrls.categoryUrl + categoryId;
            GetProductHelperBean objGetProductHelperBean = new GetProductHelperBean();
            objGetProductHelperBean.baseUrlType = "category";
            objGetProductHelperBean.baseUrl = url;
            objGetProductHelperBean.isOpenNewPLP = true;
            objGetProductHelperBean.extraVal = categoryId + "";
            PLPNetworkUtils.getInstance(activity).getProduct(activity, objGetProductHelperBean, null);
        }

    }

    /**
     * Removes a trailing ".htm", then a trailing ".html". For example, "page.htm" and "page.html"
     * both become "page", and "a.html.htm" becomes "a".
     */
    String removeHtmlFromPath(String url) {
        String temp;
        if (url.endsWith(".htm")) {
            temp = url.substring(0, url.lastIndexOf(".htm"));
            url = temp;
        }
        if (url.endsWith(".html")) {
            temp = url.substring(0, url.lastIndexOf(".html"));
            url = temp;
        }
        return url;
    }
}
