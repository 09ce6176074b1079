/*
 * Shows the sub posts of one post as a grid of images. A caller hands in the list, the view model
 * and the column count through updateData. Then onBindViewHolder passes each sub post and that
 * column count to ImageViewHolder.bind, which sizes the cell and loads its image through
 * RequestManager. No observers are notified when the data changes, so updateData has to run before
 * the adapter is attached, as PostViewHolder does.
 */
package com.veldania.community.post.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.SubPost
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.ItemCommunityPostGridBinding
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils

class PostGridAdapter : RecyclerView.Adapter<PostGridAdapter.ImageViewHolder>() {
    private var posts: List<SubPost> = emptyList()
    lateinit var viewModel: PostViewModel
    /**
     * Column count used only to size the cells; the value 1 keeps the size set in the layout.
     */
    private var columns: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_community_post_grid, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val post = posts[position]
        holder.bind(post, columns)
    }

    override fun getItemCount(): Int = posts.size

    /**
     * Replaces the state without notifying the RecyclerView, so a change made after the adapter is
     * attached shows only on a later rebind.
     */
    fun updateData(posts: List<SubPost>, viewModel: PostViewModel, columns: Int) {
        this.posts = posts
        this.viewModel = viewModel
        this.columns = columns
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemCommunityPostGridBinding.bind(view)

        fun bind(subPost: SubPost, columns: Int) {
            // Square cells sized to an equal share of the screen width
            if (columns != 1) {
                // For example, a 1080 px wide screen with 3 columns gives square cells of 1080 / 3
                // = 360 px; with one column this step is skipped.
                val screenWidth = AppUtils.cacheScreenWidth(binding.ivPost.context)
                val imageSize = screenWidth / columns
                binding.ivPost.layoutParams.width = imageSize
                binding.ivPost.layoutParams.height = imageSize
            }
            PostActions.bindShopButton(subPost.imageLink, binding.ivPost , "Y")

            // The transparent color is passed for both color resource arguments.
            RequestManager.loadImageWithPlaceholder(
                binding.ivPost.context,
                subPost.image,
                binding.ivPost,
                R.color.transparent,
                R.color.transparent
            )
        }
    }

}
