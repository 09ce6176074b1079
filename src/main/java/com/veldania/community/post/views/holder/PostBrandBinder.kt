/*
 * Binds one brand entry of a post list to an ItemFollowBinding: name, time text, logo image and
 * follow button. Tapping the logo or the name opens a BrandListFragment for that brand. A follow
 * click flips the follow flag stored on the list item, so the next click sends the opposite
 * status. Logged-out users are sent to LoginActivity with the intended follow instead. bindItem
 * has to run again on each rebind, because it is also what re-enables a button left disabled by an
 * earlier click.
 */
package com.veldania.community.post.views.holder

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.veldania.R
import com.veldania.activities.login.LoginActivity
import com.veldania.community.brand.views.BrandListFragment
import com.veldania.community.post.models.Post
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.ItemFollowBinding
import com.veldania.network.RequestManager
import com.veldania.utils.PrefsHelper

object PostBrandBinder {

    /**
     * Binds the brand follow item at position to the view.
     */

    fun bindItem(
        binding: ItemFollowBinding,
        itemList: List<Post>,
        viewModel: PostViewModel,
        position: Int
    ) {
        val followPost = itemList[position]

        binding.brandName.text = followPost.brandName.trim()
        binding.brandDescription.text = followPost.timeBefore.trim()
        setFollowButtonState(binding, itemList[position].follow)

        // Logo and name open the same fragment with brand_id and brand_name arguments, and loading
        // is set false before navigating.
        binding.brandLogo.setOnClickListener {
            viewModel.getLoading().value = false

            val nextFrag = BrandListFragment()
            val args = Bundle()
            args.putString("brand_id", followPost.brandId)
            args.putString("brand_name", followPost.brandName)
            nextFrag.arguments = args

            (binding.brandLogo.context as com.veldania.activities.BaseActivity).addFragmentWithAnimation(
                nextFrag,
                "CommunityBrandFragment",
                true,
                1
            )
        }

        binding.brandName.setOnClickListener {
            viewModel.getLoading().value = false
            val nextFrag = BrandListFragment()
            val args = Bundle()
            args.putString("brand_id", followPost.brandId)
            args.putString("brand_name", followPost.brandName)
            nextFrag.arguments = args

            (binding.brandLogo.context as com.veldania.activities.BaseActivity).addFragmentWithAnimation(
                nextFrag,
                "CommunityBrandFragment",
                true,
                1
            )
        }

        // Re-enables a button that a previous click on this recycled view may have left disabled.
        binding.followButton.isClickable = true
        binding.followButton.isEnabled = true

        binding.followButton.setOnClickListener {
            // Disabled at once to block repeat taps. It is re-enabled below only for displayTypeId
            // "1"; otherwise it stays off until the next bindItem.
            binding.followButton.isClickable = false
            binding.followButton.isEnabled = false

            // Target status is the opposite of the stored flag: 0 gives 1 (follow), and any other
            // value gives 0.
            val followTag = if (followPost.follow == 0) 1 else 0
            if (PrefsHelper.getBoolean(binding.followButton.context, "login_status_new", false)) {

                // The button shows the new state before the request is made.
                setFollowButtonState(binding, followTag)

                if (itemList[position].displayTypeId == "1") {
                    binding.followButton.isClickable = true
                    binding.followButton.isEnabled = true
                }

                viewModel.toggleFollow(followTag, followPost.brandId, "1", position)
                // Writing the target back into the list makes the next click flip it again: 0
                // becomes 1 now, and the next tap sends 0.
                itemList[position].follow = followTag

            } else {
                viewModel.getLoading().value = false

                // Unlike likes and bookmarks, no position goes into the extras here. On this path
                // the button stays disabled until rebind, and the cast below requires a
                // BaseActivity context.
                val intent = Intent(binding.followButton.context, LoginActivity::class.java)
                intent.putExtra("is_from_community", true)
                val extras = Bundle().apply {
                    putString("action", "follow")
                    putInt("status", followTag)
                    putString("type", "1")
                    putString("extra_id", followPost.brandId)
                }
                intent.putExtra("data", extras)
                (binding.followButton.context as com.veldania.activities.BaseActivity).startActivityForResult(
                    intent,
                    9003
                )
            }
        }

        RequestManager.loadImageWithPlaceholder(
            binding.brandLogo.context,
            followPost.brandLogo,
            binding.brandLogo,
            R.color.transparent,
            R.color.transparent
        )
    }

    /**
     * Only 0 counts as not followed; any other status shows "Following".
     */
    private fun setFollowButtonState(binding: ItemFollowBinding, status: Int) {
        if (status == 0) {
            binding.followButton.text = "Follow"
            binding.followButton.setTextColor(Color.parseColor("#24a3b5"))
        } else {
            binding.followButton.text = "Following"
            binding.followButton.setTextColor(Color.parseColor("#757575"))
        }
    }


}
