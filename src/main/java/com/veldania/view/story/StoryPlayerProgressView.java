/*
 * Times stories with one Runnable posted on the main looper every 50 ms. Each tick adds 50 ms to
 * elapsed, sets the current bar to the share of displayTime that has passed, and calls showNext
 * when the time is up. current is -1 before the first start and after the last story. running
 * gates the tick, so pausing and resuming keeps elapsed. setProgressBarsCount must come first,
 * because showNext, showPrevious and the tick all index into bars.
 */
package com.veldania.view.story;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of progress bars on top of StoryPlayerActivity, one per story. The current bar fills over
 * the single story display time; when it is full the next story starts, and after the last one the
 * listener hears onStoriesCompleted.
 */
public class StoryPlayerProgressView extends LinearLayout {

    public interface StoryPlayerListener {
        void onStoryStarted(int progressIndex);

        void onStoriesCompleted();
    }

    private static final int TICK_MS = 50;
    /**
     * Bar scale. With the default 7000 ms, one tick moves a bar by about 7 out of 1000.
     */
    private static final int MAX = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ProgressBar> bars = new ArrayList<>();
    private StoryPlayerListener listener;
    private int displayTime = 7000;
    private int current = -1;
    private long elapsed;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || current < 0) {
                return;
            }
            elapsed += TICK_MS;
            // With displayTime 7000, after 20 ticks elapsed is 1000 and the progress is
            // 1000*1000/7000 = 142. Math.max(1, ...) avoids dividing by zero when the time is 0 or
            // less, and min caps the bar at full.
            bars.get(current).setProgress((int) Math.min(MAX, elapsed * MAX / Math.max(1, displayTime)));
            if (elapsed >= displayTime) {
                showNext();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public StoryPlayerProgressView(Context context) {
        this(context, null);
    }

    public StoryPlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoryPlayerListener(StoryPlayerListener listener) {
        this.listener = listener;
    }

    public void setSingleStoryDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Builds count bars and starts the first story.
     */
    public void setProgressBarsCount(int count) {
        removeAllViews();
        bars.clear();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            bars.add(bar);
        }
        running = true;
        // running is set first so that start posts the first tick. count must be at least 1,
        // because start(0) reads the first bar.
        start(0);
    }

    public int getCurrentProgressIndex() {
        return Math.max(current, 0);
    }

    public void pauseProgress() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resumeProgress() {
        // Any pending tick is removed first, so repeated resume calls never leave two ticks
        // running at double speed.
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, TICK_MS);
    }

    /**
     * Fills the current bar and starts the next story, or ends the player after the last one.
     */
    public void showNext() {
        if (current < 0) {
            return;
        }
        bars.get(current).setProgress(MAX);
        if (current + 1 < bars.size()) {
            start(current + 1);
        } else {
            pauseProgress();
            // Set back to -1, so later showNext or showPrevious calls do nothing and
            // getCurrentProgressIndex reports 0.
            current = -1;
            if (listener != null) {
                listener.onStoriesCompleted();
            }
        }
    }

    /**
     * Empties the current bar and starts the story before it (the first story starts again).
     */
    public void showPrevious() {
        if (current < 0) {
            return;
        }
        bars.get(current).setProgress(0);
        start(Math.max(0, current - 1));
    }

    private void start(int index) {
        current = index;
        elapsed = 0;
        bars.get(index).setProgress(0);
        if (listener != null) {
            listener.onStoryStarted(index);
        }
        if (running) {
            resumeProgress();
        }
    }
}
