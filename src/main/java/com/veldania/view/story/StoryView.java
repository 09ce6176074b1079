/*
 * setStoryData binds each instance to one position in the shared list of story groups and loads
 * the thumbnail of that group's first story. A tap opens the player with the whole list and that
 * position. The player is started from the HomeActivity when one was set, otherwise from the
 * view's own context. isViewed checks each story's mediaUrl against StoryViewPrefs.
 */
package com.veldania.view.story;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.veldania.HomeActivity;
import com.veldania.activities.StoryPlayerActivity;
import com.veldania.bean.story.ParentStoryBean;
import com.veldania.bean.story.StoryModel;
import com.veldania.network.RequestManager;
import com.veldania.utils.StoryViewPrefs;

import java.util.ArrayList;

/**
 * One story group in the home row: shows the group's thumbnail at a fixed size, and a tap opens
 * StoryPlayerActivity on that group with the whole list (the player swipes between groups).
 */
public class StoryView extends AppCompatImageView {

    private static final int SIZE_DP = 64;

    private HomeActivity activity;
    private ArrayList<ParentStoryBean> stories;
    private int position;

    public StoryView(Context context) {
        this(context, null);
    }

    public StoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> openPlayer());
    }

    public void setActivityContext(HomeActivity activity) {
        this.activity = activity;
    }

    public void setStoryData(int position, ArrayList<ParentStoryBean> stories) {
        this.position = position;
        this.stories = stories;
        // The list must hold an entry at position. A null or empty group leaves the image
        // unchanged.
        ArrayList<StoryModel> group = stories.get(position).getStories();
        if (group != null && !group.isEmpty()) {
            RequestManager.loadImage(getContext(), group.get(0).thumbnailUrl, this);
        }
    }

    public int getmViewWidth() {
        return (int) (SIZE_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides use the same 64 dp whatever the parent's measure specs say; at density 3 the
        // view is 192 px square.
        setMeasuredDimension(getmViewWidth(), getmViewWidth());
    }

    /**
     * True when every story of the group has been marked seen by the player.
     */
    public boolean isViewed() {
        if (stories == null) {
            return false;
        }
        StoryViewPrefs prefs = new StoryViewPrefs(getContext());
        // An empty group counts as viewed, because no story fails the check.
        for (StoryModel story : stories.get(position).getStories()) {
            if (!prefs.isSeen(story.mediaUrl)) {
                return false;
            }
        }
        return true;
    }

    private void openPlayer() {
        if (stories == null) {
            return;
        }
        Context context = activity != null ? activity : getContext();
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        // The player receives the full list and the tapped index under the keys list and position.
        intent.putParcelableArrayListExtra("list", stories);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
