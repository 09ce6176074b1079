/*
 * Pages through a post's images, with one extra slide at each end so that paging can wrap around.
 * The slide array is built once in init. Each page inflates an image view, loads that slide's
 * image and binds a shop button when the sub-post has a link.
 */
package com.veldania.community.post.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.veldania.R
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.SubPost
import com.veldania.network.RequestManager

class PostImagePagerAdapter(items: List<SubPost>) : PagerAdapter() {

    private var items: List<SubPost> = listOf()
    private val count: Int
    private val slides: Array<SubPost?>


     /**
      * Needs at least one item, since items[itemSize-1] is read directly; with A, B, C the slides
      * become C, A, B, C, A and count is 5.
      */
     init {
        this.items = items
        val itemSize = items.size
        // Extra slide on each end holds the opposite end's item for wrap-around paging
        count = itemSize + 2
        slides = arrayOfNulls(count)
        slides[0] = items[itemSize-1]
        slides[count-1] = items[0]
        for (i in 1 until count-1) {
            slides[i] = items[i-1]
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // A single image gives one page, slide 0, which holds that same image, so no wrap slides
        // are paged.
        return if(items.size == 1)1 else count
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var itemView = LayoutInflater.from(container.context).inflate(R.layout.item_community_post_grid,container,false)
        // The layout's root view must be an ImageView, or this cast throws.
        itemView = itemView as ImageView
        val context = itemView.getContext()
        val subPost = slides[position]
        RequestManager.loadImageWithPlaceholder(context,subPost?.image,itemView,R.color.transparent,R.color.transparent)
        subPost?.imageLink?.let { link ->
            PostActions.bindShopButton(link,itemView,"Y" )
        }
        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the view itself as the page key, so an identity check matches
        // each view to its page.
        return view === `object`
    }
}
