/*
 * Keeps a single VideoView and moves it to the row that should play. Each time scrolling comes to
 * rest, resumePlayback picks the first row lying wholly inside the list, puts the video in place
 * of that row's productImage and starts it. Rows are matched to the posts from setMediaObjects by
 * adapter position, so that list must follow adapter order. playingRow and playingPost record
 * where the video sits, so an unchanged row is only restarted and stopPlayback knows which image
 * to show again.
 */
package com.veldania.community.post.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.veldania.community.post.models.Post
import com.veldania.community.post.views.holder.PostViewHolder2

/**
 * The community feed list. It plays the video of the first fully visible video row (a
 * PostViewHolder2, found through the tag of its root) in place of that row's image, and moves
 * the player on when scrolling settles.
 */
class VideoPlayerRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var mediaObjects: List<Post> = emptyList()
    private val videoView = VideoView(context)
    private var playingRow: PostViewHolder2? = null
    private var playingPost: Post? = null

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) resumePlayback()
            }
        })
    }

    fun setMediaObjects(posts: ArrayList<Post>) {
        mediaObjects = posts
    }

    fun resumePlayback() {
        val row = (0 until childCount).map { getChildAt(it) }
            .firstOrNull { it.tag is PostViewHolder2 && it.top >= 0 && it.bottom <= height }?.tag as PostViewHolder2?
        val position = row?.bindingAdapterPosition ?: NO_POSITION
        // NO_POSITION (-1) is never in indices, so the video stops for a row that has no position,
        // and also for position 5 when only 3 posts were given.
        if (row == null || position !in mediaObjects.indices) {
            stopPlayback()
            return
        }
        // Compared by identity: the same holder with the same Post object means the video is
        // already attached, so only start runs below, which resumes after pausePlayback.
        if (row !== playingRow || mediaObjects[position] !== playingPost) {
            stopPlayback()
            val image = row.binding.productImage
            val parent = image.parent as ViewGroup
            // A view can have only one parent, and stopPlayback has just removed the video from
            // its old row; taking the image's index and layout params puts it in the image's slot.
            parent.addView(videoView, parent.indexOfChild(image), image.layoutParams)
            image.visibility = View.GONE
            videoView.setVideoURI(Uri.parse(mediaObjects[position].mainImageUrl))
            playingRow = row
            playingPost = mediaObjects[position]
        }
        videoView.start()
    }

    fun pausePlayback() {
        if (videoView.isPlaying) videoView.pause()
    }

    private fun stopPlayback() {
        playingRow?.let {
            videoView.stopPlayback()
            (videoView.parent as ViewGroup?)?.removeView(videoView)
            it.binding.productImage.visibility = View.VISIBLE
        }
        playingRow = null
    }
}
