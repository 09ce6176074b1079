/*
 * Binds a multi-image post as a grid of its sub posts, with the shop button, brand header and text
 * footer bound as in the other post holders. A new PostGridAdapter is filled before it is
 * attached. The same column count sets both the GridLayoutManager span and the cell size.
 */
package com.veldania.community.post.views.holder

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.Post
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.community.post.views.PostGridAdapter
import com.veldania.databinding.ItemFollowBinding
import com.veldania.databinding.ItemGroupPostBinding
import com.veldania.databinding.PostItemBinding

class PostViewHolder(view: View, private var viewModel: PostViewModel) : RecyclerView.ViewHolder(view) {
    private val binding = ItemGroupPostBinding.bind(view)
    private val headerBinding = ItemFollowBinding.bind(view.findViewById(R.id.rlPostHeader))
    private val footerBinding = PostItemBinding.bind(view.findViewById(R.id.rlPostFooter))

    fun bind(post: MutableList<Post>, position: Int) {
        PostActions.bindShopButton(post[position].showButtonUrl, binding.tvShopProduct, post[position].isShowBtn)
        PostBrandBinder.bindItem(headerBinding, post, viewModel, position)
        PostTextBinder.bindPost(footerBinding, post, viewModel, position)

        // Sizes divisible by 3 are checked first. For example, 6 gives 3 columns, 4 gives 2 and 1
        // gives 1, while 5 or 7 fall back to 3; an empty list (0) also gives 3.
        val columnCount = when {
            post[position].subPost.size % 3 == 0 -> 3
            post[position].subPost.size % 2 == 0 -> 2
            post[position].subPost.size == 1 -> 1
            else -> 3
        }

        binding.postGrid.layoutManager = GridLayoutManager(binding.postGrid.context, columnCount)
        val gridAdapter = PostGridAdapter()
        gridAdapter.updateData(post[position].subPost, viewModel, columnCount)
        binding.postGrid.adapter = gridAdapter
    }
}
