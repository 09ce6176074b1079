package com.veldania.community;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.veldania.ServerTestBase;
import com.veldania.community.post.models.Post;
import com.veldania.community.post.models.request.AllPostRequest;
import com.veldania.community.post.viewmodels.PostViewModel;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The community feed's view model (as PostListFragment drives it) against the replacement server. */
public class CommunityPostsTest extends ServerTestBase {

    private static PostViewModel load(String userId, AllPostRequest request) {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "user_id", userId);
        PostViewModel model = new PostViewModel(app);
        model.fetchPosts(request);
        waitFor(() -> model.getPosts().getValue() != null);
        return model;
    }

    private static List<String> ids(PostViewModel model) {
        List<String> ids = new ArrayList<>();
        for (Post post : model.getPosts().getValue().getPosts()) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test
    public void feedShowsNewestPostsWithTheirShopButton() {
        PostViewModel model = load("9001", new AllPostRequest(1, null, null, "9001", false, null, false));
        // the open feed repeats its first post on top
        assertEquals(Arrays.asList("3", "3", "2", "1"), ids(model));
        Post post = model.getPosts().getValue().getPosts().get(3);
        assertEquals("Y", post.isShowBtn());
        assertEquals("3", post.getDisplayTypeId());
    }

    @Test
    public void likedAndSavedPostsStayWithTheUser() {
        PostViewModel model = load("9002", new AllPostRequest(1, null, null, "9002", false, null, false));
        model.toggleLike(1, "2", 2);
        waitFor(() -> Integer.valueOf(2).equals(model.getPageStatus().getValue()));
        model.getPageStatus().setValue(null);
        model.toggleBookmark(1, "2", 2);
        waitFor(() -> Integer.valueOf(2).equals(model.getPageStatus().getValue()));

        PostViewModel saved = load("9002", new AllPostRequest(1, null, null, "9002", true, null, false));
        assertEquals(Collections.singletonList("2"), ids(saved));
        Post post = saved.getPosts().getValue().getPosts().get(0);
        assertEquals(1, post.getLikedBy());
        assertEquals("31", post.getLikeCount());
    }

    @Test
    public void brandPostsAndFollowingTheBrand() {
        PostViewModel model = load("9006", new AllPostRequest(1, "1", null, "9006", false, null, false));
        assertEquals(Collections.singletonList("1"), ids(model));
        model.toggleFollow(1, "1", "1", 0);
        waitFor(() -> Integer.valueOf(0).equals(model.getPageStatus().getValue()));

        PostViewModel again = load("9006", new AllPostRequest(1, "1", null, "9006", false, null, false));
        assertEquals(1, again.getPosts().getValue().getPosts().get(0).getFollow());
    }
}
