/*
 * Lays out saved posts as fixed-size cards, each showing the first sub post's image, the brand
 * logo and name, and the description. The list and an optional PostListener come in through the
 * constructor, and a tap on a card hands that post to the listener's onPostChanged. The
 * detailsVisible flag is read on every bind, so a change to it shows only after the rows are bound
 * again.
 */
package com.veldania.community.post.views

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.PostListener
import com.veldania.community.post.models.Post
import com.veldania.databinding.ItemSavedPostBinding
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils
import com.veldania.utils.AppUtils2

class SavedPostsAdapter(private var posts: List<Post>, private var listener: PostListener?)
    : RecyclerView.Adapter<SavedPostsAdapter.SavedPostViewHolder>() {

    var detailsVisible = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedPostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_saved_post, parent, false)
        return SavedPostViewHolder(view)
    }

    override fun onBindViewHolder(holder: SavedPostViewHolder, position: Int) {
        // Every post needs at least one sub post; an empty subPost list throws
        // IndexOutOfBoundsException here.
        RequestManager.loadImage(holder.binding.thumbnail.context, posts[position].subPost[0].image, holder.binding.thumbnail)

        // Cards are 40% of the screen width. For example, 1080 / 2.5 = 432 px, which is used for
        // both the card width and the thumbnail height.
        val thumbnailSize = (holder.screenWidth / 2.5).toInt()
        // Only the first card gets start padding, and every card gets end padding, so the gap
        // between neighbouring cards is one small padding wide.
        if (position == 0) {
            holder.binding.card.setPadding(holder.smallPadding, 0,
                holder.smallPadding, 0)
        } else {
            holder.binding.card.setPadding(0, 0,
                holder.smallPadding, 0)
        }

        holder.binding.card.layoutParams.width = thumbnailSize
        holder.binding.thumbnail.layoutParams.height = thumbnailSize
        holder.binding.brandName.text = posts[position].brandName
        holder.binding.description.text = posts[position].description
        RequestManager.loadImage(holder.binding.brandLogo.context, posts[position].brandLogo, holder.binding.brandLogo)

        RequestManager.loadImage(
            holder.binding.thumbnail.context,
            posts[position].subPost[0].image,
            holder.binding.thumbnail
        )

        holder.binding.card.setOnClickListener {
            onItemClick(position, it)
        }

        // True shows the logo, name and description; false removes all three from the layout with
        // GONE.
        if (detailsVisible) {
            holder.binding.brandLogo.visibility = View.VISIBLE
            holder.binding.brandName.visibility = View.VISIBLE
            holder.binding.description.visibility = View.VISIBLE
        } else {
            holder.binding.brandLogo.visibility = View.GONE
            holder.binding.brandName.visibility = View.GONE
            holder.binding.description.visibility = View.GONE
        }
        // An exact, case-sensitive match on "video" shows the play icon; any other value, or null,
        // hides it.
        if (posts[position].contentType == "video") {
            holder.binding.playIcon.visibility = View.VISIBLE
        } else {
            holder.binding.playIcon.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = posts.size

    /**
     * Screen width and paddings are computed once per holder. The casts require the view's context
     * to be an Activity; any other context throws ClassCastException.
     */
    class SavedPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var binding = ItemSavedPostBinding.bind(itemView)
        val screenWidth = AppUtils.cacheScreenWidth(binding.brandName.context)
        private val largePadding = AppUtils2.dpToPxTyped(binding.brandName.context as Activity?, 24f)
        val smallPadding = AppUtils2.dpToPxTyped(binding.brandName.context as Activity?, 8f)
    }

    /**
     * With a null listener the tap does nothing.
     */
    private fun onItemClick(position: Int, view: View) {
        listener?.onPostChanged(posts[position])
    }

}
