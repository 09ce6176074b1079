package com.veldania.adapter.plp

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.veldania.bean.PLP.MidFilterBean
import com.veldania.listener.MidFilterViewModel

/**
 * MidFilter View holds the Mid Filter Adapter and Mid Filter View around it
 * parent recycler view will hold it as a line item
 */
class MidFilterView(private val activity: Activity, private val midFilterViewHolder: ProductListAdapter.MidFilterViewHolder, position: Int, filterBeanArrayList: ArrayList<MidFilterBean>) {
    private lateinit var adapter: MidFilterAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private val midFilterList: List<MidFilterBean>
    private var position: Int

    /**
     * Shows the filter title and the horizontal list of filters
     */
    fun displayMidFilterView(midFilterViewModel: MidFilterViewModel) {
        // The first filter's value is the row title, so an empty list throws
        // IndexOutOfBoundsException.
        midFilterViewHolder.filterName.text = midFilterList[0].filtervalue
        // Each call builds a new layout manager and adapter, replacing whatever the recycled
        // holder had before.
        linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        midFilterViewHolder.midFilterList.layoutManager = linearLayoutManager
        adapter = MidFilterAdapter(activity)
        // The view model is set before items arrive, so no bound row can be clicked without one.
        adapter.setViewModel(midFilterViewModel)
        midFilterViewHolder.midFilterList.adapter = adapter
        adapter.addItems(midFilterList)
    }

    /**
     * Constructor
     */
    init {
        midFilterList = filterBeanArrayList
        this.position = position
    }
}
