/*
 * Plays one group of stories full-screen. onCreate reads a parcelable list of parent groups and an
 * index from the intent, takes that group's stories and sizes the progress view to their count.
 * The progress view then drives playback: it calls onStoryStarted for each story and
 * onStoriesCompleted at the end. Each start fills the overlay texts, loads the main image with
 * Glide while the timer is paused and records the story as seen. Taps on the image step within the
 * group, horizontal flings relaunch this activity on the neighbouring group, and a downward fling
 * closes it.
 */
package com.veldania.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldania.R;
import com.veldania.bean.story.ParentStoryBean;
import com.veldania.bean.story.StoryModel;
import com.veldania.eventbus.EventBus;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.StoryViewPrefs;
import com.veldania.view.story.StoryPlayerProgressView;

import java.util.ArrayList;

public class StoryPlayerActivity extends AppCompatActivity implements StoryPlayerProgressView.StoryPlayerListener {

    private StoryPlayerProgressView progressView;
    private ArrayList<StoryModel> stories;
    private ImageView playNowButton;
    private ImageView storyImage;
    private TextView playNowText;
    private TextView userNameText;
    private TextView timeText;
    /**
     * Written by onDown and read by onSingleTapUp to tell a quick tap from a press-and-hold or a
     * drag.
     */
    private long touchDownTime;
    private float touchDownX, touchDownY;
    private ImageView thumbnailView;
    /**
     * Seen-state store; onStoryStarted marks each started story in it, keyed by its mediaUrl.
     */
    private StoryViewPrefs storyTracker;

    /**
     * The whole group list and the current index are kept so onFling can hand both to the next
     * instance of this activity.
     */
    private ArrayList<ParentStoryBean> parentStories;
    private int position;

    /**
     * Euclidean distance in pixels, converted to dp so the 15 dp tap limit in onSingleTapUp is the
     * same on every screen density. For example, points 30 px apart at density 2.0 give 15 dp,
     * which is not below 15, so the touch does not count as a tap.
     */
    private float distanceDp(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    /**
     * The listener and touch handling are wired only when the group has at least one story; with
     * null or empty stories, touches on the image are never handled.
     */
    private void initProgressBars() {
        if (stories != null && stories.size() > 0) {
            progressView.setStoryPlayerListener(this);
            progressView.setProgressBarsCount(stories.size());
            setupTouchListener();
        }
    }

    private boolean isVideoStory(int index) {
        // Determine If It Is A Video Story Or Not
        StoryModel story = stories.get(index);
        if ("video".equalsIgnoreCase(story.type)) {
            return true;
        }

        // The link tests lowercase first, so "Clip.MP4" matches ".mp4". A short youtu.be link or
        // another video format does not match.
        if (AppUtils2.isNotEmpty(story.videoUrl) &&
                (story.videoUrl.toLowerCase().endsWith(".mp4") ||
                        story.videoUrl.toLowerCase().contains("youtube.com"))) {
            return true;
        }

        if (AppUtils2.isNotEmpty(story.mediaUrl) &&
                (story.mediaUrl.toLowerCase().endsWith(".mp4") ||
                        story.mediaUrl.toLowerCase().contains("youtube.com"))) {
            return true;
        }

        return false;
    }

    /**
     * Called by the progress view with the index of the story now playing. A "video" story always
     * shows the play-now overlay with the fixed label, while an "image" story shows it only when
     * ctaText is non-empty, using that text as the label. For any other type the overlay keeps
     * whatever the previous story left.
     */
    @Override
    public void onStoryStarted(int progressIndex) {
        if ("video".equalsIgnoreCase(stories.get(progressIndex).type)) {
            playNowText.setVisibility(View.VISIBLE);
            playNowButton.setVisibility(View.VISIBLE);
            playNowText.setText(getString(R.string.play_now));
        } else if ("image".equalsIgnoreCase(stories.get(progressIndex).type)) {
            if (AppUtils2.isNotEmpty(stories.get(progressIndex).ctaText)) {
                playNowText.setVisibility(View.VISIBLE);
                playNowButton.setVisibility(View.VISIBLE);
                playNowText.setText(stories.get(progressIndex).ctaText);
            } else {
                playNowText.setVisibility(View.GONE);
                playNowButton.setVisibility(View.GONE);
            }
        }
        // thumbnailUrl feeds only the small thumbnail view through RequestManager; the full-size
        // image comes from mediaUrl in loadThumbnail.
        if (AppUtils2.isNotEmpty(stories.get(progressIndex).thumbnailUrl)) {
            thumbnailView.setVisibility(View.VISIBLE);
            loadLinkPreview(stories.get(progressIndex).thumbnailUrl);
        } else {
            thumbnailView.setVisibility(View.GONE);
        }

        // This pauses the progress until Glide reports success or failure, so the story's time
        // starts counting once the image load has ended.
        loadThumbnail(progressIndex);
        if (AppUtils2.isNotEmpty(stories.get(progressIndex).userName)) {
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(stories.get(progressIndex).userName);
        } else {
            userNameText.setVisibility(View.GONE);
        }
        if (AppUtils2.isNotEmpty(stories.get(progressIndex).time)) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(AppUtils2.timeAgo(stories.get(progressIndex).time));
        } else {
            timeText.setVisibility(View.GONE);
        }

        storyTracker.markSeen(stories.get(progressIndex).mediaUrl);
    }

