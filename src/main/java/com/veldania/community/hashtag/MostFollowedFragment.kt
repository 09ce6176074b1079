/*
 * Lists influencer brands from HashtagViewModel in a recycler and keeps each brand's follow state
 * current. A local broadcast on notify_post_list updates a single brand in place. A follow result
 * from onActivityResult goes through toggleFollow, and a true followLiveData emission then shows
 * the progress bar and reloads all brands. Each brandLiveData emission rebuilds the adapter that
 * the broadcast receiver later notifies. The receiver is registered in onCreate and unregistered
 * in onDestroy, so it can fire while no view exists.
 */
package com.veldania.community.hashtag

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldania.R
import com.veldania.community.hashtag.viewmodels.HashtagViewModel
import com.veldania.community.hashtag.views.InfluencerAdapter
import com.veldania.databinding.ProgressRecyclerBinding
import com.veldania.utils.AppUtils

class MostFollowedFragment : Fragment() {


    lateinit var viewModel: HashtagViewModel
    /**
     * Assigned only in the brandLiveData observer, and the receiver touches it only after finding
     * brands in that LiveData.
     */
    lateinit var savedPostAdapter: InfluencerAdapter

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity -> LocalBroadcastManager.getInstance(activity).registerReceiver(
            receiver, IntentFilter("notify_post_list")
        ) }
    }

    override fun onDestroy() {
        activity?.let { activity -> LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver) }
        super.onDestroy()
    }

    /**
     * Initialized during construction, before onCreate registers it, because Kotlin runs property
     * initializers as part of the constructor.
     */
    private val receiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, data: Intent) {
            data.getBundleExtra("data")?.let {
                val action = it.getString("action")
                val extraId = it.getString("extra_id")
                // Bundle.getInt returns 0 for a missing key, so a follow broadcast without a
                // status sets the brand's follow to 0.
                val status = it.getInt("status")
                if (extraId != null && status != null) {
                    viewModel.brandLiveData.value?.let {
                        it.brands.forEachIndexed { index, c ->
                            if (action == "follow") {
                                if (c.id == extraId) {
                                    c.follow = status
                                    savedPostAdapter.notifyItemChanged(index)
                                    // Because forEachIndexed is inline, this return exits
                                    // onReceive itself, so only the first brand with a matching id
                                    // is updated.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hash_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ProgressRecyclerBinding.bind(view)
        viewModel = ViewModelProvider(this)[HashtagViewModel::class.java]
        // Starts the first load, and the progress bar is hidden only when brandLiveData emits.
        viewModel.loadBrands()

        activity?.let {
            viewModel.brandLiveData.observe(
                viewLifecycleOwner
            ) {
                    binding.progressBar.visibility = View.GONE
                    // A new adapter and layout manager are set on each emission, so the list is
                    // rebuilt from the latest brands.
                    savedPostAdapter = InfluencerAdapter(activity!!, it.brands)
                    AppUtils.setRecyclerLayoutManager(activity, binding.recyclerView, 3)
                    binding.recyclerView.adapter = savedPostAdapter
                }
        }

        activity?.let {
            viewModel.followLiveData.observe(
                viewLifecycleOwner
            ) {
                    // Only a true emission reloads and a false one is ignored, whereas
                    // HashTagFragment reloads on any emission.
                    if(it)
                    {
                        binding.progressBar.visibility = View.VISIBLE
                        viewModel.loadBrands()
                    }
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            9003 -> handleFollowResult(data)
        }
    }

    private fun handleFollowResult(data: Intent?) {
        data?.let {
            val bundle = it.getBundleExtra("data")
            val action = bundle?.getString("action")
            val followStatus = bundle?.getInt("status")
            val dataType = bundle?.getString("type")
            val dataId = bundle?.getString("extra_id")

            if (action == "follow" && dataType != null && dataId != null)
            {
                // Unlike HashTagFragment, no progress is shown here; it appears only when
                // followLiveData later reports true.
                viewModel.toggleFollow(followStatus!!,dataId,dataType)
            }
        }
    }

    fun getTitle(): String{
        // A fixed label that does not depend on the loaded data.
        return "Most Followed Influencers"
    }
}
