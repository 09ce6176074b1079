/*
 * A pager adapter over product image URLs that pads the list with one extra page at each end so
 * the pager can wrap from the last image back to the first. A single image reports just one page,
 * so no wrapping is offered.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.network.VolleySingleton;

import org.json.JSONObject;

public class ViewPagerAdapter extends PagerAdapter {

    private Activity activity;
    private int count = 0;
    private ImageLoader imageLoader;
    private String[] pageIDsArray, imageArray;
    private JSONObject productBean_jsonObject;

    String is_wholesale_product = "";

    public ViewPagerAdapter(Activity activity, String[] imageArray, JSONObject productBean_jsonObject) {

        this.activity = activity;
        this.imageArray = imageArray;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        this.productBean_jsonObject = productBean_jsonObject;
        // The array must not be empty, since both padding steps index into it. For example, images
        // {A,B,C} give count 5 and pages {C,A,B,C,A}.
        count = imageArray.length + 2;
        pageIDsArray = new String[count];

        // Pad both ends with the opposite image so the pager can wrap around
        for (int i = 0; i < imageArray.length; i++) {
            pageIDsArray[i + 1] = imageArray[i];
        }

        pageIDsArray[0] = imageArray[imageArray.length - 1];
        pageIDsArray[count - 1] = imageArray[0];
    }

    public ViewPagerAdapter(Context context) {
    }


    @Override
    public int getCount() {

        // With exactly one image the padding pages are not counted, so only one page is offered.
        if (imageArray.length == 1) {


            return 1;

        } else {
            return count;
        }


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        return null;

    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

}
