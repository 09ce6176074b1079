package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.FileUtils;

import java.io.File;

/**
 * Attaches the downloaded image to the WhatsApp intent created in ProductShareHelper, then starts
 * it; the intent goes out with text only if the image cannot be loaded.
 */
class WhatsAppImageCallback implements ImageLoader.ImageListener {
    final ProductShareHelper owner;
    final ProductDetailFragment fragment;
    final Activity activity;
    final Intent whatsappIntent;

    WhatsAppImageCallback(ProductShareHelper owner, ProductDetailFragment fragment, Activity activity, Intent whatsappIntent) {
        this.owner = owner;
        this.fragment = fragment;
        this.activity = activity;
        this.whatsappIntent = whatsappIntent;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley answers at once without a picture unless it is cached, then again once it is in.
        if (isImmediate && response.getBitmap() == null)
            return;
        try {
            // Does nothing once the fragment is detached or the response is empty.
            if (fragment.isAdded() && AppUtils2.isNotEmpty(response)) {
                Bitmap mBitmap = response.getBitmap();
                // Uses a different file name from the plain share's product.jpg, so the two shares
                // do not overwrite each other's image.
                String path = activity.getExternalCacheDir() + "/product_whatsapp.jpg";
                File file = new File(path);
                FileUtils.saveBitmap(mBitmap, file);
                Uri mBitmapUri = FileProvider.getUriForFile(activity, "com.veldania.fileprovider", file);
                if (mBitmapUri != null)
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, mBitmapUri);
                whatsappIntent.setType("image/jpg");
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment.isAdded())
            activity.startActivityForResult(whatsappIntent, 114);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (fragment.isAdded())
            activity.startActivityForResult(whatsappIntent, 114);
    }
}
