/*
 * Groups post helpers used by views: wiring a shop button to a deep link, broadcasting post-state
 * changes inside the app, and sharing a post. A share holds the post's text and, when its main
 * image loads, a JPEG attached through a FileProvider URI. Sharing is asynchronous: sharePost
 * builds the text intent, and ShareImageListener finishes it and opens the chooser once Volley's
 * image request settles.
 */
package com.veldania.community.post

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.veldania.activities.BaseActivity
import com.veldania.community.post.models.Post
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils2
import com.veldania.utils.DeepLinkHandler
import com.veldania.utils.FileUtils
import com.veldania.utils.LogUtils
import java.io.File

object PostActions {
    fun bindShopButton(url: String, tvShopProduct: View, isShowBtn: String) {
        bindShopButtonWithViewModel(url, tvShopProduct, isShowBtn, null)
    }

    fun bindShopButtonWithViewModel(url: String, tvShopProduct: View, isShowBtn: String, postViewModel: PostViewModel?) {
        // Only the exact string "Y" shows the button; with an empty url the button is shown, but
        // no click listener is set here.
        if ("Y" == isShowBtn) {
            tvShopProduct.setVisibility(View.VISIBLE)
            if (AppUtils2.isNotEmpty(url)) {
                tvShopProduct.setOnClickListener { _: View? ->
                    postViewModel?.getLoading()?.setValue(false)
                    // The view model's loading flag is cleared first, then the url is routed
                    // through DeepLinkHandler; the view's context must be a BaseActivity.
                    val activity = tvShopProduct.getContext() as BaseActivity
                    DeepLinkHandler(activity).handleDeepLink(url, null, false, "", true, false)
                }
            }
        } else {
            tvShopProduct.setVisibility(View.GONE)
        }
    }

    fun broadcastNotify(app: Application, action: String, status: Int, id: String) {
        PostActions.broadcastPostAction(app, action, status, id, true)
    }

    fun broadcastPostAction(
        app: Application,
        action: String,
        status: Int,
        id: String,
        isNotify: Boolean
    ) {
        // Local receivers for "notify_post_list" read the bundle under "data";
        // LocalBroadcastManager keeps delivery inside this app process.
        val intent = Intent("notify_post_list")
        val bundle = Bundle()
        bundle.putString("action", action)
        bundle.putInt("status", status)
        bundle.putString("extra_id", id)
        bundle.putBoolean("is_notify", isNotify)
        intent.putExtra("data", bundle)
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
    }

    fun sharePost(activity: Context, item: Post, text: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.setType("text/plain")
        // The trimmed text is followed by a newline and the post's link, built from its id.
        share.putExtra(
            Intent.EXTRA_TEXT,
            text.trim() + "\nhttps://m.store.example/communitypost/" + item.id
        )
        val url = item.mainImageUrl

        RequestManager.getInstance(activity).getImageLoader(activity)
            .get(url, PostActions.ShareImageListener(activity, share))
    }

    class ShareImageListener(private val context: Context, private val intent: Intent) :
        ImageLoader.ImageListener {
        override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
            // Volley first calls back immediately with a null bitmap when the image is not cached,
            // so that call is skipped to wait for the loaded one. A cached image arrives
            // immediately with its bitmap and is shared at once.
            if (isImmediate && response.getBitmap() == null) {
                return
            }
            try {
                // Each share overwrites the same post.jpg in the external cache directory.
                FileUtils.saveBitmap(
                    response.getBitmap(),
                    File("${context.getExternalCacheDir()}/post.jpg")
                )
                val uri: Uri? = FileProvider.getUriForFile(
                    context,
                    "com.veldania.fileprovider",
                    File("${context.getExternalCacheDir()}/post.jpg")
                )
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                }
                // If saving throws, these lines are skipped and the intent stays text/plain; the
                // read grant lets the receiving app open the content URI.
                intent.setType("image/jpg")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
            // This runs even when saving failed, so the text can still be shared.
            context.startActivity(Intent.createChooser(intent, "Share via"))
        }

        override fun onErrorResponse(error: VolleyError) {
            error.printStackTrace()
            context.startActivity(Intent.createChooser(intent, "Share via"))
        }
    }
}
