/*
 * Loads one bitmap per top seller on AsyncTask's background thread through
 * TopSeller.downloadBitmap, then sets them on the UI thread into the image views by position.
 */
package com.veldania.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.veldania.bean.TopSellerBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the images of one top seller section off the main thread and shows each in the image
 * view at the same index; an image that fails keeps its view as it was.
 */
class FetchTopSeller extends AsyncTask<String, Void, ArrayList<Bitmap>> {
    private final ArrayList<TopSellerBean> sellers;
    private final ArrayList<ImageView> imageViews;

    FetchTopSeller(TopSeller fragment, ArrayList<TopSellerBean> sellers, ArrayList<ImageView> imageViews) {
        this.sellers = sellers;
        this.imageViews = imageViews;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(String... params) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (TopSellerBean seller : sellers) {
            // Null stays in place for a seller whose URL fails to parse, keeping bitmaps aligned
            // with sellers and so with the views.
            Bitmap bitmap = null;
            try {
                bitmap = TopSeller.downloadBitmap(new URL(seller.getImage()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        // The loop stops at the shorter list, so five sellers with three views fill only the first
        // three.
        for (int i = 0; i < bitmaps.size() && i < imageViews.size(); i++) {
            // A null entry leaves that view's current image in place.
            if (bitmaps.get(i) != null) {
                imageViews.get(i).setImageBitmap(bitmaps.get(i));
            }
        }
    }
}
