/*
 * Feeds banner images to a view pager and pads the list with copies of the last and first banners
 * so paging can wrap around. Each page is inflated on demand in instantiateItem, and its card is
 * sized to the width and height given. The page image loads through the shared Volley ImageLoader,
 * and a default image shows until a bitmap arrives or when loading fails.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.C2B.Bean.C2BBean;
import com.veldania.R;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class C2BBannerAdapter extends ViewPagerAdapter {
    private ArrayList<C2BBean.BannerUrlBean> list = new ArrayList<>();
    private Context context;
    private int width, height;

    public C2BBannerAdapter(Context context, ArrayList<C2BBean.BannerUrlBean> banner, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;
        // With three banners A, B, C the loop runs i from 0 to 4 and builds C, A, B, C, A. Index 0
        // takes the last banner, index 4 takes the first, and each index between takes banner i-1.
        // A single banner or an empty list is copied unchanged with no padding.
        if (banner.size() > 1) {
            // Pad both ends with the opposite end's banner for circular paging
            for (int i = 0; i < banner.size() + 2; i++) {
                if (i + 1 == 1)
                    list.add(banner.get(banner.size() - 1));
                else if (i + 1 == banner.size() + 2)
                    list.add(banner.get(0));
                else
                    list.add(banner.get(i - 1));
            }
        } else {
            list.addAll(banner);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so the test is whether
        // the view and the key are equal.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_view_pager, container, false);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        view.findViewById(R.id.rl_main);
        final ImageView imageDefault = (ImageView) view.findViewById(R.id.image_default);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        // Every page uses the same card size passed to the constructor.
        cardView.getLayoutParams().width = width;
        cardView.getLayoutParams().height = height;
        loadImage(image, imageDefault, list.get(position).url);
        container.addView(view);
        return view;
    }

    /**
     * Chooses which of the two image views is visible: the loaded bitmap when present, otherwise
     * the default image. An immediate first response with no bitmap shows the default, and a later
     * response with the bitmap swaps it in.
     */
    private void loadImage(final ImageView imageView, final ImageView imageDefault, String url) {
        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean b) {
                if (AppUtils2.isNotEmpty(imageContainer) && AppUtils2.isNotEmpty(imageContainer.getBitmap())) {
                    imageView.setImageBitmap(imageContainer.getBitmap());
                    imageView.setVisibility(View.VISIBLE);
                    imageDefault.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.GONE);
                    imageDefault.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.logException(volleyError);
                imageView.setVisibility(View.GONE);
                imageDefault.setVisibility(View.VISIBLE);
            }
        });
    }
}
