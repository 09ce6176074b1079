/*
 * Binds the follow row of a user item from the view model's current posts value: a post count
 * label, and a follow button whose text, icon, colours and background show whether the user is
 * followed. The status sent on click is fixed when bindFollowState runs, so a later change to
 * posts only reaches the button after another bind. Logged-in clicks go to toggleFollow.
 * Logged-out clicks open LoginActivity with the intended follow in the extras.
 */
package com.veldania.community.post.views.holder

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.activities.login.LoginActivity
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.ItemUserBinding
import com.veldania.utils.PrefsHelper

class FollowViewHolder(view: View, private var viewModel: PostViewModel) :RecyclerView.ViewHolder(view){

    private val binding = ItemUserBinding.bind(view)

    fun bindFollowState(userId: String?) {
        // Status sent on click is 0 when already following (an unfollow) and 1 otherwise. It stays
        // 0 when posts has no value, and the labels are then left as they were.
        var tag = 0
        var followCount = 0
        val followUserBinder = viewModel.posts.value
        if (followUserBinder != null) {
            followCount = followUserBinder.total
            // Only a total of exactly 1 takes the singular: 0 gives "0 Posts", 1 gives "1 Post", 5
            // gives "5 Posts".
            if (followCount == 1) {
                binding.postCount.text = "$followCount Post"
            } else {
                binding.postCount.text = "$followCount Posts"
            }
            val followStatus: Int = followUserBinder.follow
            if (followStatus == 1) {
                binding.followText.text = "Following"
                tag = 0
                binding.followIcon.setImageResource(R.drawable.ic_check_following)
                binding.followText.setTextColor(Color.parseColor("#BDBDBD"))
                binding.followButton.setBackgroundResource(R.drawable.bg_btn_white_rounded_grey_border_4dp)
            } else {
                binding.followText.setTextColor(Color.parseColor("#ffffff"))
                binding.followText.text = "Follow"
                tag = 1
                binding.followIcon.setImageResource(R.drawable.ic_plus_follow)
                binding.followButton.setBackgroundResource(R.drawable.bg_btn_orange_rounded_4dp)
            }
        }
        binding.followButton.setOnClickListener {
            // A null userId makes the click do nothing.
            if (userId != null) {
                if (PrefsHelper.getBoolean(binding.followButton.context, "login_status_new", false)) {
                    // Type "2" and position 0 are sent for a user follow; PostBrandBinder sends
                    // type "1" with the real position for brands.
                    viewModel.toggleFollow(tag, userId, "2", 0)
                } else {
                    // The extras hold action, status, type and target id for the login result. The
                    // cast below requires the button's context to be a BaseActivity.
                    val intent = Intent(binding.followButton.context, LoginActivity::class.java)
                    intent.putExtra("is_from_community", true)
                    val extras = Bundle().apply {
                        putString("action", "follow")
                        putInt("status", tag)
                        putString("type", "2")
                        putString("extra_id", userId)
                    }
                    intent.putExtra("data", extras)
                    (binding.followButton.context as BaseActivity).startActivityForResult(intent,
                        9003)
                }
            }
        }
    }



}
