/*
 * Shows a list of filter names; a tap on a row passes its MidFilterBean to setMidfilterData on a
 * MidFilterViewModel. Items arrive through addItems, which appends them to the held list and
 * redraws every row. setViewModel must run before any row is tapped, because reading the lateinit
 * view model unset throws UninitializedPropertyAccessException.
 */
package com.veldania.adapter.plp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.bean.PLP.MidFilterBean
import com.veldania.databinding.ItemMidfilterBinding
import com.veldania.listener.MidFilterViewModel

class MidFilterAdapter(
    val context: Context
) : RecyclerView.Adapter<MidFilterAdapter.MidFilterViewHolder>() {
    private lateinit var viewmodel:MidFilterViewModel
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    private val items = mutableListOf<MidFilterBean>()

    /**
     * Appends rather than replaces, so calling it twice with the same list shows each filter
     * twice.
     */
    fun addItems(list: List<MidFilterBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: MidFilterViewHolder, position: Int) {
      holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MidFilterViewHolder {
        return MidFilterViewHolder(inflater.inflate(R.layout.item_midfilter, parent, false))
    }
    override fun getItemCount(): Int {
       return items.size
    }
    /**
     * Declared inner so the click handler can reach the adapter's viewmodel field.
     */
    inner class MidFilterViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val binding: ItemMidfilterBinding = ItemMidfilterBinding.bind(view)
        fun bind(item: MidFilterBean) {
            binding.filterText.text = item.name
            binding.filterContainer.setOnClickListener { view ->onFilterClick(item,view) }

        }
        private fun onFilterClick(item: MidFilterBean, view: View) {
            viewmodel.setMidfilterData(item)
        }
    }
    fun setViewModel(midFilterViewModel: MidFilterViewModel) {
        viewmodel=midFilterViewModel
    }
}
