/*
 * Sends a fixed three-group story feed through ParentStoryParser into StoryPlayerActivity and
 * checks what the player shows and does when its play-now button is clicked. play parses FEED,
 * passes the groups under "list" with a start index under "position", and fully sets up the
 * activity, while text reads a TextView by id. An image story is expected to post its target on
 * the event bus and finish. A video story is expected to start VideoViewActivity with the video to
 * play under yt_code.
 */
package com.veldania.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.StoryPlayerActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.bean.story.ParentStoryBean;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.parser.ParentStoryParser;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Stories as the feed sends them (ParentStoryParser), played full screen by StoryPlayerActivity. */
public class StoryPlayerTest extends ServerTestBase {

    /**
     * Group 0 holds one image banner aimed at category 101 with seo_name mobiles, group 1 a video
     * whose link_url is a direct file, and group 2 a video whose link_url is a short share link,
     * and the index given to play picks which group is shown first.
     */
    private static final String FEED = "{\"message\":\"success\",\"code\":200,\"data\":["
            + "{\"title\":\"Deals\",\"stories_thumbnail\":\"\",\"child_banners\":[{\"banner_url\":\"http://127.0.0.1:1/a.png\","
            + "\"content_type\":\"image\",\"banner_title\":\"Shop phones\",\"extra_text\":\"Veldania\",\"seo_name\":\"mobiles\","
            + "\"object_type\":\"C\",\"object_id\":101}]},"
            + "{\"title\":\"Videos\",\"stories_thumbnail\":\"\",\"child_banners\":[{\"banner_url\":\"http://127.0.0.1:1/b.mp4\","
            + "\"content_type\":\"video\",\"link_url\":\"http://127.0.0.1:1/b.mp4\",\"extra_text\":\"Unboxing\"}]},"
            + "{\"title\":\"Shorts\",\"stories_thumbnail\":\"\",\"child_banners\":[{\"banner_url\":\"http://127.0.0.1:1/c.png\","
            + "\"content_type\":\"video\",\"link_url\":\"https://youtu.be/abcdefghijk\"}]}]}";

    private static StoryPlayerActivity play(int position) {
        ArrayList<ParentStoryBean> groups = new ParentStoryParser().parseStories(FEED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryPlayerActivity.class)
                .putParcelableArrayListExtra("list", groups).putExtra("position", position);
        return Robolectric.buildActivity(StoryPlayerActivity.class, intent).setup().get();
    }

    private static String text(StoryPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void imageStoryOpensItsPage() {
        // A one-slot array lets the anonymous listener hand the posted event back, because an
        // inner class can only capture effectively final locals.
        Object[] moved = new Object[1];
        EventBus.getInstance().register("move_to_page", new EventListener<Object>() {
            @Override
            protected void onEvent(Object event) {
                moved[0] = event;
            }
        });
        StoryPlayerActivity activity = play(0);
        // The header shows the banner's extra_text and the button shows its banner_title.
        assertEquals("Veldania", text(activity, R.id.storyUserName));
        assertEquals("Shop phones", text(activity, R.id.play_now_text));

        activity.findViewById(R.id.play_now_btn).performClick();
        // object_id arrives as a JSON number, so it is read back with getInt as 101.
        assertEquals(101, ((Bundle) moved[0]).getInt("object_id"));
        assertEquals("mobiles", ((Bundle) moved[0]).getString("seo_name"));
        assertTrue(activity.isFinishing());
        // The listener is removed so that later tests using the shared bus instance do not write
        // into this test's array.
        EventBus.getInstance().unregister("move_to_page");
    }

    @Test
    public void videoStoryPlaysItsLink() {
        StoryPlayerActivity activity = play(1);
        // A video banner has no banner_title, so the button shows the play_now string resource
        // instead.
        assertEquals(activity.getString(R.string.play_now), text(activity, R.id.play_now_text));

        activity.findViewById(R.id.play_now_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        // A direct link is passed on unchanged as yt_code.
        assertEquals("http://127.0.0.1:1/b.mp4", started.getStringExtra("yt_code"));
    }

    @Test
    public void videoStoryWithAShortYoutubeLinkPlaysThatVideo() {
        StoryPlayerActivity activity = play(2);
        activity.findViewById(R.id.play_now_btn).performClick();
        // For a short share link, only the path after the host, abcdefghijk, is passed on.
        assertEquals("abcdefghijk", shadowOf(activity).getNextStartedActivity().getStringExtra("yt_code"));
    }
}
