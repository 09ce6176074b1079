/*
 * Holds the images picked in one activity and uploads them one at a time. onActivityResult decodes
 * each picked Uri into an ImageItem, and addImagesToQueue copies the current images into the
 * queue. uploadImages then removes the head of the queue, uploads its bitmap, and calls itself
 * from the callback until the queue is empty. The listener then gets a copy of every collected
 * name. Without addImagesToQueue first, uploadImages uploads nothing and reports the names already
 * held.
 */
package com.veldania.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' image picker and uploader: keeps the picked images (a pick can replace the
 * one at the replace position) and uploads the queued ones one after another like ImageUploader,
 * then hands the uploaded names to OnAllImagesUploaded.
 */
public class UploadingHelper {

    public interface OnAllImagesUploaded {
        void onImagesUploaded(List<String> url);
    }

    public static class ImageItem {
        public final Uri uri;
        public final Bitmap icon;

        ImageItem(Uri uri, Bitmap icon) {
            this.uri = uri;
            this.icon = icon;
        }
    }

    private final Activity activity;
    private final List<ImageItem> images = new ArrayList<>();
    /**
     * Grows across upload runs and is not cleared here, so names from an earlier run also appear
     * in the next callback's list.
     */
    private final List<String> uploadedImagesPath = new ArrayList<>();
    private final List<ImageItem> queue = new ArrayList<>();
    /**
     * -1 means no replacement; it is reset after every result, whether it was used or not.
     */
    private int replacePosition = -1;
    /**
     * Stops a second uploadImages call from starting another upload while one is in flight.
     */
    private boolean uploading;
    private OnAllImagesUploaded onAllImagesUploaded;

    public UploadingHelper(Activity activity) {
        this.activity = activity;
    }

    /** Adds the picked images; the first one replaces the image at the replace position if set. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Uris whose decode fails are skipped, so they neither replace nor get added.
        for (Uri uri : ImageUploader.pickedUris(data)) {
            Bitmap icon = ImageUploader.decode(activity, uri);
            if (icon == null) {
                continue;
            }
            // Only the first decoded image replaces; the reset makes the rest append. Example:
            // with 3 images and position 1, picking two puts the first at index 1 and the second
            // at index 3.
            if (replacePosition >= 0 && replacePosition < images.size()) {
                images.set(replacePosition, new ImageItem(uri, icon));
                replacePosition = -1;
            } else {
                images.add(new ImageItem(uri, icon));
            }
        }
        replacePosition = -1;
    }

    public void setReplacePosition(int replacePosition) {
        this.replacePosition = replacePosition;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public List<String> getUploadedImagesPath() {
        return uploadedImagesPath;
    }

    public void setOnAllImagesUploaded(OnAllImagesUploaded onAllImagesUploaded) {
        this.onAllImagesUploaded = onAllImagesUploaded;
    }

    /**
     * The queue is replaced by all current images, so images sent in an earlier run are queued
     * again.
     */
    public void addImagesToQueue() {
        queue.clear();
        queue.addAll(images);
    }

    public void uploadImages() {
        if (uploading) {
            return;
        }
        if (queue.isEmpty()) {
            if (onAllImagesUploaded != null) {
                // The listener gets a copy, so later uploads do not change the list it holds.
                onAllImagesUploaded.onImagesUploaded(new ArrayList<>(uploadedImagesPath));
            }
            return;
        }
        uploading = true;
        ImageUploader.upload(activity, queue.remove(0).icon, new ImageUploader.NameCallback() {
            @Override
            public void onUploaded(String name) {
                uploading = false;
                // A null name counts as a failed upload: it is dropped, and the next image is
                // still tried.
                if (name != null) {
                    uploadedImagesPath.add(name);
                }
                uploadImages();
            }
        });
    }
}
