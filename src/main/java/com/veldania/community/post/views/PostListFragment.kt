/*
 * Shows a paged feed of community posts, filtered by tag, brand, a single post id or saved posts
 * according to the fragment arguments. onViewCreated reads those arguments, requests page 1
 * through PostViewModel and observes its posts, page status, message and loading data to fill
 * PostAdapter, the title, the footer and the empty state. A scroll listener asks for the next page
 * once the list reaches its bottom, with canLoadMore marking a request in flight. Like, follow and
 * bookmark changes arrive either as local broadcasts, which edit the loaded posts in place, or as
 * activity results, which go to the view model's toggle methods.
 */
package com.veldania.community.post.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.community.post.models.Post
import com.veldania.community.post.models.request.AllPostRequest
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.CommunityFeedBinding
import com.veldania.tracking.CommunityTracker
import com.veldania.utils.AppUtils2
import com.veldania.utils.NumberUtils
import com.veldania.utils.PrefsHelper

class PostListFragment : Fragment() {

    private lateinit var binding: CommunityFeedBinding
    private lateinit var viewModel: PostViewModel
    private var brandId: String? = null
    private var tagsId: String? = null
    private var brandName: String? = null
    private var tagsName: String? = null
    private var page = 1
    private val adapter = PostAdapter()
    /**
     * True while a page request is in flight: set when the scroll listener requests a page and
     * cleared when posts or some page statuses arrive, so the bottom of the list triggers one
     * request at a time.
     */
    private var canLoadMore = true
    private var fromSavedPosts = false


    private var postId: String? = null

    private lateinit var scrollListener: RecyclerView.OnScrollListener

    /**
     * Registered in onCreate and kept until onDestroy, so broadcasts can arrive before
     * onViewCreated has created the view model; the isInitialized check skips those.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.getBundleExtra("data")
            if(data != null){
                val action = data.getString("action")
                val targetId = data.getString("extra_id")
                // Missing keys read as 0 and false.
                val newStatus = data.getInt("status")
                val notify = data.getBoolean("is_notify")
                if (targetId != null && ::viewModel.isInitialized) {
                    viewModel.posts.value?.let { currentPostList ->
                        // Likes and bookmarks stop at the first matching post; follows update every post of the brand
                        for (post in currentPostList.posts) {
                            when (action) {
                                "like" -> {
                                    if(post.id == targetId) {
                                        post.likedBy = newStatus
                                        if(newStatus == 0){
                                            // Unliking lowers the parsed count but writes an empty
                                            // string instead of zero: "5" becomes "4", "1" becomes
                                            // "".
                                            val count = NumberUtils.parseIntOrZero(post.likeCount)
                                            post.likeCount = "${if(count-1 > 0)count-1 else ""}"
                                        }else{
                                            // Liking adds one to the parsed count, so "3" becomes
                                            // "4".
                                            post.likeCount = "${NumberUtils.parseIntOrZero(post.likeCount)+1}"
                                        }
                                        break
                                    }
                                }
                                "follow" -> {
                                    if(post.brandId == targetId) {
                                        post.follow = newStatus
                                    }
                                }
                                "bookmark" -> {
                                    if(post.id == targetId) {
                                        post.bookmarked = newStatus
                                        break
                                    }
                                }
                            }
                        }
                        // Posts are changed in place either way; the list is repainted only when
                        // the sender sets is_notify.
                        if(notify){
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

        }
    }

    /**
     * Tag name wins over brand name, which wins over saved posts; a brand named X with no tag name
     * gives "X's Post", and no filter at all gives an empty title.
     */
    val headerTitle : String? get() = if(AppUtils2.isNotEmpty(tagsName))tagsName else if(
        AppUtils2.isNotEmpty(brandName))"$brandName's Post" else if(fromSavedPosts)"Saved Posts" else  ""




    /**
     * A single-post view never pages; otherwise more pages exist while fewer posts are loaded than
     * the reported total, so 20 of 45 returns true, and before the first response it assumes more
     * exist.
     */
    fun hasMorePages() : Boolean{
        if(AppUtils2.isNotEmpty(postId)){
            return false
        }else {
            val value = viewModel.posts.value
            return if (value != null) {
                value.posts.size < value.total
            } else {
                true
            }
        }
    }

    fun hasFilters() : Boolean{
        return AppUtils2.isNotEmpty(brandId) || AppUtils2.isNotEmpty(tagsId) || AppUtils2.isNotEmpty(postId) || fromSavedPosts
    }

