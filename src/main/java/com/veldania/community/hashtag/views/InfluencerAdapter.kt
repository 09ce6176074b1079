/*
 * Shows a RecyclerView list of brands, each with a logo, name, description and follow button.
 * Tapping a row opens a brand fragment in the hosting activity. Tapping follow has two outcomes:
 * if the user is logged in, the state flips in the UI at once and is sent through CommunityApi; if
 * not, the login screen starts with the pending follow action packed into the intent. The backing
 * list is changed in place, so later rebinds show the new state.
 */
package com.veldania.community.hashtag.views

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
import com.veldania.databinding.ItemMostFollowedInfluencerViewAllBinding
import com.veldania.network.RequestManager
import com.veldania.utils.PrefsHelper

class InfluencerAdapter(
    private val activity: Activity,
    private val brands: MutableList<BrandDetail>
) : RecyclerView.Adapter<InfluencerAdapter.InfluencerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfluencerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_most_followed_influencer_view_all, parent, false)
        return InfluencerViewHolder(view)
    }

    override fun onBindViewHolder(holder: InfluencerViewHolder, position: Int) {
        val brand: BrandDetail = brands.get(position)
        RequestManager.loadImage(holder.binding.image.getContext(), brand.logo, holder.binding.image)
        holder.binding.nameText.setText(brand.name)
        holder.binding.descriptionText.setText(brand.description)

        // The button is painted from the stored state on every bind, because a recycled holder may
        // still show another row's state.
        updateFollowState(brand.follow, holder)

        // The hosting context must be a BaseActivity, or the cast inside this listener throws.
        holder.binding.container.setOnClickListener(View.OnClickListener { _: View? ->
            val fragment: Fragment = BrandListFragment()
            val bundle = Bundle()
            bundle.putString("brand_id", brand.id)
            bundle.putString("brand_name", brand.name)
            fragment.setArguments(bundle)
            (holder.binding.image.getContext() as BaseActivity).addFragmentWithAnimation(
                fragment,
                "CommunityBrandFragment",
                true,
                1
            )
        })

        // The button is re-enabled on each bind, because a tap disables it until the request
        // callback returns and the holder may be reused in the meantime.
        holder.binding.followButton.setClickable(true)
        holder.binding.followButton.setEnabled(true)
        holder.binding.followButton.setOnClickListener(View.OnClickListener { _: View? ->
            holder.binding.followButton.setClickable(false)
            // Together with the line above, this blocks repeated taps while a follow request is
            // pending.
            holder.binding.followButton.setEnabled(false)
            val status: Boolean = PrefsHelper.getBoolean(
                holder.binding.followText.getContext(), "login_status_new", false
            )
            // Any value other than 0 counts as followed here, so 0 becomes 1, while 1 (or, for
            // example, 2) becomes 0.
            val newFollowStatus = if (brand.follow == 0) 1 else 0

            if (status) {
                // The UI changes before the server answers; the callback only re-enables the
                // button, whatever the response.
                updateFollowState(newFollowStatus, holder)
                val userId: String = PrefsHelper.getString(activity, "user_id", "")
                val request = FollowStatusRequest(newFollowStatus, brand.id, "1", userId)
                CommunityApi().updateFollowStatus(
                    activity.getApplication(),
                    request
                ) { _, _ ->
                    holder.binding.followButton.setClickable(true)
                    holder.binding.followButton.setEnabled(true)
                }
                // The new value is stored so that a rebind and the next tap start from it; for
                // example, follow 0 tapped twice sends 1 and then 0.
                brands.get(position).follow = newFollowStatus
            } else {
                // The pending follow travels to the login screen as a bundle under "data", with
                // the same keys that broadcastPostAction uses. The result returns to the hosting
                // BaseActivity under request code 9003.
                val intent = Intent(holder.binding.followText.getContext(), LoginActivity::class.java)
                intent.putExtra("is_from_community", true)
                val bundle = Bundle()
                bundle.putString("action", "follow")
                bundle.putInt("status", newFollowStatus)
                bundle.putString("type", "1")
                bundle.putString("extra_id", brand.id)
                intent.putExtra("data", bundle)
                (holder.binding.followText.getContext() as BaseActivity).startActivityForResult(intent, 9003)
            }
        })
    }

    /**
     * Only follow == 1 shows the following style; every other value shows the follow style.
     */
    private fun updateFollowState(follow: Int, holder: InfluencerViewHolder) {
        if (follow == 1) {
            holder.binding.followText.setText(activity.getString(R.string.following))
            holder.binding.followText.setTextColor(Color.parseColor("#BDBDBD"))
            holder.binding.followIcon.setImageResource(R.drawable.ic_check_following)
            holder.binding.followButton.setBackgroundResource(R.drawable.bg_btn_white_rounded_grey_border_4dp)
        } else {
            holder.binding.followText.setText(activity.getString(R.string.follow))
            holder.binding.followText.setTextColor(Color.parseColor("#FB760B"))
            holder.binding.followIcon.setImageResource(R.drawable.ic_plus_follow_orange)
            holder.binding.followButton.setBackgroundResource(R.drawable.bg_btn_orange_border)
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    class InfluencerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: ItemMostFollowedInfluencerViewAllBinding

        init {
            this.binding = ItemMostFollowedInfluencerViewAllBinding.bind(itemView)
        }
    }
}
