/*
 * Binds wishlist entries to rows showing the product image or a placeholder. onBindViewHolder
 * chooses image or placeholder for each entry and sets a click listener that hands the entry to
 * openProductDetail. That method builds a ProductDetailFragment with the product id in its
 * arguments and adds it through the hosting activity.
 */
package com.veldania.adapter.myaccount

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.bean.cart.WishlistBean
import com.veldania.fragments.pdp.ProductDetailFragment
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils2

/**
 * Shows one row per wishlist entry; tapping a row opens the product detail screen. The context
 * must be a BaseActivity, because openProductDetail casts it to one.
 */
class WishlistAdapter(
    private val wishList: List<WishlistBean>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_myaccount_wishlist, parent,
                false)
        return WishlistViewHolder(v)
    }

    override fun getItemCount(): Int {
        return wishList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wishlistBean = wishList[position]
        val viewHolder = holder as WishlistViewHolder
        // The && short-circuits, so image.url is read only after image itself passes the check;
        // both views are set in each branch because holders are reused across entries.
        if (AppUtils2.isNotEmpty(wishlistBean.image) && AppUtils2.isNotEmpty(wishlistBean.image.url)) {
            viewHolder.getImageView().visibility = View.VISIBLE
            viewHolder.getDefaultImage().visibility = View.GONE
            RequestManager.loadImage(context, wishlistBean.image.url, viewHolder.getImageView())
        } else {
            viewHolder.getImageView().visibility = View.GONE
            viewHolder.getDefaultImage().visibility = View.VISIBLE
        }
        // Set on every bind so the listener refers to the entry now shown in this row.
        viewHolder.getParentLayout().setOnClickListener{openProductDetail(wishlistBean,this,it)}
    }

    /**
     * Finds the row's views once, when the row is created.
     */
    private class WishlistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        fun getImageView() = imageView
        private val defaultImage = itemView.findViewById<ImageView>(R.id.defaultImage)
        fun getDefaultImage() = defaultImage
        private val status = itemView.findViewById<TextView>(R.id.status)
        private val llParent = itemView.findViewById<LinearLayout>(R.id.llParent)
        fun getParentLayout() = llParent
    }

    private fun openProductDetail(wishlistBean: WishlistBean, adapter: WishlistAdapter, view: View) {
        val productDetailFragment= ProductDetailFragment()
        val bundle=Bundle()
        // The id travels in the fragment's arguments under "product_id", which are kept when the
        // fragment is recreated.
        bundle.putString("product_id",wishlistBean.productId)
        // Once the arguments are attached, the fragment goes to addFragmentUnique under the tag
        // "product_detail"; the cast throws ClassCastException when the context is not a
        // BaseActivity.
        productDetailFragment.arguments =bundle
        (adapter.context as BaseActivity).addFragmentUnique(productDetailFragment,"product_detail")
    }
}
