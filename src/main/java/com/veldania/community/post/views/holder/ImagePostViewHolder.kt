/*
 * Binds a single-image post: the image, a shop button, and a brand header and text footer, which
 * are handed to PostBrandBinder and PostTextBinder along with the full list and the position. The
 * header and footer are separate bindings over the rlPostHeader and rlPostFooter subviews, so both
 * IDs must exist in the inflated layout.
 */
package com.veldania.community.post.views.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.Post
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.ItemFollowBinding
import com.veldania.databinding.ItemImagePostBinding
import com.veldania.databinding.PostItemBinding
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils

class ImagePostViewHolder(view: View, private var viewModel: PostViewModel) :
    RecyclerView.ViewHolder(view) {
    private val binding = ItemImagePostBinding.bind(view)
    private val headerBinding = ItemFollowBinding.bind(view.findViewById(R.id.rlPostHeader))
    private val footerBinding = PostItemBinding.bind(view.findViewById(R.id.rlPostFooter))

    fun bind(posts: MutableList<Post>, position: Int) {
        val screenWidth = AppUtils.cacheScreenWidth(binding.postImage.context)
        // The height equals the screen width, while the width comes from the layout. Only the
        // first sub post's image is shown, and an empty subPost list throws here.
        binding.postImage.layoutParams.height = screenWidth
        RequestManager.loadImageWithPlaceholder(
            binding.postImage.context,
            posts[position].subPost[0].image,
            binding.postImage,
            R.color.transparent,
            R.color.transparent
        )
        PostActions.bindShopButton(posts[position].showButtonUrl, binding.tvShopProduct, posts[position].isShowBtn)
        PostBrandBinder.bindItem(headerBinding, posts, viewModel, position)
        PostTextBinder.bindPost(footerBinding, posts, viewModel, position)
    }
}
