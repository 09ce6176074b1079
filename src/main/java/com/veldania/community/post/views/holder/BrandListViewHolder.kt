/*
 * Shows brands in a horizontal list from whatever the view model's brands value holds when called.
 * Otherwise it hides the list and asks the view model to fetch them.
 */
package com.veldania.community.post.views.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.community.post.views.BrandListAdapter
import com.veldania.databinding.ItemBrandListBinding
import com.veldania.utils.AppUtils2

class BrandListViewHolder(view: View, private var viewModel: PostViewModel) : RecyclerView.ViewHolder(view) {
    private val binding = ItemBrandListBinding.bind(view)

    /**
     * Builds a new layout manager and adapter on every call. Brands fetched later appear only when
     * showBrands runs again, because nothing here observes the value.
     */
    fun showBrands() {
        binding.brandList.layoutManager = LinearLayoutManager(binding.brandList.context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = BrandListAdapter()
        binding.brandList.adapter = adapter
        if (AppUtils2.isNotEmpty(viewModel.getBrands().value?.brands)) {
            viewModel.getBrands().value?.brands?.let {
                adapter.setBrands(it)
                binding.brandList.visibility = View.VISIBLE
            }
        } else {
            binding.brandList.visibility = View.GONE
            viewModel.fetchBrands(1)
        }
    }
}
