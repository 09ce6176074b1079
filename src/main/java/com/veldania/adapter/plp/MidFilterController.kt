/*
 * Sets up a horizontal filter strip inside a product list row. initialize shows the first bean's
 * filtervalue as the heading, attaches a MidFilterAdapter wired to the given view model, then
 * loads all beans into it.
 */
package com.veldania.adapter.plp

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldania.bean.PLP.MidFilterBean
import com.veldania.listener.MidFilterViewModel
import java.util.ArrayList

class MidFilterController(private val  activity: Activity,private val  midFilterViewHolder: ProductListAdapter.MidFilterViewHolder,private val filterBeanArrayList: ArrayList<MidFilterBean>){
    private lateinit var adapter: MidFilterAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    fun initialize(midFilterViewModel: MidFilterViewModel) {
        // Reads index 0, so an empty list throws IndexOutOfBoundsException here.
        midFilterViewHolder.filterName.text=filterBeanArrayList[0].filtervalue
        linearLayoutManager=LinearLayoutManager(activity)
        linearLayoutManager.orientation=LinearLayoutManager.HORIZONTAL
        midFilterViewHolder.midFilterList.layoutManager=linearLayoutManager
        adapter= MidFilterAdapter(activity)
        // The view model is set before items are added, so no row can be tapped while it is unset.
        adapter.setViewModel(midFilterViewModel)
        midFilterViewHolder.midFilterList.adapter=adapter
        adapter.addItems(filterBeanArrayList)
    }
}
