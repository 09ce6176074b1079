/*
 * Supplies the banner pager's pages for the factory outlet and category screens, each built on
 * demand as a stretched image view that carries its banner as its tag. The two package
 * constructors differ only in which of the fragment's image option fields they pass on. The count
 * is read from the banner list on each call rather than copied. One adapter instance is the click
 * listener for every page and reads the tapped banner back from the view's tag.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.bean.DealsBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;

/**
 * One page per banner, its image loaded by the screen's image loader. A tap opens the product of a
 * product banner ("P"), else the banner's category.
 */
class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private final Activity activity;
    private final ArrayList<DealsBean> banners;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    BannerPagerAdapter(FactoryOutlet fragment, ArrayList<DealsBean> banners) {
        this(fragment.activity, banners, fragment.imageLoader, fragment.imageOptions);
    }

    BannerPagerAdapter(CategoryList fragment, ArrayList<DealsBean> banners) {
        this(fragment.activity, banners, fragment.imageLoader, fragment.displayOptions);
    }

    private BannerPagerAdapter(Activity activity, ArrayList<DealsBean> banners, ImageLoader imageLoader, DisplayImageOptions options) {
        this.activity = activity;
        this.banners = banners;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // onClick reads the banner back from this tag, so it must be set on every page view.
        imageView.setTag(banners.get(position));
        imageView.setOnClickListener(this);
        imageLoader.displayImage(banners.get(position).getBanner_url(), imageView, options);
        container.addView(imageView);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts the key back to a View.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        DealsBean banner = (DealsBean) v.getTag();
        // Calling equalsIgnoreCase on the constant accepts "p" or "P" and sends a null type to the
        // category branch without a null check.
        if ("P".equalsIgnoreCase(banner.getObject_type())) {
            AppUtils2.openProductDetail(activity, "" + banner.getObject_id(), banner.getTitle(), "", "CLP");
        } else {
            // The int id becomes text by concatenation, so 1234 is passed as "1234".
            CommonUtils.openCategory(activity, "" + banner.getObject_id());
        }
    }
}
