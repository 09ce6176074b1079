/*
 * Feeds a ViewPager of product images and videos laid out for wrap-around paging. The constructor
 * pads the URL array with a copy of the last entry in front and a copy of the first entry at the
 * end, and getCount exposes that padded length unless there is only one entry. instantiateItem
 * builds one page per padded position and decides from the entry's text whether it is an image or
 * a video. It loads pictures through the shared Volley ImageLoader and sends taps, with analytics
 * events, to the full-screen image or video screens. The ivProductImage and rlVideolayout fields
 * are overwritten on each instantiateItem call, so getImg returns the image view of the page built
 * last.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;
import java.util.Map;

public class CircularPagerAdapter extends PagerAdapter {
    private Activity context;
    private String thumbnail;
    private String[] imageArray;
    private String[] pageIDsArray;
    private ImageLoader imageLoader;
    private int newCount;
    private String  productId;
    /**
     * Reassigned on every instantiateItem call. ViewPager also builds the pages next to the
     * current one, so this holds the most recently created page's image view, which is not
     * necessarily the one on screen.
     */
    private ImageView ivProductImage;
    private RelativeLayout rlVideolayout;
    private boolean isWholeSaleProduct;
    private int exclusiveBadge;

    public CircularPagerAdapter(Activity context, String[] imageArray, boolean isWholeSaleProduct,String productId,int exclusiveBadge) {
        this.context    = context;
        this.imageArray = imageArray;
        this.productId=productId;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.isWholeSaleProduct = isWholeSaleProduct;
        // The two extra slots hold the wrap-around copies. A null imageArray throws here, and an
        // empty one makes the next line index -1 and throw, so at least one entry is required.
        // Example: ["a","b","c"] becomes ["c","a","b","c","a"].
        newCount = imageArray.length + 2;
        pageIDsArray = new String[newCount];
        pageIDsArray[0] = imageArray[imageArray.length - 1];
        pageIDsArray[newCount - 1] = imageArray[0];
        // Fills slots 1 to length with the originals in order, so padded position p holds
        // imageArray[p - 1].
        for (int i = 1; i < newCount - 1; i++) {
            pageIDsArray[i] = imageArray[i - 1];
        }
        this.exclusiveBadge = exclusiveBadge;

    }

    @Override
    public int getCount() {
        int count;
        // With a single entry no padding is paged. The only page is position 0, which holds that
        // entry because both padded copies equal it.
        if (imageArray != null && imageArray.length == 1) {
            count = 1;
        } else {
            count = newCount;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_pdp_viewpager_item, container, false);
        ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
        rlVideolayout = (RelativeLayout) itemView.findViewById(R.id.rl_videolayout);
        final ImageView iPlayImageView = (ImageView) itemView.findViewById(R.id.im_youtube);

        // An entry counts as a video when it names an .mp4 or .3gp file, or when it does not start
        // with "http" at all. Anything else is shown as a plain image.
        if(AppUtils2.isNotEmpty(pageIDsArray[position])&&(pageIDsArray[position].contains(".mp4")||pageIDsArray[position].contains(".3gp")||!pageIDsArray[position].startsWith("http"))) {
            final String ytCode = pageIDsArray[position];
            // Video entries on the two CDN hosts checked here are played as files. Every other
            // video entry is treated as a YouTube video id.
            if(ytCode.toLowerCase().contains("cdn.veldania.com")||ytCode.toLowerCase().contains("cdn1.veldania.com")){
                ivProductImage.setVisibility(View.GONE);
                rlVideolayout.setVisibility(View.VISIBLE);
                // The play-button picture comes from padded slot 0, the copy of the last entry,
                // rather than from this page's own entry.
                String url = pageIDsArray[0];
                imageLoader.get(url, ImageLoader.getImageListener(iPlayImageView, R.drawable.loading_icon, R.drawable.loading_icon));

                iPlayImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            Map<String, Object> contextData = new HashMap<String, Object>();
                            contextData.put("appattribution","PDP|Click|VideoImageGallery");
                            OmnitureTrackingHelper.trackAction(context, "pdp video tapped", contextData);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // VideoViewActivity receives the raw entry under "yt_code", whether that
                        // entry is a file URL or an id.
                        Intent i = new Intent(context, VideoViewActivity.class);
                        i.putExtra("yt_code", ytCode);
                        context.startActivity(i);
                    }
                });
            }else {
                //video
                ivProductImage.setVisibility(View.GONE);
                rlVideolayout.setVisibility(View.VISIBLE);
                // Builds the YouTube still-image URL by placing the id between the /vi/ path and
                // /0.jpg.
                final String url = "https://img.youtube.com/vi/" + ytCode + "/0.jpg";
                imageLoader.get(url, ImageLoader.getImageListener(iPlayImageView, R.drawable.loading_icon, R.drawable.loading_icon));

                iPlayImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            Map<String, Object> contextData = new HashMap<String, Object>();
                            contextData.put("appattribution","PDP|Click|VideoImageGallery");
                            OmnitureTrackingHelper.trackAction(context, "pdp video tapped", contextData);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent i = new Intent(context, VideoViewActivity.class);
                        i.putExtra("yt_code", ytCode);
                        context.startActivity(i);
                    }
                });
            }
            //thumbnail
            if(AppUtils2.isNotEmpty(thumbnail))
                loadImage(iPlayImageView,thumbnail);

        }else{
            //image
            rlVideolayout.setVisibility(View.GONE);
            ivProductImage.setVisibility(View.VISIBLE);
        }

        final ImageView ivStamp = (ImageView) itemView.findViewById(R.id.iv_stamp);

        try{
            if (AppUtils2.isNotEmpty(pageIDsArray[position])) {
                // This request runs for video pages too, even though their image view is hidden.
                // setTag stores the entry even when it is empty.
                imageLoader.get(pageIDsArray[position], ImageLoader.getImageListener(ivProductImage, R.drawable.loading_icon, R.drawable.loading_icon));
            }
            ivProductImage.setTag(pageIDsArray[position]);
        }catch (Exception ex){
            LogUtils.logException(ex);
        }

        try{
            // An exclusiveBadge of 1 always shows the exclusive badge. Otherwise wholesale
            // products get the wholesale stamp, and other products keep the layout's default
            // stamp.
            if(AppUtils2.isNotEmpty(isWholeSaleProduct)&&isWholeSaleProduct){
                if(exclusiveBadge==1) {
                    ivStamp.setImageResource(R.drawable.pdp_badge_exclusive);
                }else {
                    ivStamp.setImageResource(R.drawable.wholesale_stamp);
                }
            } else {
                if (exclusiveBadge == 1) {
                    ivStamp.setImageResource(R.drawable.pdp_badge_exclusive);
                }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }


        ivProductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    // Maps the padded position back to an original index. With 3 images, position
                    // 0 gives (0-1+3)%3 = 2 and position 4 gives 6%3 = 0.
                    contextData.put("prod.image_url", CircularPagerAdapter.this.imageArray[(position - 1 + imageArray.length) % imageArray.length]);
                    contextData.put("prod.id", CircularPagerAdapter.this.productId);
                    OmnitureTrackingHelper.trackAction(context, "Product detail image tapped",contextData);

                    GoogleTracker.trackEvents("ProductDetail/", "Click", "Zoom", context);

                    LogUtils.logException("Product detail image tapped");
                }catch (Exception e){
                    e.printStackTrace();
                }
                    if(AppUtils2.isNotEmpty(imageArray)) {
                        Intent intent = new Intent(context, FullScreenImageActivity.class);
                        // The padded position, not the original index, is passed as mPosition.
                        intent.putExtra("mPosition", position);
                        intent.putExtra("mImageArray", imageArray);
                        context.startActivity(intent);
                    }

            }
        });
        // The inflated view is itself the page key. That is why isViewFromObject compares by
        // identity and destroyItem casts the key back to a View.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public ImageView getImg() {

        return ivProductImage;
    }

    public void setThumbnail(String thumbnail){
        this.thumbnail = thumbnail;
    }

    public void setImg(ImageView ivProductImage) {
        this.ivProductImage = ivProductImage;
    }

    private void loadImage(final ImageView imageView,String IMAGE_URL){
        if (!AppUtils2.isNotEmpty(IMAGE_URL)) return;
        imageView.setImageResource(R.drawable.loading_icon);
        // Tagging the view with its URL lets the callback ignore a response that belongs to an
        // older request on the same view.
        imageView.setTag(IMAGE_URL);
        ImageLoader imageLoader1 = VolleySingleton.getInstance(context).getImageLoader();
        imageLoader1.get(IMAGE_URL, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // Sets the bitmap only when the view's tag still matches the request URL, ignoring
                // case.
                if(((String)imageView.getTag()).equalsIgnoreCase(imageContainer.getRequestUrl()))
                    imageView.setImageBitmap(imageContainer.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.logException(volleyError);
            }
        });
    }

}
