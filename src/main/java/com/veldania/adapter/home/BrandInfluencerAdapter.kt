/*
 * Shows each BrandDetail as a card sized from the screen width, with its logo, name, description
 * and a follow button. Tapping the card opens a BrandListFragment through the hosting
 * BaseActivity. Tapping follow has two outcomes. If the stored login flag is set, the new state is
 * shown at once and sent through CommunityApi. Otherwise LoginActivity is started for a result,
 * carrying the intended follow action. The follow field of each list entry is the state shared
 * between binds, and updateFollowButton turns it into button styling.
 */
package com.veldania.adapter.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.activities.login.LoginActivity
import com.veldania.community.CommunityApi
import com.veldania.community.brand.models.BrandDetail
import com.veldania.community.brand.views.BrandListFragment
import com.veldania.community.post.models.request.FollowStatusRequest
import com.veldania.databinding.InfluencerItemBinding
import com.veldania.network.RequestManager
import com.veldania.utils.PrefsHelper
import com.veldania.utils.AppUtils
import com.veldania.utils.AppUtils2

/**
 * Horizontal row of brand cards with a follow toggle. The activity and every item view's context
 * must be BaseActivity instances for the casts below to hold.
 */
class BrandInfluencerAdapter(
    private val activity: Activity,
    private val list: List<BrandDetail>
) : RecyclerView.Adapter<BrandInfluencerAdapter.InfluencerViewHolder>() {

    /**
     * The count follows the list passed in; the adapter never adds or removes entries itself.
     */
    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfluencerViewHolder {
        return InfluencerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_most_followed_influencer, parent, false)
        )
    }

    override fun onBindViewHolder(holder: InfluencerViewHolder, position: Int) {
        val brand = list[position]
        // The logo is loaded through RequestManager, using the image view's own context.
        RequestManager.loadImage(holder.binding.image.context, brand.logo, holder.binding.image)

        val layoutParams = holder.binding.brandContainer.layoutParams
        // Sized so that 2.5 cards fill the screen width; for example, a 1080 px screen gives 1080
        // / 2.5 = 432 px per card, truncated by toInt.
        val newWidth = (holder.screenWidth / 2.5).toInt()

        // Set the calculated width dynamically
        layoutParams.width = newWidth
        // The first card is padded on both sides and every later card only on its right. Every gap
        // between cards is therefore one padding wide, and the row starts inset by that same
        // amount.
        if (position == 0) {
            holder.binding.brandContainer.setPadding( holder.padding, 0, holder.padding, 0)
        } else {
            holder.binding.brandContainer.setPadding(0, 0, holder.padding, 0)
        }

        holder.binding.brandText.text = brand.description
        holder.binding.nameText.text = brand.name

        // Restyled on every bind because a recycled holder still shows the styling of the brand it
        // held before.
        updateFollowButton(brand.follow, holder)
        // The listener captures this bind's brand, and the next bind of the holder replaces it.
        holder.binding.brandContainer.setOnClickListener {
            val brandFragment: Fragment = BrandListFragment()
            val bundle = Bundle()
            bundle.putString("brand_id", brand.id)  // The ID of the brand
            bundle.putString("brand_name", brand.name)  // The name of the brand
            brandFragment.arguments = bundle

            (holder.binding.image.context as BaseActivity).addFragmentWithAnimation(brandFragment, "CommunityBrandFragment", true, 1)

        }
        // Re-enabled on each bind because a recycled holder may still be disabled from an earlier
        // tap.
        holder.binding.followButton.setClickable(true);
        holder.binding.followButton.setEnabled(true);
        holder.binding.followButton.setOnClickListener {
            // Disabled so that a second tap cannot start another toggle before the request
            // callback below re-enables the button.
            holder.binding.followButton.setClickable(false);
            holder.binding.followButton.setEnabled(false);

            // A follow value of 0 becomes 1; any other value, 1 included, becomes 0.
            val newFollowStatus = if (brand.follow == 0) 1 else 0
            // Login state is read from the "login_status_new" preference and defaults to false
            // when it is absent.
            val isLoggedIn = PrefsHelper.getBoolean(holder.binding.followText.context, "login_status_new",false)
            if (isLoggedIn) {
                // The new styling is applied before the request is sent. The callback ignores both
                // of its arguments and only re-enables the button, so the new styling stays
                // whatever the request returns.
                updateFollowButton(newFollowStatus, holder)

                // The type is the fixed string "1", the same value packed for LoginActivity below.
                // The userId falls back to an empty string when none is stored.
                val followStatusRequest = FollowStatusRequest(
                    status = newFollowStatus,
                    typeId = brand.id,
                    type = "1",
                    userId = PrefsHelper.getString(activity, "user_id","")
                )

                CommunityApi().updateFollowStatus(activity.application, followStatusRequest) { _, _ ->
                    holder.binding.followButton.setClickable(true);
                    holder.binding.followButton.setEnabled(true);
                }

                // Written back to the list entry so that later binds of this position show the new
                // state. This happens as soon as the request is started, not when it completes.
                list[position].follow = newFollowStatus
            } else {
                // When logged out, the follow state is left untouched. The intended action, new
                // status, type and brand id travel in the "data" bundle instead.
                val intent = Intent(holder.binding.followText.context, LoginActivity::class.java)
                intent.putExtra("is_from_community", true)
                val bundle = Bundle().apply {
                    putString("action", "follow")
                    putInt("status", newFollowStatus)
                    putString("type", "1")
                    putString("extra_id", brand.id)
                }
                // The result goes to the hosting BaseActivity's onActivityResult under request
                // code 9003.
                intent.putExtra("data", bundle)
                (holder.binding.followText.context as BaseActivity).startActivityForResult(intent, 9003)
            }
        }
    }

    /**
     * Only a value of exactly 1 gets the following style; every other value gets the follow style.
     * The label text comes from the activity's string resources.
     */
    private fun updateFollowButton(follow: Int, holder: InfluencerViewHolder) {
        if (follow == 1) {
            holder.binding.followText.text = activity.getString(R.string.following)
            holder.binding.followText.setTextColor(Color.parseColor("#BDBDBD"))
            holder.binding.followIcon.setImageResource(R.drawable.ic_check_following)
            holder.binding.followButton.setBackgroundResource(R.drawable.bg_btn_white_rounded_grey_border_4dp)
        } else {
            holder.binding.followText.text = activity.getString(R.string.follow)
            holder.binding.followText.setTextColor(Color.parseColor("#FB760B"))
            holder.binding.followIcon.setImageResource(R.drawable.ic_plus_follow_orange)
            holder.binding.followButton.setBackgroundResource(R.drawable.bg_btn_orange_border)
        }
    }

    /**
     * These fields are computed once when the holder is created, not on each bind. The item view's
     * context is cast to Activity, so it must be one.
     */
    class InfluencerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = InfluencerItemBinding.bind(itemView)
        val screenWidth: Int = AppUtils.cacheScreenWidth(binding.root.context)
        val itemSpacing = AppUtils2.dpToPxTyped(binding.root.context as Activity,24f)
        val padding = AppUtils2.dpToPxTyped(binding.root.context as Activity,8f)

    }
}