    /**
     * Both the close button and the image branch of play-now end the player through this callback.
     */
    @Override
    public void onStoriesCompleted() {
        finish();
    }

    private void onCloseClick(View view) {
        onStoriesCompleted();
    }

    /**
     * Uses isVideoStory, which also matches by link, so a story of any type with an .mp4 or
     * youtube.com link opens the video player. An image story instead posts a "move_to_page" event
     * carrying its object id, type and seo name, then closes the player. Any exception, including
     * a null type reaching equalsIgnoreCase, is logged and the click does nothing else.
     */
    private void onPlayNowClick(View view) {
        try {
            int currentProgressIndex = progressView.getCurrentProgressIndex();
            if (isVideoStory(currentProgressIndex)) {
                playNowText.setVisibility(View.VISIBLE);
                playNowButton.setVisibility(View.VISIBLE);
                playNowText.setText(getString(R.string.play_now));
                openVideo(currentProgressIndex);
            } else if (stories.get(currentProgressIndex).type.equalsIgnoreCase("image")) {
                String objType = stories.get(currentProgressIndex).getObjectType();
                String seoName = stories.get(currentProgressIndex).getSeoName();
                int objId = stories.get(currentProgressIndex).getObjectId();
                Bundle bundle = new Bundle();
                bundle.putInt("object_id", objId);
                bundle.putString("object_type", objType);
                bundle.putString("seo_name", seoName);
                EventBus.getInstance().post("move_to_page", bundle);
                onStoriesCompleted();
            }
        } catch (Exception e) {
            LogUtils.logInfoTag("Exception in StoryPLayer", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_player);

        progressView = findViewById(R.id.progressBarView);
        playNowButton = findViewById(R.id.play_now_btn);
        playNowText = findViewById(R.id.play_now_text);
        userNameText = findViewById(R.id.storyUserName);
        timeText = findViewById(R.id.storyTime);
        // The preference holds seconds per story, defaulting to 7, so the default gives 7000 ms.
        int storyDisplayTime = PrefsHelper.getInt(this, "story_display_time", 7);
        progressView.setSingleStoryDisplayTime(storyDisplayTime * 1000); // Convert seconds to milliseconds
        ImageView closeButton = findViewById(R.id.close_btn);
        storyImage = findViewById(R.id.storyImage);
        thumbnailView = findViewById(R.id.thumbnail);
        storyTracker = new StoryViewPrefs(this);
        closeButton.setOnClickListener(this::onCloseClick);
        Intent intent = getIntent();
        if (intent != null) {
            // If "list" is absent, stories stays null and initProgressBars does nothing. position
            // must be a valid index into the list, or get throws.
            parentStories = intent.getParcelableArrayListExtra("list");
            position = intent.getIntExtra("position", 0);
            if (parentStories != null) {
                stories = parentStories.get(position).getStories();
            }
            initProgressBars();
        }
        playNowButton.setOnClickListener(this::onPlayNowClick);
    }

    /**
     * A negative index is ignored. The player receives a YouTube id under "yt_code" when one can
     * be extracted, else the whole link; VideoViewActivity tells the two apart by an "http"
     * prefix.
     */
    private void openVideo(int i) {
        if (i >= 0) {
            String urlString = getVideoUrl(i);
            String ytCode = AppUtils2.extractYoutubeId(urlString);
            Intent objIntent = new Intent(getApplicationContext(), VideoViewActivity.class);
            if (AppUtils2.isNotEmpty(ytCode)) {
                objIntent.putExtra("yt_code", ytCode);
            } else {
                objIntent.putExtra("yt_code", urlString);
            }
            startActivity(objIntent);
        }
    }

    /**
     * Divides by the display density; for example, 45 px at density 3.0 gives 15 dp.
     */
    private float pxToDp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    private void loadThumbnail(int index) {
        // Despite the method name, this is the main story image. A link holding a YouTube id is
        // swapped for that video's still image, so video stories show a frame rather than nothing.
        String thumbnailUrl = stories.get(index).mediaUrl;
        String ytCode = AppUtils2.extractYoutubeId(thumbnailUrl);
        if (AppUtils2.isNotEmpty(ytCode)) {
            thumbnailUrl = "https://img.youtube.com/vi/" + ytCode + "/0.jpg";
        }
        if (AppUtils2.isContextAlive(this)) {
            // The pause is undone in both listener callbacks, so a failed load still lets the
            // story advance.
            progressView.pauseProgress();
            Glide.with(this)
                    .load(thumbnailUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            // Image loaded successfully
                            progressView.resumeProgress();
                            storyImage.setVisibility(View.VISIBLE);
                            // Returning false leaves Glide to put the drawable into storyImage
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Image loading failed
                            Log.d("Glide", "Image Loading error");
                            progressView.resumeProgress();
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }
                    })
                    .into(storyImage);
        }
    }

    /**
     * Prefers videoUrl over mediaUrl under the same tests as isVideoStory. A story typed "video"
     * whose links match neither (a short YouTube link, another video file) gets its own link,
     * videoUrl else mediaUrl; any other story gets "".
     */
    private String getVideoUrl(int videoIndex) {
        StoryModel story = stories.get(videoIndex);
        if (AppUtils2.isNotEmpty(story.videoUrl) &&
                (story.videoUrl.toLowerCase().endsWith(".mp4") ||
                        story.videoUrl.toLowerCase().contains("youtube.com"))) {
            return story.videoUrl;
        }

        if (AppUtils2.isNotEmpty(story.mediaUrl) &&
                (story.mediaUrl.toLowerCase().endsWith(".mp4") ||
                        story.mediaUrl.toLowerCase().contains("youtube.com"))) {
            return story.mediaUrl;
        }
        if ("video".equalsIgnoreCase(story.type)) {
            return AppUtils2.isNotEmpty(story.videoUrl) ? story.videoUrl : story.mediaUrl;
        }
        return "";
    }

    private void loadLinkPreview(String ulr) {
        // Empty or null links are skipped so the thumbnail view keeps its last image.
        if (!AppUtils2.isNotEmpty(ulr)) {
            return;
        }
        RequestManager.loadImage(this, ulr, thumbnailView);
    }

    /**
     * Receives every touch on storyImage through the detector built in setupTouchListener. Its
     * touch-down and tap handlers share touchDownTime, touchDownX and touchDownY, which onDown
     * sets first.
     */
    private final class StoryGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;

            touchDownTime = System.currentTimeMillis();
            touchDownX = e.getX();
            touchDownY = e.getY();
            // Progress pauses on any press except one on the left half during the first story;
            // there, a tap-up still calls showPrevious but progress was never paused.
            if (progressView.getCurrentProgressIndex() != 0) {
                progressView.pauseProgress();
            } else if (touchDownX < (float) screenWidth / 2) {
                // no action
            } else {
                progressView.pauseProgress();
            }
            return true;
        }

        /**
         * A tap counts when it lasts under 1000 ms and moves under 15 dp. For example, a 400 ms
         * press at x = 700 on a 1080-px-wide screen moving 5 dp calls showNext. Anything else
         * resumes the progress that onDown paused.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A short tap on the left half goes back, on the right half goes forward
            if (System.currentTimeMillis() - touchDownTime < 1000 && distanceDp(touchDownX, touchDownY, e.getX(), e.getY()) < 15) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                if (touchDownX < (float) screenWidth / 2) {
                    progressView.showPrevious();
                } else {
                    progressView.showNext();
                }
            } else {
                Log.i("msg", "ACTION UP RESUME IS CALLED");
                progressView.resumeProgress();
            }
            return super.onSingleTapUp(e);
        }

        // handle swipe
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The larger axis of movement decides the gesture, and both its distance and its
            // velocity must exceed 100 (px and px/s). A rightward fling opens the previous group
            // and a leftward one the next, each by starting a fresh instance with the same list
            // and then finishing this one, so only one player stays on the back stack. At the
            // first or last group, and on an upward fling, nothing happens but the fling is still
            // reported as handled. A downward fling closes the player.
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            if (position > 0) {
                                position = position - 1;
                                Intent intent = new Intent(StoryPlayerActivity.this, StoryPlayerActivity.class);
                                intent.putParcelableArrayListExtra("list", parentStories);
                                intent.putExtra("position", position);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                finish();
                            }
                        } else {
                            if (position < parentStories.size() - 1) {
                                position = position + 1;
                                Intent intent = new Intent(StoryPlayerActivity.this, StoryPlayerActivity.class);
                                intent.putParcelableArrayListExtra("list", parentStories);
                                intent.putExtra("position", position);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                finish();
                            }
                        }
                    } else {
                        // A dominant horizontal move that is too short or too slow is reported as
                        // unhandled.
                        return result;
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            finish();
                        }
                    } else {
                        return result;
                    }
                }
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }

    /**
     * One detector is built per activity. The listener always returns true, so storyImage consumes
     * every touch whatever the detector decides.
     */
    private void setupTouchListener() {
        GestureDetector gestureDetector = new GestureDetector(this, new StoryGestureListener());
        storyImage.setOnTouchListener((view, motionEvent) -> {
            gestureDetector.onTouchEvent(motionEvent);
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressView.resumeProgress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a stopped state runs onRestart and then onResume, so resumeProgress is
        // called twice in a row.
        progressView.resumeProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops the story timer while the video player or another screen covers this
        // one.
        progressView.pauseProgress();
    }
}
