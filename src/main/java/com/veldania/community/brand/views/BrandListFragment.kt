/*
 * Shows one brand's details and posts, loading further pages through BrandViewModel as the list
 * hits bottom. The fragment and its scroll listener share the page counter and the loading flag,
 * which stops duplicate requests. Follow changes arrive three ways: from local "notify_post_list"
 * broadcasts, which edit the cached brand in place; from results for request 9003, which go to the
 * view model; and from followResult, which redraws rows or stops paging. The receiver lives from
 * onCreate to onDestroy, across view recreation.
 */
package com.veldania.community.brand.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.community.brand.models.Brand
import com.veldania.community.brand.viewmodels.BrandViewModel
import com.veldania.databinding.CommunityBrandBinding
import com.veldania.utils.NumberUtils

class BrandListFragment : Fragment() {

    /**
     * Read from the "brand_id" argument. onViewCreated requires it and throws if it is missing.
     */
    private var brandId: String? = null
    private var brandName: String? = null
    lateinit var binding: CommunityBrandBinding
    lateinit var brandAdapter: BrandAdapter
    private lateinit var brandViewModel: BrandViewModel

    var page = 1
    /**
     * Starts true, so scrolling cannot request a page before the first brandDetails emission
     * clears it.
     */
    private var loading = true

    /**
     * Assigned in attachScrollListener. A followResult of -2 removes it, which needs it to be
     * assigned first.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    /**
     * Reacts to "follow" broadcasts for the loaded brand's id by updating its follow flag and
     * follower count. Nothing changes until brandDetails holds a value.
     */
    private val brandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, data: Intent) {
            val bundle = data.getBundleExtra("data")
            if (bundle != null) {
                val action = bundle.getString("action")
                if ("follow" == action) {
                    val idOfPost = bundle.getString("extra_id")
                    val follow = bundle.getInt("status")
                    if (idOfPost != null && ::brandViewModel.isInitialized) {
                        val brand = brandViewModel.brandDetails.value
                        if (brand != null && idOfPost == brand.response.brandDetail.id) {
                            brand.response.follow = follow
                            if (follow == 1) {
                                // Follower count is kept as a String and parsed with
                                // NumberUtils.parseIntOrZero. With status 1, "12" becomes "13". Any
                                // other status decrements, so "12" becomes "11".
                                brand.response.followCount = "" + (NumberUtils.parseIntOrZero(brand.response.followCount) + 1)
                            } else {
                                brand.response.followCount = "" + (NumberUtils.parseIntOrZero(brand.response.followCount) - 1)
                            }
                            // The counts are changed on the LiveData's current value without
                            // posting a new one, so only row 0 is redrawn.
                            brandAdapter.notifyItemChanged(0)
                        }
                    }
                }
            }
        }
    }

    val title: String
        get() = brandName ?: "Brands"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            brandId = it.getString("brand_id")
            brandName = it.getString("brand_name")
        }
        activity?.let {
            val broadcastManager = LocalBroadcastManager.getInstance(it)
            // Registered against the activity, so broadcasts can arrive while no view exists. The
            // receiver does not touch binding.
            broadcastManager.registerReceiver(brandReceiver, IntentFilter("notify_post_list"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CommunityBrandBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(brandReceiver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment. Every onViewCreated fetches the current page
        // again.
        brandViewModel = ViewModelProvider(this).get(BrandViewModel::class.java)
        brandViewModel.fetchBrandDetails(page, brandId!!)
        // Runs before the observers are attached, so scrollListener is set when a -2 result
        // arrives.
        attachScrollListener(binding, brandViewModel)
        activity?.let {
            brandViewModel.brandDetails.observe(viewLifecycleOwner, Observer { brand: Brand ->
                brandAdapter = BrandAdapter(brand.response, this)
                binding.recyclerView.layoutManager = LinearLayoutManager(context)
                binding.recyclerView.adapter = brandAdapter
                // Clearing the flag allows the next bottom-of-list scroll to request another page.
                loading = false
                binding.progressBar.visibility = View.GONE
            })
        }
        activity?.let {
            brandViewModel.followResult.observe(viewLifecycleOwner, Observer { resultPosition: Int? ->
                // -2 stops paging, -1 refreshes the whole list, anything else is a changed position
                if (resultPosition == -2) {
                    binding.recyclerView.removeOnScrollListener(scrollListener)
                } else if (resultPosition == -1) {
                    loading = false
                    brandAdapter.notifyDataSetChanged()
                } else {
                    loading = false
                    // A null result reaching this branch throws at the !! operator.
                    brandAdapter.notifyItemChanged(resultPosition!!)
                }
            })
        }
    }

    fun followBrand(request: Int, typeId: String, type: String) {
        // Forwards request and typeId with a fixed third argument of "1".
        brandViewModel.followBrand(request, typeId, "1")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9003 is handled. Other results are ignored.
        if (requestCode == 9003) {
            handleFollowResult(data)
        }
    }

    /**
     * Needs a "data" bundle whose action is "follow", with non-null "type" and "extra_id". A
     * missing "status" reads as 0 and becomes the first argument.
     */
    private fun handleFollowResult(data: Intent?) {
        if (data != null) {
            val bundle = data.getBundleExtra("data")
            if (bundle != null) {
                val dataAction = bundle.getString("action")
                val loggedIn = bundle.getInt("status")
                val followStatus = bundle.getString("type")
                val id = bundle.getString("extra_id")
                if ("follow" == dataAction && followStatus != null && id != null) {
                    brandViewModel.followBrand(loggedIn, id, followStatus)
                }
            }
        }
    }

    private fun attachScrollListener(binding: CommunityBrandBinding, viewModel: BrandViewModel) {
        // Kept in a field so the followResult observer can detach it later.
        scrollListener = ScrollPagingListener(binding, this, viewModel)
        binding.recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * Reads and writes the fragment's loading flag and page counter directly, so paging state
     * lives on the fragment.
     */
    private class ScrollPagingListener(private val binding: CommunityBrandBinding, private val fragment: BrandListFragment, private val viewModel: BrandViewModel) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(binding.recyclerView, newState)
            // Load the next page once the list reaches its bottom
            if (!fragment.loading && !binding.recyclerView.canScrollVertically(1)) {
                fragment.loading = true
                // A scroll-state change at the bottom requests another page unless one is still
                // loading. Paging stops only
                // when followResult -2 removes this listener.
                fragment.page += 1
                // If brandId is null, page is still incremented and loading stays true, so no
                // later scroll sends a request. Otherwise page 1 becomes 2 on the first bottom
                // hit.
                fragment.brandId?.let {
                    viewModel.fetchBrandDetails(fragment.page, it)
                }
            }
        }
    }
}
