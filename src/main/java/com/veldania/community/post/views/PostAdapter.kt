/*
 * Feeds a RecyclerView with the community post list, choosing a row layout from each post's
 * displayTypeId and adding an optional header row, a brand list row and a loading footer.
 * getItemViewType decides the kind of each position, and onCreateViewHolder builds the matching
 * holder, passing the PostViewModel to every post, brand and follow holder. onBindViewHolder then
 * dispatches on the holder class. The view model must be set before those holders are created.
 * setHeaderInfo, setPostData and setHasFooter make no notify call, so the caller has to refresh
 * the adapter after them.
 */
package com.veldania.community.post.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.models.Community
import com.veldania.community.post.models.Post
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.community.post.views.holder.BlankViewHolder
import com.veldania.community.post.views.holder.BrandListViewHolder
import com.veldania.community.post.views.holder.CarouselViewHolder
import com.veldania.community.post.views.holder.FollowViewHolder
import com.veldania.community.post.views.holder.ImagePostViewHolder
import com.veldania.community.post.views.holder.PlaceholderViewHolder
import com.veldania.community.post.views.holder.PostViewHolder
import com.veldania.community.post.views.holder.PostViewHolder2
import com.veldania.utils.AppUtils2

class PostAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by setPostData; until then the adapter holds no posts.
     */
    private var items: MutableList<Post> = mutableListOf()
    /**
     * View type ids are 0 header, 1 video, 2 multi-image, 3 pager, 4 single image, 5 brand list
     * and 6 footer; they must stay distinct because getItemViewType returns them and
     * onCreateViewHolder matches on them.
     */
    private val brandViewType = 5  //brand info

    private val footerViewType = 6  //footer

    private val videoViewType = 1  //video view
    private val multipleImageViewType = 2   //multiple image view
    private val pagerViewType = 3   //pager view
    private val imageViewType = 4   //image view

    private var headerViewType = 0  //header view

    /**
     * Set together by setHeaderInfo and read by the position checks; a non-empty headerImage
     * suppresses both the header row and the brand list row.
     */
    private var headerTitle: String? = null
    private var title: String? = null
    private var headerImage: String? = null
    private var subtitle: String? = null
    private var headerHidden: Boolean = false

    private var hasFooter: Boolean = false

    /**
     * Reading this before setViewModel or setPostData throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PostViewModel

    /**
     * Sets whether a footer is shown at the end of the list
     */
    fun setHasFooter(hasFooter: Boolean) {
        this.hasFooter = hasFooter
    }

    /**
     * Returns the viewmodel to handle the actions
     */
    fun getViewModel(): PostViewModel {
        return viewModel
    }

    /**
     * Returns the count of the list
     *
     * @return the item count
     */
    override fun getItemCount(): Int {
        // With a footer the count is items.size + 1, and the extra last position is the footer;
        // header and brand rows add no count because they take over positions 0 and 1.
        return if (!hasFooter) items.size else (items.size) + 1
    }

    /**
     * Returns the view type of the item
     *
     * @param position the position of the item in the list
     */
    @Override
    override fun getItemViewType(position: Int): Int {
        // The checks run in order, so header and info positions win over the post at that index;
        // for example, with no header text or image, position 1 is the brand list even though
        // items[1] exists. Other positions map "1" to video, "2"/"5"/"6" to multi-image, "3" to
        // pager, and anything else, null included, to a single image.
        return if (isHeaderPosition(position)) headerViewType
        else if (isInfoPosition(position)) brandViewType
        else if (isFooterPosition(position)) footerViewType
        else if (items[position].displayTypeId == "1") videoViewType
        else if (isMultiMediaType(items[position].displayTypeId)) multipleImageViewType
        else if (items[position].displayTypeId == "3") pagerViewType
        else imageViewType
    }

    private fun isHeaderPosition(position: Int): Boolean {
        var isHeader = false
        // Position 0 is a header only when the header is not hidden, has no image, and headerTitle
        // has text; with only a subtitle it stays a post row.
        if (position == 0 && !headerHidden && !AppUtils2.isNotEmpty(headerImage)) {
            if (AppUtils2.isNotEmpty(headerTitle)) {
                isHeader = true
            } else {
                AppUtils2.isNotEmpty(subtitle)
            }
        }
        return isHeader
    }

    private fun isInfoPosition(position: Int): Boolean {
        // The brand list takes position 1 only when the header is shown but has no image, title or
        // subtitle.
        return position == 1 && !headerHidden && !AppUtils2.isNotEmpty(headerImage) && !AppUtils2.isNotEmpty(headerTitle) && !AppUtils2.isNotEmpty(
            subtitle
        )
    }

    private fun isFooterPosition(position: Int): Boolean {
        // Equals items.size because the footer is the one extra position that getItemCount adds.
        return hasFooter && position == items.size
    }

    private fun isMultiMediaType(type: String?): Boolean {
        return type == "2" || type == "5" || type == "6"
    }

    /**
     * Sets the list for the results
     */
    fun setPostData(posts: Community, viewModel: PostViewModel) {
        // Swaps only the data and the view model; views already on screen stay as they are until
        // the caller refreshes.
        this.items = posts.posts
        setViewModel(viewModel)
    }

    /**
     * Sets the header information
     */
    fun setHeaderInfo(
        title: String?,
        headerTitle: String?,
        subtitle: String?,
        headerImage: String?,
        headerHidden: Boolean
    ) {
        // These values change which positions are header or brand rows, and views already created
        // keep their type until the adapter is notified.
        this.title = title
        this.headerTitle = headerTitle
        this.subtitle = subtitle
        this.headerHidden = headerHidden
        this.headerImage = headerImage
    }

    fun setViewModel(viewModel: PostViewModel) {
        this.viewModel = viewModel
    }

    /**
     * Binds the view according the provided data at the position of the item
     *
     * @param holder   the viewholder to show the data
     * @param position the position of the viewholder
     */
    @Override
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch goes by holder class, not by view type; the header, brand list and footer
        // holders do not read items.
        when (holder) {
            is BlankViewHolder -> {
                holder.clear()
            }
            is PostViewHolder2 -> {
                holder.bind(items, position)
            }
            is ImagePostViewHolder -> {
                holder.bind(items, position)
            }
            is PostViewHolder -> {
                holder.bind(items, position)
            }
            is CarouselViewHolder -> {
                holder.bind(items, position)
            }
            is BrandListViewHolder -> {
               holder.showBrands()
            }
            is FollowViewHolder -> {
                holder.bindFollowState(headerTitle)
            }
            is PlaceholderViewHolder -> {
                holder.hide()
            }
        }
    }

    /**
     * Inflates the view and creates a view holder
     *
     * @param parent   the parent for the view holder
     * @param viewType the view type for the recycler
     * @return the created view holder
     */
    @Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            headerViewType -> {  //header
                // An empty headerTitle gives a blank header that needs no view model; otherwise a
                // follow header is built whose actions go through the view model.
                if (!AppUtils2.isNotEmpty(headerTitle)) BlankViewHolder(
                    inflater.inflate(
                        R.layout.community_header,
                        parent,
                        false
                    )
                ) else
                    FollowViewHolder(
                        inflater.inflate(R.layout.header_community_post_tag, parent, false),
                        getViewModel()
                    )
            }
            videoViewType -> {   //video post
                PostViewHolder2(
                    inflater.inflate(R.layout.item_video_list, parent, false),
                    getViewModel()
                )
            }
            multipleImageViewType -> {   //multiple image post
                PostViewHolder(
                    inflater.inflate(R.layout.item_community_post_multiple_image, parent, false),
                    getViewModel()
                )
            }
            pagerViewType -> {   //pager post
                CarouselViewHolder(
                    inflater.inflate(R.layout.item_community_post_pager, parent, false),
                    getViewModel()
                )
            }
            brandViewType -> {   //show brands
                BrandListViewHolder(
                    inflater.inflate(R.layout.item_community_post_brand, parent, false),
                    getViewModel()
                )
            }
            // The footer holder takes no view model, so it can be created before setViewModel.
            footerViewType -> {   //footer
                PlaceholderViewHolder(inflater.inflate(R.layout.plp_footer, parent, false))
            }

            else -> {
                // Every unmatched type, including 4, gets the single image layout.
                ImagePostViewHolder(
                    inflater.inflate(R.layout.item_community_post_image, parent, false),
                    getViewModel()
                )
            }
        }
    }
}