    private fun attachScrollListener(
        binding: CommunityFeedBinding,
        viewModel: PostViewModel
    ) {
        scrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(binding.communityRecyclerView, newState)
                // canScrollVertically(1) is false once the list cannot move further down, so a
                // page is requested only at the bottom and only when no request is in flight.
                if (!binding.communityRecyclerView.canScrollVertically(1)) {
                    if (hasMorePages() && !canLoadMore) {
                        canLoadMore = true
                        page++
                        adapter.setHasFooter(true)
                        adapter.notifyDataSetChanged()
                        val userId = PrefsHelper.getString(activity, "user_id", "")
                        // Later pages go out without postId, which only the first request carries;
                        // hasMorePages already stops paging when a post id is set.
                        val request = AllPostRequest(page, brandId, tagsId, userId, fromSavedPosts)
                        viewModel.fetchPosts(request)
                    }
                }
            }

        }
        binding.communityRecyclerView.addOnScrollListener(scrollListener)

    }

    /**
     * Reads the same "data" bundle keys as the broadcast receiver, plus "type" and "position"; a
     * missing position reads as 0, follow needs both type and id, and like and bookmark need only
     * the id.
     */
    private fun handleActivityResult(data: Intent?) {
        data?.let {
            val result = it.getBundleExtra("data") ?: return
            val action = result.getString("action")
            val status = result.getInt("status")
            val type = result.getString("type")
            val targetId = result.getString("extra_id")
            val position = result.getInt("position")
            when {
                action == "follow" && type != null && targetId != null -> {
                    viewModel.toggleFollow(status, targetId, type, position)
                }
                action == "like" && targetId != null -> {
                    viewModel.toggleLike(status, targetId, position)
                }
                action == "bookmark" && targetId != null -> {
                    viewModel.toggleBookmark(status, targetId, position)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 9003 are handled; all others are ignored.
        if (requestCode == 9003 ) {
            handleActivityResult(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            val filter = IntentFilter("notify_post_list")
            LocalBroadcastManager.getInstance(it).registerReceiver(actionReceiver, filter)
        }
    }

    override fun onDestroy() {
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(actionReceiver)
        }
        super.onDestroy()
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_community, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Feed playback follows the fragment's resumed state; binding is set in onViewCreated,
        // which runs before the first onResume.
        binding.communityRecyclerView.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        binding.communityRecyclerView.resumePlayback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = CommunityFeedBinding.bind(view)
        arguments?.let {
            // toString() on a null String? yields the text "null", so when arguments exist these
            // four fields are never null; only postId can stay null.
            tagsId = (it.getString("tags_id") as String?).toString()
            tagsName = (it.getString("tags_name") as String?).toString()
            brandId = (it.getString("brand_id") as String?).toString()
            brandName = (it.getString("brand_name") as String?).toString()
            fromSavedPosts  = it.getBoolean("is_from_save_post")
            postId = it.getString("post_id")
        }
        binding.communityRecyclerView.layoutManager = LinearLayoutManager(activity)
        // Because of that, the header is set whenever arguments were passed, and it is set before
        // the adapter is attached.
        tagsId?.let {
            adapter.setHeaderInfo(tagsName,it,brandId,postId,fromSavedPosts)
        }
        binding.communityRecyclerView.adapter = adapter
        // The view model is scoped to this fragment, and the observers below use the fragment's
        // view lifecycle as owner.
        viewModel = ViewModelProvider(this).get(PostViewModel::class.java)
        val userId = PrefsHelper.getString(activity, "user_id","")
        val request = AllPostRequest(page, brandId, tagsId, userId, fromSavedPosts, postId)
        viewModel.fetchPosts(request)
        attachScrollListener(binding, viewModel)
        activity?.let { act ->
            viewModel.posts.observe(viewLifecycleOwner) { list ->
                adapter.setPostData(list, viewModel)
                // The posts list must be an ArrayList at runtime, or this cast throws.
                binding.communityRecyclerView.setMediaObjects(list.posts as ArrayList<Post>)
                adapter.notifyDataSetChanged()
                // Every posts update ends the in-flight request, so the next scroll to the bottom
                // may load another page.
                canLoadMore = false
                binding.progressBar.visibility = View.GONE
                // For a single post opened without a brand name, the title comes from the first
                // loaded post, so the list must not be empty here.
                if(!AppUtils2.isNotEmpty(brandName) && AppUtils2.isNotEmpty(postId)){
                    val hostActivity =  activity as AppCompatActivity?
                    val actionBar = hostActivity!!.supportActionBar
                    if(actionBar != null){
                        AppUtils2.setTitleSpan(actionBar, "${list.posts[0].brandName}'s Post")
                        actionBar.setSubtitle("")
                    }
                }

            }
        }

        activity?.let { act ->
            viewModel.pageStatus.observe(viewLifecycleOwner) { page ->
                adapter.setHasFooter(false)
                when (page) {
                    -1 -> {
                        // This status only ends the in-flight request and repaints.
                        canLoadMore = false
                        adapter.notifyDataSetChanged()
                    }

                    -2 -> {
                        // Removing the listener stops every further page request for this view.
                        binding.communityRecyclerView.removeOnScrollListener(scrollListener)
                        adapter.notifyDataSetChanged()
                    }

                    -4 -> {
                        binding.progressBar.visibility = View.GONE
                        binding.emptyPostLayout.visibility = View.VISIBLE
                        // The empty state offers a way back by popping the back stack.
                        binding.startBrowsingText.setOnClickListener {
                            activity?.let {
                                (it as BaseActivity).popBackStackImmediately()
                            }
                        }
                        // For saved posts the layout's own empty texts stay.
                        if(!fromSavedPosts ){
                            binding.noPostTitle.setText("No post found")
                            binding.noPostSubTitle.setText("Post will appear here")
                        }
                    }
                    -3  -> {

                    }
                    else ->
                    {
                        // Any other value is treated as an adapter position: the in-flight flag is
                        // cleared and only that item is repainted.
                        canLoadMore = false
                        adapter.notifyItemChanged(page)
                    }

                }
            }
        }

        activity?.let { act ->
            viewModel.getMessage().observe(viewLifecycleOwner) { tagsName ->
                val bundle = Bundle().apply {
                    putString("selected_tag", tagsName)
                }
                // Each message opens a new PostListFragment with the value under "selected_tag".
                val tagsFragment = PostListFragment().apply { arguments = bundle }
                (activity as BaseActivity).addFragmentWithAnimation(tagsFragment, "tags_view", true, 1)
            }
        }

        activity?.let { act ->
            viewModel.getLoading().observe(viewLifecycleOwner) {
                // Loading true resumes playback, and false pauses it.
                if (it) {
                    binding.communityRecyclerView.resumePlayback()
                } else {
                    binding.communityRecyclerView.pausePlayback()
                }
            }
        }
        CommunityTracker.INSTANCE.trackCommunityPage(activity)

    }

}
