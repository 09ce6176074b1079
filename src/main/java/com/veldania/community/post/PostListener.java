/*
 * Callback that hands one Post to its implementer through onPostChanged.
 */
package com.veldania.community.post;

import com.veldania.community.post.models.Post;

public interface PostListener {

    void onPostChanged(Post post);
}
