/*
 * Shows a vertical list of home items for one hashtag, whose id and name arrive through the
 * fragment arguments that newInstance sets. After the view is created, loadTags fetches the items
 * through NetworkRequests, and showHashTags installs a HomeAdapter that carries the tag details. A
 * follow result delivered to onActivityResult is passed to HashtagViewModel.toggleFollow, and
 * every emission of its followLiveData reloads the list. The binding and view model are assigned
 * in onViewCreated, so the loading and result paths rely on that having run first.
 */
package com.veldania.community.hashtag

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.adapter.home.HomeAdapter
import com.veldania.bean.home.ProductDetail
import com.veldania.community.hashtag.viewmodels.HashtagViewModel
import com.veldania.databinding.ProgressRecyclerBinding
import com.veldania.utils.AppUtils2
import com.veldania.utils.network.NetworkRequests

class HashTagFragment : Fragment() {
    /**
     * Both tag fields stay null until onCreate reads the arguments, and both are handed to every
     * adapter built in showHashTags.
     */
    private var tagName: String? = null
    private var tagId: String? = null
    /**
     * Assigned in onViewCreated, and loadTags, showHashTags and handleFollowResult all read it, so
     * none of them may run before the view exists.
     */
    lateinit var binding: ProgressRecyclerBinding
    lateinit var viewModel: HashtagViewModel

    companion object {
        fun newInstance(tagId: String, tagName:String): HashTagFragment {
            val fragment = HashTagFragment()
            val args = Bundle()
            // These keys must match the ones read in onCreate, or the tag fields stay null.
            args.putString("tag_id", tagId)
            args.putString("tag_name", tagName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tagId = it.getString("tag_id")
            tagName = it.getString("tag_name")

        }
    }

    private fun showHashTags(
        recyclerView: RecyclerView,
        homeItemS: List<ProductDetail>?,
        statusCode: Int
    ) {
        // The network callback can arrive after the fragment has lost its activity, and in that
        // case nothing is shown.
        if (activity == null) return
        val fragment = AppUtils2.getCurrentFragment(activity)
        // The list is only replaced when the fragment that AppUtils2.getCurrentFragment reports
        // for the activity is an added HashTagFragment; otherwise the progress bar stays visible.
        if (fragment is HashTagFragment && fragment.isAdded) {
            binding.progressBar.visibility = View.GONE
            // Each load builds a fresh adapter over the returned list instead of updating the
            // existing one.
            val adapter = HomeAdapter(activity, homeItemS, this, 0, false, "", false, 0,"HASHTAG",false,null)
            adapter.setTagDetails(tagId,tagName)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = DefaultItemAnimator()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hash_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[HashtagViewModel::class.java]
        binding = ProgressRecyclerBinding.bind(view)

        val mLayoutManager = LinearLayoutManager(
            activity, LinearLayoutManager.VERTICAL, false
        )
        binding.recyclerView.layoutManager = mLayoutManager
        loadTags(binding.recyclerView)

        activity?.let {
            // Any emission triggers a full reload, whatever its value.
            viewModel.followLiveData.observe(viewLifecycleOwner) {
               refreshList(binding.recyclerView)
            }
        }
    }

    private fun refreshList(recyclerView: RecyclerView) {
        loadTags(recyclerView)
    }

    fun getTagName() : String
    {
        // Returns an empty string when no tag name was supplied.
        return  tagName?:"";
    }

    private fun loadTags(recyclerView: RecyclerView) {
        // Shown on every load and hidden only in showHashTags.
        binding.progressBar.visibility = View.VISIBLE
        val abResultMap = AppUtils2.getAbResultMap(activity)
        NetworkRequests.loadHomeItems(activity, "G", null, null, abResultMap, false) { homeItemS,
                                                                                       statusCode ->
            showHashTags(recyclerView,homeItemS,statusCode)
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
            // Bundle.getInt returns 0 for a missing key, so followStatus is non-null whenever
            // bundle is non-null. The check that action equals "follow" guarantees a non-null
            // bundle before the non-null assertion below.
            val followStatus = bundle?.getInt("status")
            val dataType = bundle?.getString("type")
            val dataId = bundle?.getString("extra_id")

            if (action == "follow" && dataType != null && dataId != null)
            {
                binding.progressBar.visibility = View.VISIBLE
                viewModel.toggleFollow(followStatus!!,dataId,dataType)
            }
        }
    }

}
