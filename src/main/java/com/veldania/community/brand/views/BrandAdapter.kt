/*
 * Shows a brand page as a two-row RecyclerView. Row 0 is a header with the brand's images, name,
 * description, counts and follow button. Row 1 holds a nested three-column grid of the brand's
 * posts, and both rows bind the same BrandResponse. A follow click either updates the button and
 * passes the new status to the owning BrandListFragment, or, when the saved login flag is false,
 * starts LoginActivity for a result with the pending follow packed into the intent. Tapping a grid
 * cell opens a PostListFragment for that post through the hosting BaseActivity.
 */
package com.veldania.community.brand.views

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.activities.login.LoginActivity
import com.veldania.community.brand.models.BrandDetail
import com.veldania.community.brand.models.BrandResponse
import com.veldania.community.post.models.Post
import com.veldania.community.post.views.PostListFragment
import com.veldania.databinding.BrandItemBinding
import com.veldania.databinding.ItemBrandPostImageBinding
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils2
import com.veldania.utils.PrefsHelper

/**
 * Both rows read item, and context is the fragment that receives follow requests from the header.
 */
class BrandAdapter(
    private var item: BrandResponse,
    private var context: BrandListFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var headerViewType = 0
    private val itemViewType = 1

    override fun getItemCount(): Int {
        // A header row and a row holding the grid of posts
        return if (AppUtils2.isNotEmpty(item)) 2 else 0
    }

    /**
     * Only position 0 is the header; position 1, the only other one, gets the post-grid type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) headerViewType else itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BrandHeaderViewHolder) {
            holder.bind(item)
        } else if (holder is BrandPostViewHolder) {
            holder.bind(item)
        }
    }

    /**
     * The view type picks both the layout and the holder class, so the type checks in
     * onBindViewHolder always match one of the two holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == headerViewType) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.header_brand_post, parent, false)
            holder = BrandHeaderViewHolder(view, context)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_brand_post_image, parent, false)
            holder = BrandPostViewHolder(view)
        }
        return holder
    }

    /**
     * Keeps the fragment so a follow click can be passed on to it.
     */
    class BrandHeaderViewHolder(
        view: View,
        private var activity: BrandListFragment
    ) :
        RecyclerView.ViewHolder(view) {
        private val binding: BrandItemBinding = BrandItemBinding.bind(view)

        private fun onFollowClicked(
            holder: BrandHeaderViewHolder,
            item: BrandResponse,
            brandDetail: BrandDetail,
            view: View
        ) {
            // Login state comes from a saved preference flag and counts as logged out when the
            // flag was never written.
            val isLogin =
                PrefsHelper.getBoolean(
                    holder.binding.followText.context,
                    "login_status_new",
                    false
                )
            // Flips the current state: follow 0 becomes 1, and 1 or any other value becomes 0.
            // This method does not change item.follow itself.
            val followStatus = if (item.follow == 0) 1 else 0
            if (isLogin) {
                // The button shows the new state at once, before any result of the follow request
                // is known.
                updateFollowButton(holder.binding, followStatus)
                holder.activity.followBrand(followStatus, brandDetail.id, "1")
            } else {
                // Not logged in: log in first, carrying the follow action along
                val intent = Intent(holder.binding.followText.context, LoginActivity::class.java)
                intent.putExtra("is_from_community", true)
                val extras = Bundle()
                extras.putString("action", "follow")
                extras.putInt("status", followStatus)
                extras.putString("type", "1")
                extras.putString("extra_id", brandDetail.id)
                // These extras let the follow resume after login with the same status, type and
                // id. The view context must be a BaseActivity, and 9003 is the request
                // code returned to its result callback.
                intent.putExtra("data", extras)
                (holder.binding.followText.context as BaseActivity).startActivityForResult(
                    intent,
                    9003
                )
            }
        }

        /**
         * Value 0 gives the unfollowed look: white "Follow" text, a plus icon and an orange
         * button. Any other value, such as 1, gives grey "Following" text with a check icon on a
         * white button.
         */
        private fun updateFollowButton(binding: BrandItemBinding, followStatus: Int) {
            if (followStatus == 0) {
                binding.followText.text = "Follow"
                binding.followText.setTextColor(Color.parseColor("#ffffff"))
                binding.followIcon.setBackgroundResource(R.drawable.ic_plus_follow)
                binding.followLayout.setBackgroundResource(R.drawable.bg_btn_orange_rounded_4dp)
            } else {
                binding.followText.text = "Following"
                binding.followText.setTextColor(Color.parseColor("#bdbdbd"))
                binding.followIcon.setBackgroundResource(R.drawable.ic_check_following)
                binding.followLayout.setBackgroundResource(R.drawable.bg_btn_white_rounded_4dp)
            }
        }

        /**
         * Counts are shown as received, so a followCount of "12" reads "12 Followers".
         */
        fun bind(item: BrandResponse) {
            val brandDetail = item.brandDetail
            binding.brandNameText.text = brandDetail.name
            binding.descriptionText.text = brandDetail.description
            binding.followersText.text = item.followCount + " Followers"
            binding.postsText.text = item.postCount + " Posts"
            binding.followIcon.setBackgroundResource(R.drawable.ic_plus_follow)
            RequestManager.loadImage(
                binding.backgroundImage.context,
                brandDetail.backgroundImage,
                binding.backgroundImage
            )
            RequestManager.loadImage(
                binding.logoImage.context,
                brandDetail.logo,
                binding.logoImage
            )
            // Sets the button from the response's follow value, replacing the plus icon set above.
            updateFollowButton(binding, item.follow)
            // Each bind installs a new listener that captures this bind's item, so a recycled
            // holder acts on the brand it currently shows.
            binding.followLayout.setOnClickListener { view: View ->
                onFollowClicked(
                    this,
                    item,
                    brandDetail,
                    view
                )
            }
        }
    }

    internal class BrandPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding: ItemBrandPostImageBinding = ItemBrandPostImageBinding.bind(view)

        /**
         * Builds arguments naming the brand and the tapped post, then opens PostListFragment
         * through the hosting BaseActivity.
         */
        private fun openPostDetail(
            item: BrandResponse,
            holder: BrandPostViewHolder,
            view: View
        ) {
            val extras = Bundle()
            extras.putString("brand_name", item.brandDetail.name)
            extras.putString("brand_id", item.brandDetail.id)
            // The grid adapter must have set the tapped view's tag to its Post; any other tag
            // makes this cast throw.
            extras.putString("post_id", (view.tag as Post).id)
            val fragment: Fragment = PostListFragment()
            fragment.setArguments(extras)
            (holder.binding.recyclerView.context as BaseActivity).addFragmentWithAnimation(
                fragment,
                "tags_view",
                true,
                1
            )
        }

        /**
         * Each bind creates a fresh three-column layout manager and grid adapter over
         * item.postData, so the grid shows the posts the response holds at bind time.
         */
        fun bind(item: BrandResponse) {
            binding.titleText.text = "Posts"
            binding.recyclerView.layoutManager = GridLayoutManager(binding.recyclerView.context, 3)
            val adapter = BrandGridAdapter { view: View ->
                openPostDetail(
                    item,
                    this,
                    view
                )
            }
            adapter.setPosts(item.postData)
            binding.recyclerView.adapter = adapter
        }

    }
}
