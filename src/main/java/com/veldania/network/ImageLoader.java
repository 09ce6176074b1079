/*
 * Thin static forwards to RequestManager, so changing image loading there changes every screen
 * that uses these names.
 */
package com.veldania.network;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loading under the names some screens use; the work is RequestManager's (Glide).
 */
public class ImageLoader {

    /**
     * load and loadImage are identical; both pass the placeholder and error drawables through.
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder, int error) {
        RequestManager.loadImageWithPlaceholder(context, url, imageView, placeholder, error);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        RequestManager.loadImageWithPlaceholder(context, url, imageView, placeholder, error);
    }

    /** Icons load without placeholder. */
    public static void loadIcon(Context context, String url, ImageView imageView) {
        RequestManager.loadImage(context, url, imageView);
    }
}
