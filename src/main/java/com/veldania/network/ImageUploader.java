/*
 * The work runs in three steps: the picker result fills selectedImages, enqueueSelected copies
 * them into the queue, and uploadImages starts a chain that sends one image at a time. Each answer
 * adds a name to imageNames and triggers the next upload, and the callback receives a copy of the
 * names once the queue is empty. imageNames keeps growing across runs until resetUpload clears it.
 */
package com.veldania.network;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldania.properties.ServiceUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the gallery and uploads them one after another to
 * ServiceUrls.returnImageUploadUrl (multipart field "file", JPEG). The server answers
 * {status, response: {file_name}} (or file_name at the top level); the names, in upload order,
 * go to the UploadCallback once the queue is empty. An image that fails to upload is left out.
 */
public class ImageUploader {

    /** Request code of the picker; results of other requests are ignored. */
    public static final int PICK_REQUEST = 64;
    /** Picked images are decoded no larger than this on their longer side. */
    private static final int MAX_SIDE = 1280;
    /**
     * Log tag for upload and decode failures.
     */
    private static final String TAG = "ImageUploader";

    public interface UploadCallback {
        void onImagesReady(List<String> imageNames);
    }

    /**
     * Keeps the picked uri next to its decoded, downscaled bitmap; only the bitmap is uploaded.
     */
    public static class SelectedImage {
        public final Uri uri;
        public final Bitmap bitmap;

        SelectedImage(Uri uri, Bitmap bitmap) {
            this.uri = uri;
            this.bitmap = bitmap;
        }
    }

    /**
     * Per-image result inside the chain: a name, or null when that image failed.
     */
    interface NameCallback {
        void onUploaded(String name);
    }

    private final Activity activity;
    /**
     * The selection so far; getSelectedImages returns this list itself, so callers see and can
     * change it live.
     */
    private final List<SelectedImage> selectedImages = new ArrayList<>();
    /**
     * Names in upload order. getImageNames and getUploadedImageNames both return this same live
     * list.
     */
    private final List<String> imageNames = new ArrayList<>();
    /**
     * Images still to send, taken from the front one at a time.
     */
    private final List<SelectedImage> queue = new ArrayList<>();
    private boolean multipleSelection;
    /**
     * True while one upload is outstanding; it keeps a second uploadNext call from starting a
     * parallel chain.
     */
    private boolean uploading;
    private UploadCallback callback;

    public ImageUploader(Activity activity) {
        this.activity = activity;
    }

    /** With multiple selection picks add to the selected images, else a pick replaces them. */
    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    /**
     * multiple only asks the picker to allow several images; whether picks replace or add to the
     * selection depends on multipleSelection.
     */
    public void openPicker(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The answer arrives in the activity's onActivityResult, which has to pass it on to this
        // object's onActivityResult or handleActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or missing data leaves the selection unchanged.
        if (requestCode != PICK_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<SelectedImage> picked = new ArrayList<>();
        // Each image is decoded right here on the calling thread, and unreadable ones are dropped.
        for (Uri uri : pickedUris(data)) {
            Bitmap bitmap = decode(activity, uri);
            if (bitmap != null) {
                picked.add(new SelectedImage(uri, bitmap));
            }
        }
        // If nothing could be decoded, the previous selection stays as it was.
        if (picked.isEmpty()) {
            return;
        }
        // In single mode only the first decoded image is kept. For example, three picks replace
        // the selection with just the first one.
        if (!multipleSelection) {
            selectedImages.clear();
            selectedImages.add(picked.get(0));
        } else {
            selectedImages.addAll(picked);
        }
    }

    /**
     * Same as onActivityResult, under the name some screens call.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public List<SelectedImage> getSelectedImages() {
        return selectedImages;
    }

    public List<String> getImageNames() {
        return imageNames;
    }

    public List<String> getUploadedImageNames() {
        return imageNames;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /** Forgets the uploaded names and what was still queued. */
    public void resetUpload() {
        queue.clear();
        imageNames.clear();
    }

    /**
     * Same as enqueueSelected.
     */
    public void prepareUpload() {
        enqueueSelected();
    }

    public void enqueueSelected() {
        // Clearing first stops a repeated call from queuing images twice. The queue is a snapshot,
        // so images selected later wait for the next enqueue.
        queue.clear();
        queue.addAll(selectedImages);
    }

    /**
     * This does not enqueue anything, so enqueueSelected must run first; with an empty queue the
     * callback fires at once with the names collected so far.
     */
    public void uploadImages(UploadCallback callback) {
        this.callback = callback;
        uploadNext();
    }

    /** Uploads the next queued image; with the queue empty the callback gets the names. */
    public void uploadNext() {
        // A call during an upload is ignored, because that upload's answer continues the chain
        // itself.
        if (uploading) {
            return;
        }
        if (queue.isEmpty()) {
            if (callback != null) {
                // The callback gets a copy, so later changes to imageNames do not alter the list
                // it received.
                callback.onImagesReady(new ArrayList<>(imageNames));
            }
            return;
        }
        uploading = true;
        // Taking from the front keeps the names in selection order, with failed images simply
        // missing.
        upload(activity, queue.remove(0).bitmap, new NameCallback() {
            @Override
            public void onUploaded(String name) {
                // Cleared before uploadNext so the next image can start.
                uploading = false;
                if (name != null) {
                    imageNames.add(name);
                }
                uploadNext();
            }
        });
    }

    /** Sends one image; the callback gets the server's name for it, or null when that failed. */
    static void upload(Context context, Bitmap bitmap, final NameCallback callback) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Sends the whole bitmap as JPEG at quality 85.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        // The file name comes from the current milliseconds, so two uploads in the same
        // millisecond get the same name.
        MultipartRequest request = new MultipartRequest(ServiceUrls.returnImageUploadUrl, "file",
                "image_" + System.currentTimeMillis() + ".jpg", "image/jpeg", jpeg.toByteArray(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success answer without a usable name still continues the chain, with
                        // null for this image.
                        callback.onUploaded(uploadedName(response));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The chain goes on after a failed upload; this image just gets no name.
                        Log.w(TAG, "image upload failed", error);
                        callback.onUploaded(null);
                    }
                });
        // Zero retries with backoff 1, so each image is tried exactly once within TIMEOUT_MS.
        request.setRetryPolicy(new DefaultRetryPolicy(RequestEngine.TIMEOUT_MS, 0, 1f));
        // Volley delivers both listeners on the main thread, so the chain and imageNames are
        // changed only there.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Looks for file_name inside "response" when that object exists, and at the top level
     * otherwise. For example, {"response":{"file_name":"a.jpg"}} gives "a.jpg" and
     * {"file_name":"b.jpg"} gives "b.jpg". A response object without file_name gives null without
     * checking the top level, and an empty name also gives null.
     */
    static String uploadedName(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject inner = json.optJSONObject("response");
            String name = inner != null ? inner.optString("file_name", "") : json.optString("file_name", "");
            return name.isEmpty() ? null : name;
        } catch (JSONException e) {
            Log.w(TAG, "unreadable upload answer", e);
            return null;
        }
    }

    /**
     * ClipData carries a multi-image pick and is preferred when present; a single pick comes in
     * getData. With neither present the list is empty.
     */
    static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** The image at uri, scaled down by powers of two to at most MAX_SIDE; null if unreadable. */
    static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the width and height, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            if (in != null) in.close();
            int sample = 1;
            // Doubles the sample until both sides, divided with integer division, fit. For
            // example, 4000×3000 gives 2 (2000 > 1280) and then 4, which decodes at about
            // 1000×750.
            while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) in.close();
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
