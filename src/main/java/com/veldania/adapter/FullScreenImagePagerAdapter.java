package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VideoViewActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;
import java.util.Map;

/*
            The following logic has been applied in order to handle Circular ViewPager :
            Consider that the number of Images viewable in the ViewPager is : 'N'. (N>=2)
            The array imageArray receives all 'N' images, and the array pageIDsArray
            handles the ViewPager by taking 'N+2' images.
            So, using 'N' images the number of Pages is 'N+2'.
            The first page is the Nth image (i.e. Last image) of imageArray and the (N+2th) page is
            the first image of imageArray, i.e.:
            pageIDsArray[0] = imageArray[N-1];
            pageIDsArray[N+1] = imageArray[0];

            All images of imageArray are placed in between in regular order :
                for(i=1;i<(N+2)-1;i++){
                    pageIDsArray[i] = imageArray[i-1];
                }

			This allows the user to drag images-
			left --> right as well as
			right --> left.
    */


public class FullScreenImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private String[] imageArray;
    private String[] pageIDsArray;
    private ImageLoader imageLoader;
    private int count=0;

    /**
     * Expects null or at least one entry; an empty array makes imageArray[len-1] throw
     * ArrayIndexOutOfBoundsException. Example: for [a, b, c], pageIDsArray is [c, a, b, c, a] and
     * count is 5.
     */
    public FullScreenImagePagerAdapter(Activity activity, String[] imageArray) {
        this.activity = activity;
        this.imageArray = imageArray;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();

    // With a null array, count stays 0 and pageIDsArray stays null, so the pager shows no pages.
    int len = (imageArray == null)? 0 : imageArray.length;
    if(this.imageArray!= null){
        count = len + 2;

        pageIDsArray = new String[count];
        for(int i = 0; i < len; i++) {
            pageIDsArray[i+1] = imageArray[i];
        }
        pageIDsArray[0] = imageArray[len-1];
        pageIDsArray[count-1] = imageArray[0];
    }



    }

    @Override
    public int getCount() {
        // A single image gives [a, a, a], but only page 0 is exposed, so no wrap-around copies are
        // shown.
        if(imageArray != null && imageArray.length == 1){
            return 1;
        }else {
            return count;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated without a parent, because the view is added to the pager by hand below.
        View view = activity.getLayoutInflater().inflate(R.layout.item_full_screen_activity, null);
        ImageView imgDisplay = (ImageView) view.findViewById(R.id.article_image_zoom);
        RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.rl_videolayout);
        ImageView thumbNail = (ImageView) view.findViewById(R.id.im_youtube);


        // Every non-empty entry is sent to the image loader, including the ones then shown as
        // video below.
        if(AppUtils2.isNotEmpty(pageIDsArray[position]))
        imageLoader.get(pageIDsArray[position], ImageLoader.getImageListener(imgDisplay, R.drawable.loading_icon, R.drawable.loading_icon));
        // video files and non-http entries (YouTube codes) are shown as a video thumbnail
        if (AppUtils2.isNotEmpty(pageIDsArray[position]) && (pageIDsArray[position].contains(".mp4") || pageIDsArray[position].contains(".3gp") || (!pageIDsArray[position].startsWith("http")))) {

            videoLayout.setVisibility(View.VISIBLE);

            imgDisplay.setVisibility(View.GONE);
            final String yt_code = pageIDsArray[position];
            // The entry itself is used as the YouTube video id, for both the thumbnail URL and the
            // "yt_code" extra. This includes .mp4 and .3gp entries.
            imageLoader.get("https://img.youtube.com/vi/" + yt_code + "/0.jpg", ImageLoader.getImageListener(thumbNail, R.drawable.loading_icon, R.drawable.loading_icon));
            thumbNail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> contextData = new HashMap<String, Object>();
                    try {
                        contextData.put("appattribution", "PDP|Click|VideoImageGallery|Fullscreen");
                        OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", contextData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(activity,VideoViewActivity.class);
                    intent.putExtra("yt_code",yt_code);
                    activity.startActivity(intent);

                }
            });


        } else {

            videoLayout.setVisibility(View.GONE);
            imgDisplay.setVisibility(View.VISIBLE);

        }

        ((ViewPager) container).addView(view);

        return view;
    }

    /**
     * isViewFromObject compares the page view itself, so that view is what gets removed here.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Returning null means no pager state is saved or restored by this adapter.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


}
