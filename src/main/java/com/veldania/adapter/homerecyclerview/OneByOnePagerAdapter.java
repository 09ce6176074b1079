/*
 * Pages deal banners in a ViewPager, one card per DealsBean. instantiateItem inflates a fresh page
 * and sizes it from the width and height computed in the constructor. It then attaches a click
 * listener from HomeActivity and asks HomeActivity to load the banner along with an impression
 * description. destroyItem removes that same view, and isViewFromObject matches them because the
 * page view is itself the key object; no pager state is saved or restored.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class OneByOnePagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<DealsBean> dealsBeanList = null;
    private String title;
    private int parentPosition = 0;
    private String categoryName = null;
    private String pageName;
    private int screenWidth;
    private int height;

    public OneByOnePagerAdapter(Activity activity, String title, List<DealsBean> dealsBannerList,
                                int indexpos, String pageName, String categoryName) {
        this.activity = activity;
        this.dealsBeanList = dealsBannerList;
        this.title = title;
        this.parentPosition = indexpos;
        this.pageName = pageName;
        this.categoryName = categoryName;

        // The screen width minus 20dp, divided by 1.3. At 1080 px and density 3 this gives (1080 -
        // 60) / 1.3 = 784 px.
        this.screenWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels
                - 20 * activity.getResources().getDisplayMetrics().density) / 1.3);
        this.height = AppUtils.getPercentWidth47(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The list is used as given and must be non-null, since size() is called directly.
        return dealsBeanList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = LayoutInflater.from(activity).inflate(R.layout.item_pager_image, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar progressbar = (ProgressBar) imageLayout.findViewById(R.id.loading);
        View viewImage = imageLayout.findViewById(R.id.rl_main);
        ImageView imageViewDefault = (ImageView) imageLayout.findViewById(R.id.image_default);
        CardView cardView = (CardView) imageLayout.findViewById(R.id.card_view);

        viewImage.getLayoutParams().width = screenWidth;
        viewImage.getLayoutParams().height = height;
        // The listener carries the deal's type, id, link URL, section index, section title, page
        // position, deal title, category, page name and product zone.
        imageLayout.setOnClickListener(((HomeActivity) activity).createObjectClickListener(dealsBeanList.get(position).getObject_type(),
                dealsBeanList.get(position).getId(), dealsBeanList.get(position).getLinkURL(activity), parentPosition,
                title, position, dealsBeanList.get(position).getTitle(), categoryName, pageName, dealsBeanList.get
                        (position).getProductZone()));
        // Request param for the impression logger
        String requestParamForLoagger = AppUtils2.buildProductDescription(String.valueOf(dealsBeanList.get(position).getObject_id()),
                position, dealsBeanList.get(position).getTitle(), String.valueOf(dealsBeanList.get(position).getGroup_id()));

        ((HomeActivity) activity).loadImageWithCallback(dealsBeanList.get(position).getBanner_url(), imageView, requestParamForLoagger,pageName,categoryName, imageViewDefault, cardView);
        // The page must be added to the container before it is returned, because the pager
        // displays only views the adapter has added.
        container.addView(imageLayout);
        // The view itself serves as the key object that destroyItem and isViewFromObject receive.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object image) {
        // Matches because instantiateItem returns the page view as its key.
        return view.equals(image);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation, and the empty
        // restoreState expects none.
        return null;
    }
}
