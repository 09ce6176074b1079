/*
 * Fills a recycler list of recent orders: each row shows the first product's image or a
 * placeholder, plus a status heading colored by its wording, and opens the order detail screen on
 * tap. onCreateViewHolder inflates a row and wraps it in RecentOrdersViewHolder, whose getters
 * hand the found views to onBindViewHolder. The click listener set there passes the bound order to
 * openOrderDetails, which starts OrderDetailsActivity with the order id.
 */
package com.veldania.adapter.myaccount

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.order.OrderDetailsActivity
import com.veldania.bean.order.OrderItemBean
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils2

class RecentOrdersAdapter(
    private val list: List<OrderItemBean>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_recent_orders, parent, false)
        return RecentOrdersViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val orderItemBean = list[position]
        val viewHolder = holder as RecentOrdersViewHolder
        // Both branches set both views, since a recycled holder may still show the other state
        // from an earlier row.
        if (orderItemBean.products.isNotEmpty()) {
            viewHolder.getImageView().visibility= View.VISIBLE
            viewHolder.getDefaultImage().visibility = View.GONE
            // This reads products[0], which exists because the check above found at least one product.
            RequestManager.loadImage(context, orderItemBean.products[0].imagePath, viewHolder.getImageView())
        } else {
            viewHolder.getImageView().visibility= View.GONE
            viewHolder.getDefaultImage().visibility = View.VISIBLE
        }
        if (AppUtils2.isNotEmpty(orderItemBean.deliveryHeading)) {
            viewHolder.getStatus().visibility = View.VISIBLE
            // The heading is rendered as HTML, but the color checks below test the raw string, so
            // markup text also counts toward a match.
            viewHolder.getStatus().setText(Html.fromHtml(orderItemBean.deliveryHeading))
            // Matching ignores case and "cancel" is tested first, so a heading containing both
            // "cancel" and "delivered" gets the cancel color.
            if (orderItemBean.deliveryHeading.lowercase().contains("cancel")) {
                viewHolder.getStatus().setTextColor(Color.parseColor("#ff4e33"))
            } else if (orderItemBean.deliveryHeading.lowercase().contains("delivered")) {
                viewHolder.getStatus().setTextColor(Color.parseColor("#00b36b"))
            } else {
                viewHolder.getStatus().setTextColor(Color.parseColor("#212121"))
            }
        } else {
            // Hiding the view keeps a recycled row from showing an older order's status.
            viewHolder.getStatus().visibility = View.GONE
        }
        // The listener captures this row's order and is replaced on each bind, so a tap opens the
        // order now shown.
        viewHolder.getParentLayout().setOnClickListener{openOrderDetails(this,orderItemBean,it)}
    }

    /**
     * Looks up each view once, when the row is created, so binding makes no findViewById calls.
     */
    private class RecentOrdersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        fun getImageView() = imageView
        private val defaultImage = itemView.findViewById<ImageView>(R.id.defaultImage)
        fun getDefaultImage() = defaultImage
        private val status = itemView.findViewById<TextView>(R.id.status)
        fun getStatus() = status
        private val llParent = itemView.findViewById<LinearLayout>(R.id.llParent)
        fun getParentLayout() = llParent
    }

    private fun openOrderDetails(recentOrdersAdapter: RecentOrdersAdapter,orderItemBean: OrderItemBean, view: View) {
        // Only the order id is passed, under the key "orderId"; the detail screen gets nothing
        // else from this row.
        val intent = Intent(recentOrdersAdapter.context, OrderDetailsActivity::class.java)
        intent.putExtra("orderId", orderItemBean.orderId)
        recentOrdersAdapter.context.startActivity(intent)
    }
}
