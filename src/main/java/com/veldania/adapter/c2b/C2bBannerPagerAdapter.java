/*
 * Feeds a view pager with card pages whose images load from each choice's text field, used as a
 * URL. The constructor builds the page list once. instantiateItem inflates a card for a position,
 * sizes it and starts the image load. The page's view is also returned as its key, so
 * isViewFromObject matches it by equality and destroyItem removes that same view. The placeholder
 * image appears only when a load fails.
 */
package com.veldania.adapter.c2b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldania.R;
import com.veldania.adapter.BasePagerAdapter;
import com.veldania.bean.c2b.FormData;
import com.veldania.network.RequestManager;

import java.util.ArrayList;

/**
 * Pager adapter that shows the given images as cards of a fixed size,
 * padded for wrap-around paging.
 */
public class C2bBannerPagerAdapter extends BasePagerAdapter {

    private ArrayList<FormData.Choice> pages = new ArrayList<>();
    private Context context;
    private int pageWidth;
    private int pageHeight;

    public C2bBannerPagerAdapter(Context context,
                                 ArrayList<FormData.Choice> images,
                                 int width,
                                 int height) {
        super(context);
        this.pageWidth = width;
        this.pageHeight = height;
        this.context = context;

        // Example with images [A, B, C]: i runs 0 to 4, i=0 adds C, i=1..3 add A, B, C, and i=4
        // (realIndex 5 = size + 2) adds A, giving C A B C A and a count of 5. One image or an
        // empty list is copied unchanged, and an empty list gives a count of 0.
        if (images.size() > 1) {
            // Put the last image in front and the first image at the end for wrap-around paging
            for (int i = 0; i < images.size() + 2; i++) {
                int realIndex = i + 1;
                if (realIndex == 1) {
                    pages.add(images.get(images.size() - 1));
                } else if (realIndex == images.size() + 2) {
                    pages.add(images.get(0));
                } else {
                    pages.add(images.get(i - 1));
                }
            }
        } else {
            pages.addAll(images);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_gallery_view_pager, container, false);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        ImageView imageDefault = (ImageView) view.findViewById(R.id.image_default);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);

        // Set card dimensions
        cardView.getLayoutParams().width = pageWidth;
        cardView.getLayoutParams().height = pageHeight;

        // Load the page image
        String url = pages.get(position).text;
        loadImage(image, imageDefault, url);

        // The returned view is the page key that isViewFromObject compares and destroyItem casts
        // back to a View.
        container.addView(view);
        return view;
    }

    private void loadImage(ImageView image, ImageView imageDefault, String url) {
        // The image is made visible before every load. On failure it is hidden and the default
        // image shown; on success the default image is hidden. Returning false from both callbacks
        // lets Glide go on and update the target itself.
        image.setVisibility(View.VISIBLE);

        RequestManager.loadImageWithListener(context, url, image,
                new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        image.setVisibility(View.GONE);
                        imageDefault.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        imageDefault.setVisibility(View.GONE);
                        return false;
                    }
                });
    }
}
