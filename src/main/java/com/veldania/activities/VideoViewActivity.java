/*
 * Plays one video named by the "yt_code" extra. A value starting with "http" streams in a
 * VideoView with media controls, and any other value is treated as a YouTube id and played in a
 * WebView page built on the YouTube iframe API. The optional "customer_name" and "review_date"
 * extras fill two captions, each hidden when absent or empty. Each of the three setup steps has
 * its own try block, so a failure in one does not stop the others.
 */
package com.veldania.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldania.R;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

public class VideoViewActivity extends BaseActivity {

    private String ytCode, customerName, reviewDate;
    private WebView webView;
    private VideoView videoView;
    private MediaController mediaController;

    /**
     * Tapping the video hides the navigation bar again after the system has shown it.
     */
    private void onVideoClick(View view) {
        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_video_view);
        setupBackToolbar("");
        if (getIntent().getExtras() != null) {
            ytCode = getIntent().getExtras().getString("yt_code");
            customerName = getIntent().getExtras().getString("customer_name");
            reviewDate = getIntent().getExtras().getString("review_date");
        }
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);
        webView = (WebView) findViewById(R.id.wv_youtube);
        videoView = findViewById(R.id.videoview);
        TextView tvCustomerName = findViewById(R.id.customer_name);
        TextView tvReviewDate = findViewById(R.id.review_date);
        try {
            if (!ytCode.startsWith("http")) {
                videoView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient());
                // The page's script needs JavaScript, and allowing playback without a user gesture
                // lets onPlayerReady start the video on its own.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                webView.setWebChromeClient(new WebChromeClient());
                loadYoutubeEmbed(ytCode);
            } else {
                videoView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                playVideoUri(ytCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (customerName != null && !customerName.equals("")) {
                tvCustomerName.setVisibility(View.VISIBLE);
                tvCustomerName.setText(customerName);
            } else {
                tvCustomerName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logErrorTag("reviewer name", e.getMessage());
        }
        try {
            if (reviewDate != null && !reviewDate.equals("")) {
                tvReviewDate.setVisibility(View.VISIBLE);
                // The stored date is read as "yyyy-MM-dd HH:mm:ss" and shown as month name, day
                // and year inside the reviewed_on string. An exception while formatting is logged
                // and leaves the caption as the layout set it.
                tvReviewDate.setText(String.format(getString(R.string.reviewed_on), AppUtils2.formatDate(reviewDate, "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy")));
            } else {
                tvReviewDate.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logErrorTag("review date", e.getMessage());
        }
    }

    /**
     * The iframe API script calls onYouTubeIframeAPIReady once loaded, which wraps the iframe
     * "playerId" in a YT.Player and plays it when ready; autoplay=1 in the embed link also asks
     * for playback. The base URL gives the inline page a YouTube origin rather than a blank one.
     */
    private void loadYoutubeEmbed(String code) {
        final String mimeType = "text/html";
        final String encoding = "utf-8";
        // The code is encoded so it cannot break out of the iframe's src attribute
        final String html =
                "<html><body style='margin:0px;padding:0px;'>\n" +
                        "        <script type='text/javascript' src='https://www.youtube.com/iframe_api'></script><script type='text/javascript'>\n" +
                        "                var player;\n" +
                        "        function onYouTubeIframeAPIReady()\n" +
                        "        {player=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}\n" +
                        "        function onPlayerReady(event){player.playVideo();}\n" +
                        "        </script>\n" +
                        "        <iframe id='playerId' type='text/html' width='100%' height='360'\n" +
                        "        src='" +
                        "https://www.youtube.com/embed/" + Uri.encode(code) + "?enablejsapi=1&autoplay=1" +
                        "' frameborder='0'>\n" +
                        "        </body></html>";
        webView.loadDataWithBaseURL("https://www.youtube.com", html, mimeType, encoding, null);
    }

    /**
     * The controller is created once and anchored to the VideoView, then reused on later calls.
     * start is called right after setVideoURI, and VideoView begins playback once the stream is
     * prepared. Errors from parsing or setup are caught and printed.
     */
    private void playVideoUri(String uri) {
        try {
            if (mediaController == null) {
                mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
            }
            videoView.setMediaController(mediaController);
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            videoView.setOnClickListener(this::onVideoClick);
            Uri video = Uri.parse(uri);
            videoView.setVideoURI(video);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
