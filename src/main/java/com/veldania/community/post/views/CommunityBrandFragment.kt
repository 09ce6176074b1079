/*
 * Shows a paged list of brands from PostViewModel and loads more pages as the user scrolls to the
 * bottom. onViewCreated fetches page 1, attaches the scroll listener, then observes pageStatus.
 * The listener asks for the next page and shows a loading footer, while the observer updates the
 * list, clears the isLoading gate and hides the footer. Status -2 detaches the listener for good,
 * which needs attachScrollListener to have run first so the lateinit listener is set.
 */
package com.veldania.community.post.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.CommunityBrandBinding

class CommunityBrandFragment : Fragment() {

    /**
     * Last page requested; starts at 1 for the first fetch and only goes up in the scroll
     * listener, just before each fetchBrands call.
     */
    private var page = 1
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    /**
     * Starts true so scroll events before the first status arrives cannot request page 2.
     */
    private var isLoading = true
    val adapter = BrandAdapter()

    val title: String
        get() {
            return "All Pages"
        }

    private fun attachScrollListener(binding: CommunityBrandBinding, viewModel: PostViewModel) {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(binding.recyclerView, newState)
                // Reached the bottom of the list: request the next page
                if (!isLoading && !binding.recyclerView.canScrollVertically(1) && canLoadMore(viewModel)) {
                    // Set before fetching so later scroll-state changes send no duplicate requests
                    // until the observer clears the flag.
                    isLoading = true
                    page++
                    adapter.setHasFooter(true)
                    adapter.notifyDataSetChanged()
                    viewModel.fetchBrands(page)
                }
            }
        }
        binding.recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * A null value means nothing has loaded yet, so loading is allowed; e.g. 20 of 45 loaded gives
     * true, 45 of 45 gives false.
     */
    fun canLoadMore(viewModel: PostViewModel): Boolean {
        val value = viewModel.getBrands().value
        return value == null || value.brands.size < value.total
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_community_brand, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CommunityBrandBinding.bind(view).let { binding ->

            val viewModel = ViewModelProvider(this).get(PostViewModel::class.java)
            // The first request is made before the scroll listener exists.
            viewModel.fetchBrands(page)
            attachScrollListener(binding, viewModel)


            // Tied to the view lifecycle, so updates stop once the view is destroyed.
            viewLifecycleOwner.let {
                viewModel.pageStatus.observe(it) { status ->
                    binding.progressBar.visibility = View.GONE
                    if (status == 1) {
                        binding.recyclerView.layoutManager = LinearLayoutManager(context)
                        // Reads the LiveData's current value; if it is null the adapter keeps its
                        // previous list.
                        viewModel.getBrands().value?.brands?.let {
                            adapter.setBrands(it)
                        }
                        binding.recyclerView.adapter = adapter
                        isLoading = false
                        adapter.notifyDataSetChanged()
                    } else{
                        // -2: no more pages, stop listening for scroll-to-bottom
                        if (status == -2) {
                            // From here on no page is requested, and isLoading is left unchanged.
                            binding.recyclerView.removeOnScrollListener(scrollListener)
                        } else {

                            // -1: a later page was appended. The listener stays attached and
                            // isLoading is cleared, so scrolling to the bottom asks for the next page.
                            isLoading = false
                        }
                        // Status 1 never hides the footer, so it is hidden only in this branch.
                        adapter.setHasFooter(false)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        }
    }

}
