/*
 * Binds one post from a list into a recycler row. The header and footer sub-bindings are looked up
 * inside the row by id. bind delegates the header to PostBrandBinder and the text to
 * PostTextBinder, then wires the shop button from the same post and loads the image of its first
 * sub-post.
 */
package com.veldania.community.post.views.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.Post
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.ItemFollowBinding
import com.veldania.databinding.PostBinding
import com.veldania.databinding.PostItemBinding
import com.veldania.network.RequestManager

class PostViewHolder2(itemView: View, private var viewModel: PostViewModel) : RecyclerView.ViewHolder(itemView) {
    var binding: PostBinding = PostBinding.bind(itemView)

    /**
     * Bound once at construction, so the row layout must contain views with the ids rlPostHeader
     * and rlPostFooter or findViewById fails here.
     */
    private val headerBinding: ItemFollowBinding = ItemFollowBinding.bind(itemView.findViewById(R.id.rlPostHeader))
    private val footerBinding: PostItemBinding = PostItemBinding.bind(itemView .findViewById(R.id.rlPostFooter))

    /**
     * position must be a valid index into posts, and that post's subPost must be non-empty,
     * because element 0 is read for the image.
     */
    fun bind(posts: List<Post>, position: Int) {
        // Tagging the root with the holder lets code that only has the view get back to this
        // holder.
        binding.rootLayout.tag = this
        PostBrandBinder.bindItem(headerBinding, posts, viewModel, position)
        PostTextBinder.bindPost(footerBinding, posts, viewModel, position)

        PostActions.bindShopButtonWithViewModel(
            posts[position].showButtonUrl,
            binding.tvShopProduct,
            posts[position].isShowBtn,
            viewModel,
        )

        // Both color arguments are transparent.
        RequestManager.loadImageWithPlaceholder(itemView.context,
            posts[position].subPost[0].image,
            binding.productImage,
            R.color.transparent,R.color.transparent
        )
    }
}
