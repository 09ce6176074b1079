/*
 * Feeds a ViewPager of product media, where each page is either a product image or a video
 * thumbnail that opens a player. The constructor builds pageUrls, a copy of imageUrls with one
 * extra page at each end, and instantiateItem reads pages from it by pager position. Taps on
 * images go through onImageClicked, which maps the position back into imageUrls, and taps on video
 * thumbnails go to playVideo or playYoutubeVideo. Analytics calls in these handlers are wrapped so
 * tracking errors do not stop the next screen from opening. The constructor needs a non-null,
 * non-empty imageUrls because it reads its first and last entries.
 */
package com.veldania.adapter;

import com.veldania.analytics.GoogleTracker;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ProductImagePagerAdapter extends PagerAdapter {

    private String[] imageUrls;
    private Activity activity;
    /**
     * Badge variant chosen by the caller: 1 shows the exclusive badge, and any other value falls
     * back to the wholesale stamp or no stamp, as set in instantiateItem.
     */
    private int badgeType = 0;
    private String[] pageUrls;
    private int pageCount;
    private boolean wholesale;
    private String productId;

    public ProductImagePagerAdapter(Activity activity, String[] imageUrls, boolean wholesale, String prodId, int type) {

        this.activity = activity;
        this.imageUrls = imageUrls;
        this.productId = prodId;
        this.wholesale = wholesale;

        // Pad both ends with the opposite end's image so the pager can wrap around
        pageCount = this.imageUrls.length + 2;
        // For imageUrls [A, B, C], pageCount is 5 and pageUrls becomes [C, A, B, C, A], so page i
        // for 1 to 3 is imageUrls[i - 1].
        pageUrls = new String[pageCount];
        pageUrls[0] = this.imageUrls[this.imageUrls.length - 1];
        pageUrls[pageCount - 1] = this.imageUrls[0];
        for (int i = 1; i < pageCount - 1; i++) {
            pageUrls[i] = this.imageUrls[i - 1];
        }

        this.badgeType = type;
    }

    /**
     * Tracking failures are caught so the full-screen viewer still opens. position is the pager
     * position: it is mapped back to its index in imageUrls for tracking, and is sent as the
     * starting position, which the viewer pads the same way.
     */
    private void onImageClicked(final int position, View v) {

        try {
            Map<String, Object> map = new HashMap<>();
            // With three images, pager position 0 maps to (0 - 1 + 3) % 3 = 2, position 2 to 1,
            // and position 4 to 0, matching the padded layout built in the constructor.
            map.put("prod.image_url", this.imageUrls[(position - 1 + imageUrls.length) % imageUrls.length]);
            map.put("prod.id", productId);
            AnalyticsTracker.trackAction(activity, "Product detail image tapped", map);
            GoogleTracker.trackEvent("ProductDetail/", "Click", "Zoom", activity);

            LogUtils.logCrashlytics("Product detail image tapped");


        } catch (Exception e) {
            e.printStackTrace();
        }


        if (AppUtils2.isNotEmpty(imageUrls)) {
            Intent intent = new Intent(activity, FullScreenImageActivity.class);
            intent.putExtra("mPosition", position);
            intent.putExtra("mImageArray", imageUrls);
            activity.startActivity(intent);
        }

    }

    /**
     * Used for video pages whose URL contains one of the two cdn hosts checked in instantiateItem.
     * The full URL is sent under the same "yt_code" extra that playYoutubeVideo uses.
     */
    private void playVideo(String vurl, View v) {

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("appattribution", "PDP|Click|VideoImageGallery");
            AnalyticsTracker.trackAction(activity, "pdp video tapped", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent mIntent = new Intent(activity, VideoViewActivity.class);
        mIntent.putExtra("yt_code", vurl);
        activity.startActivity(mIntent);
    }

    /**
     * Used for every other video page, where vurl is a bare value placed into a YouTube thumbnail
     * URL rather than a full link. The intent is built the same way as in playVideo.
     */
    private void playYoutubeVideo(String vurl, View v) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("appattribution", "PDP|Click|VideoImageGallery");
            AnalyticsTracker.trackAction(activity, "pdp video tapped", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent mIntent = new Intent(activity, VideoViewActivity.class);
        mIntent.putExtra("yt_code", vurl); //Youtube video code

        activity.startActivity(mIntent);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // A single image turns off the padding, so only position 0 exists. pageUrls is then [A, A,
        // A], and position 0 still shows that one image.
        if (imageUrls != null && imageUrls.length == 1) {
            return 1;
        } else
            return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        final View view = LayoutInflater.from(activity).inflate(
                R.layout.layout_pdp_viewpager_item, collection, false);

        ImageView product_image = view.findViewById(R.id.iv_product_image);
        RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.rl_videolayout);
        ImageView youtubeImageView = (ImageView) view.findViewById(R.id.im_youtube);

        // A page counts as a video when its value contains ".mp4" or ".3gp" or does not start with
        // "http". A non-http value that is not on the cdn hosts goes to the YouTube branch below.
        if (AppUtils2.isNotEmpty(pageUrls[position]) && (pageUrls[position].contains(".mp4") || pageUrls[position].contains(".3gp") || !pageUrls[position].startsWith("http"))) {

            String vurl = pageUrls[position];
            // Lower-casing makes the host check case-insensitive.
            if (vurl.toLowerCase().contains("cdn.veldania.com") || vurl.toLowerCase().contains("cdn1.veldania.com")) {

                product_image.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                // The thumbnail for a cdn video is loaded from pageUrls[0], the padded copy of the
                // last image, not from the video URL.
                RequestManager.loadImageWithPlaceholder(activity, pageUrls[0], youtubeImageView, R.drawable.loading_icon, R.drawable.loading_icon);
                youtubeImageView.setOnClickListener(v -> playVideo(vurl, v));

            } else {
                product_image.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                // vurl is used directly as the path segment of the YouTube preview image.
                String videoPrevLink = "https://img.youtube.com/vi/" + vurl + "/0.jpg";
                RequestManager.loadImageWithPlaceholder(activity, videoPrevLink, youtubeImageView, R.drawable.loading_icon, R.drawable.loading_icon);


                youtubeImageView.setOnClickListener(v -> playYoutubeVideo(vurl, v));

            }

        } else {
            videoLayout.setVisibility(View.GONE);
            product_image.setVisibility(View.VISIBLE);
        }
        ImageView product_stamp = view.findViewById(R.id.iv_stamp);
        try {
            // Video pages also reach this load and tag step, which sets the image on product_image
            // even though it is hidden for them.
            if (AppUtils2.isNotEmpty(pageUrls[position])) {
                RequestManager.loadImageWithPlaceholder(activity, pageUrls[position], product_image, R.drawable.loading_icon, R.drawable.loading_icon);
            }
            // The tag records which URL this page view was built for.
            product_image.setTag(pageUrls[position]);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Stamp rules: wholesale with badgeType 1 shows the exclusive badge, and wholesale
            // with any other type shows the wholesale stamp. Non-wholesale shows the exclusive
            // badge only for badgeType 1; otherwise the layout's default image stays.
            if (AppUtils2.isNotEmpty(this.wholesale) && wholesale) {
                if (badgeType == 1) {
                    product_stamp.setImageResource(R.drawable.pdp_badge_exclusive);
                } else product_stamp.setImageResource(R.drawable.wholesale_stamp);

            } else {
                if (badgeType == 1) {
                    product_stamp.setImageResource(R.drawable.pdp_badge_exclusive);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }


        // The pager position is passed; onImageClicked maps it back to imageUrls for tracking.
        product_image.setOnClickListener(v -> onImageClicked(position, v));
        // The same view is added here and returned, which lets isViewFromObject match it by
        // identity and destroyItem remove it later.
        collection.addView(view);

        return view;
    }
}
