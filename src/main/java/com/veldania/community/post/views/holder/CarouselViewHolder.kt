/*
 * Binds one post as a swipeable image pager with a shop button, a brand header, a text footer and
 * a row of page indicators. bind sizes the pager to a square of the screen width, installs a
 * PostImagePagerAdapter over the post's sub posts, rebuilds one indicator per sub post and starts
 * on pager item 1. One page listener per holder repaints the indicators when a page is selected.
 * Once scrolling settles, the same listener jumps from an edge page to its counterpart so that
 * swiping loops. Indicator selection is worked out from the pager's current item, so the
 * indicators and the pager must be built from the same sub post list.
 */
package com.veldania.community.post.views.holder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.veldania.R
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.Post
import com.veldania.community.post.models.SubPost
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.community.post.views.PostImagePagerAdapter
import com.veldania.databinding.ItemCarouselBinding
import com.veldania.databinding.ItemFollowBinding
import com.veldania.databinding.PostItemBinding
import com.veldania.utils.AppUtils

class CarouselViewHolder(view: View, private var viewModel: PostViewModel) :
    RecyclerView.ViewHolder(view) {
    private val binding = ItemCarouselBinding.bind(view)
    private val headerBinding = ItemFollowBinding.bind(view.findViewById(R.id.rlPostHeader))
    private val footerBinding = PostItemBinding.bind(view.findViewById(R.id.rlPostFooter))
    /**
     * The last listener added to the pager, or null before the first bind.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    fun bind(post: MutableList<Post>, position: Int) {
        PostActions.bindShopButton(post[position].showButtonUrl, binding.tvShopProduct, post[position].isShowBtn)
        PostBrandBinder.bindItem(headerBinding, post, viewModel, position)
        PostTextBinder.bindPost(footerBinding, post, viewModel, position)

        val width = AppUtils.cacheScreenWidth(binding.viewPager.context)

        binding.viewPager.layoutParams.width = width
        binding.viewPager.layoutParams.height = width
        val pagerAdapter = PostImagePagerAdapter(post[position].subPost)

        binding.viewPager.adapter = pagerAdapter
        val subPosts = post[position].subPost
        createIndicators(subPosts)

        // A recycled holder removes its old listener before adding a new one; otherwise listeners
        // from earlier posts would pile up and act on their stale sub post lists.
        pageChangeListener?.let { binding.viewPager.removeOnPageChangeListener(it) }
        val listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(page: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(state: Int) {
                updateIndicators(subPosts)
            }

            override fun onPageScrollStateChanged(state: Int) {
                wrapAroundPage(state)
            }
        }
        pageChangeListener = listener
        binding.viewPager.addOnPageChangeListener(listener)

        // Starts on item 1, which isCurrentPage maps to the first indicator.
        binding.viewPager.setCurrentItem(1, false)
    }

    /**
     * Rebuilds the indicator row from scratch with one inflated view per sub post. The current
     * page gets the selected or video-selected drawable and the rest get the unselected ones. An
     * empty list leaves the row empty and never calls isCurrentPage, so no modulo by zero happens.
     */
    private fun createIndicators(posts: MutableList<SubPost>) {
        val inflater = LayoutInflater.from(binding.viewPager.context)
        footerBinding.indicatorLayout.removeAllViews()
        for (i in posts.indices) {
            val view: View = inflater.inflate(
                R.layout.selected_view_pager_indicator, footerBinding.indicatorLayout, false
            )
            val indicatorView = view.findViewById<ImageView>(R.id.view_pager_indicator_unselected)

            if (isCurrentPage(i, posts.size)) {
                indicatorView.setImageResource(
                    if (isVideoUrl(posts[i].image)) R.drawable.ic_video_indicator_selected
                    else R.drawable.background_indicator
                )
            } else {
                indicatorView.setImageResource(
                    if (isVideoUrl(posts[i].image)) R.drawable.ic_video_indicator
                    else R.drawable.background_indicator_unselected
                )
            }
            footerBinding.indicatorLayout.addView(view)
        }
    }

    private fun updateIndicators(posts: MutableList<SubPost>) {
        // Repaints the existing indicators in place, but only when their count matches the list;
        // on a mismatch they stay unchanged until createIndicators runs again.
        if (footerBinding.indicatorLayout.childCount == posts.size) {

            for (i in posts.indices) {
                val view = footerBinding.indicatorLayout.getChildAt(i)
                val indicatorView = view.findViewById<ImageView>(R.id.view_pager_indicator_unselected)

                if (isCurrentPage(i, posts.size)) {
                    indicatorView.setImageResource(
                        if (isVideoUrl(posts[i].image)) R.drawable.ic_video_indicator_selected
                        else R.drawable.background_indicator
                    )
                } else {
                    indicatorView.setImageResource(
                        if (isVideoUrl(posts[i].image)) R.drawable.ic_video_indicator
                        else R.drawable.background_indicator_unselected
                    )
                }
            }
        }
    }

    /**
     * Case-insensitive. Returns true for a .mp4 or .3gp suffix or for any URL containing
     * youtube.com; null gives false.
     */
    private fun isVideoUrl(imageUrl: String?): Boolean {
        return imageUrl?.lowercase()
            ?.endsWith(".mp4") == true || imageUrl?.lowercase()?.endsWith(".3gp") == true || imageUrl?.lowercase()
            ?.contains("youtube.com") == true
    }

    // Pager page 0 is a leading extra page, so real items start at index 1
    private fun isCurrentPage(index: Int, totalPages: Int): Boolean {
        // Example with 3 sub posts: item 1 maps to index 0, item 3 to index 2 and item 4 back to
        // 0. Item 0 gives -1, because Kotlin's % keeps the sign, so no indicator is selected.
        val currentPage = (binding.viewPager.currentItem - 1) % totalPages
        return index == currentPage
    }

    // When scrolling stops on an edge page, jump to its counterpart so the pager loops
    private fun wrapAroundPage(state: Int) {
        val position = binding.viewPager.currentItem
        // State 0 is ViewPager.SCROLL_STATE_IDLE, so the jump happens only after a swipe has fully
        // settled.
        if (state == 0) {
            val itemCount = binding.viewPager.adapter?.count ?: 0
            // With a count of 5, settling on item 4 jumps to item 1 and settling on item 0 jumps
            // to item 3. Both jumps use no animation.
            if (position == itemCount - 1) {
                binding.viewPager.setCurrentItem(1, false)
            } else if (position == 0) {
                binding.viewPager.setCurrentItem(itemCount - 2, false)
            }
        }
    }
}
