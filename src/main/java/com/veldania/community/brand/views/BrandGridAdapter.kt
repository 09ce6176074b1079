/*
 * Shows posts as a three-column image grid, with each cell sized from the screen width. The
 * adapter holds the post list and a hasMore flag, and both reach the view holder on every bind.
 * The holder binds the image, like count, video badge and padding for one post. A tap on the image
 * goes to the listener passed into the adapter.
 */
package com.veldania.community.brand.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.models.Post
import com.veldania.databinding.BrandGridItemBinding
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils
import com.veldania.utils.AppUtils2

class BrandGridAdapter(private val onClickListener: View.OnClickListener) : RecyclerView.Adapter<BrandGridAdapter.BrandPostViewHolder>() {

    /**
     * setPosts replaces this list without notifying the RecyclerView, so callers must trigger a
     * notify for the new data to show.
     */
    private var posts: List<Post> = listOf()
    /**
     * Despite its name, this flag controls both the like counter's visibility and the extra left
     * padding in bindPost.
     */
    private var hasMore: Boolean = false

    override fun onBindViewHolder(holder: BrandPostViewHolder, position: Int) {
        // The span count is fixed at 3 here, and it feeds the cell-height formula in bindPost.
        holder.bindPost(posts[position], 3, onClickListener, position, hasMore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandPostViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_brand_gridview, parent, false)
        return BrandPostViewHolder(view)
    }

    fun setPosts(posts: List<Post>, hasMore: Boolean = false) {
        this.posts = posts
        this.hasMore = hasMore
    }

    override fun getItemCount(): Int {
        return posts.size
    }

    class BrandPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val binding = BrandGridItemBinding.bind(view)
        private val screenWidth = AppUtils.cacheScreenWidth(binding.brandGridImage.context)
        /**
         * This 24dp spacing only sizes the cell height. bindPost shadows it with a local 8dp value
         * for the padding.
         */
        private val spacing = AppUtils2.dpToPxTyped(binding.brandGridImage.context as Activity, 24f)

        fun bindPost(data: Post, spanCount: Int, onClickListener: View.OnClickListener, position: Int, hasMore: Boolean) {
            // With a screen width of 1080 and a spacing of 72 pixels, the height is (1080 - 72) /
            // 3 = 336.
            binding.likeContainer.layoutParams.height = (screenWidth - spacing) / spanCount
            RequestManager.loadImageWithPlaceholder(binding.brandGridImage.context, data.mainImageUrl, binding.brandGridImage, R.color.transparent, R.color.transparent)
            // The Post is stored on the image view's tag, which lets the shared click listener
            // find the tapped post from the view it receives.
            binding.brandGridImage.tag = data
            val spacing = AppUtils2.dpToPxTyped(binding.brandGridImage.context as Activity, 8f)
            // Positions 0, 3 and 6 also get left padding, but only when hasMore is true.
            if (position % 3 == 0 && hasMore) {
                binding.likeContainer.setPadding(spacing, 0, spacing, spacing)
            } else {
                binding.likeContainer.setPadding(0, 0, spacing, spacing)
            }
            binding.brandGridImage.setOnClickListener(onClickListener)
            if (hasMore == true) {
                binding.likeLayout.visibility = View.VISIBLE
                binding.likeText.text = data.likeCount
            } else {
                binding.likeLayout.visibility = View.GONE
            }
            if (data.contentType == "video") {
                binding.videoImage.visibility = View.VISIBLE
            } else {
                binding.videoImage.visibility = View.GONE
            }
        }
    }
}
