/*
 * Renders DynamicProductBean entries as product tiles in one of three layouts, Nx2, Nx3 or Nx4,
 * each with its own layout resource, view holder and bind method. The layout applies to the whole
 * adapter. The enableNx*Layout methods set flags that getItemViewType reads; Nx2 wins over Nx3,
 * and Nx4 is used when neither flag is set. Each bind sizes a square image from blockStyle, then
 * shows either the brand or a centred "view all"/"view more" label. It parses the price fields
 * into ints for setPriceTexts and the discount helpers, and hands image loading and click handling
 * to HomeActivity.
 */
package com.veldania.adapter.home

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.HomeActivity
import com.veldania.R
import com.veldania.bean.home.DynamicProductBean
import com.veldania.databinding.ProductGridItemBinding
import com.veldania.databinding.ProductItemBinding2
import com.veldania.databinding.ProductListItemBinding
import com.veldania.utils.buildProductDescription
import com.veldania.utils.calculateDiscount
import com.veldania.utils.calculateDiscountWithOverride
import com.veldania.utils.formatThousands
import com.veldania.utils.getBlockWidth
import com.veldania.utils.isNotEmpty
import com.veldania.utils.setPriceTexts
import com.veldania.utils.toIntOrZero

/**
 * blockStyle picks the column count used for the tile width. sourceId, title, catName and pageName
 * are only passed through to the HomeActivity image and click helpers. The activity must be a
 * HomeActivity, because every bind casts it.
 */
class DynamicProductAdapter(
    private val activity: Activity,
    private val list: List<DynamicProductBean>,
    private val blockStyle: Int,
    private val sourceId: Int,
    private val title: String,
    private val catName: String,
    private val pageName: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Layout flags read by getItemViewType. They start false and are only ever set to true, never
     * cleared.
     */
    private var useNx3Layout = false
    private var useNx4Layout = false
    private var useNx2Layout = false
    /**
     * View type values returned by getItemViewType and matched again in onBindViewHolder and
     * onCreateViewHolder.
     */
    private val VIEW_TYPE_NX3 = 1
    private val VIEW_TYPE_NX4 = 2
    private val VIEW_TYPE_NX2 = 3
    /**
     * The column count passed to getBlockWidth is 3 for blockStyle 31, 4 for 56 and 2 for anything
     * else; for example, blockStyle 10 calls getBlockWidth(activity, 2f).
     */
    fun bindNx2ViewHolder(holder: Nx2ViewHolder, position: Int) {
        val block_width = when (blockStyle) {
            31 -> {
                getBlockWidth(activity, 3f)
            }
            56 -> {
                 getBlockWidth(activity, 4f)
            }
            else -> {  getBlockWidth(activity, 2f)
            }
        }

         val item = list[position]
        // An empty item skips the product assignments below, including the image load and the
        // click listener, and the recycled tile is cleared instead.
        if (item.isNotEmpty()) {
            // The image is made square, with both sides set to the block width.
            holder.binding.image.layoutParams.width = block_width
            holder.binding.image.layoutParams.height = block_width


            // The match ignores case, so "View All" or "VIEW MORE" both turn the tile into a link
            // label. INVISIBLE keeps the price container's space, so this tile stays the same
            // height as the product tiles beside it.
            if ("view all".equals(item.brand, ignoreCase = true) ||"view more".equals(item.brand, ignoreCase = true)) {
                holder.binding.productNameText.text = item.brand
                holder.binding.discountText.text = ""
                holder. binding.productNameText.gravity = Gravity.CENTER_HORIZONTAL  // Center text
                // Hide price container
                holder. binding.priceContainer.visibility = View.INVISIBLE
            }

            else {
                 // Both branches set gravity back to LEFT and show the prices again. This is
                 // needed because a recycled holder may last have shown a centred view-all tile.
                 if (item.brand.isNotEmpty()) {
                    holder.binding.productNameText.gravity = Gravity.LEFT
                    holder.binding.productNameText.text = item.brand
                    holder.binding.priceContainer.visibility = View.VISIBLE  // Show price
                } else {
                    holder.binding.productNameText.gravity = Gravity.LEFT
                    holder.binding.productNameText.text = ""
                    holder.binding.priceContainer.visibility = View.VISIBLE  // Show price
                }
            }


            // Prices come from the sellerName, thumbnail, returnPolicy and promo fields. An empty
            // string gives 0 without calling toIntOrZero; for example, promo "" gives promoPrice
            // 0.
            val sellerPrice = if (item.sellerName.isNotEmpty()) item.sellerName.toIntOrZero() else 0
            val thumbnailPrice = if (item.thumbnail.isNotEmpty()) item.thumbnail.toIntOrZero() else 0
            val returnPrice = if (item.returnPolicy.isNotEmpty()) item.returnPolicy.toIntOrZero() else 0
            val promoPrice = if (item.promo.isNotEmpty()) item.promo.toIntOrZero() else 0

            // The seller value goes in as the unit price, thumbnail as the old price and
            // returnPolicy as the super price. No strike-through view is passed.
            setPriceTexts(
                activity = activity,
                unitPrice = sellerPrice,
                oldPrice = thumbnailPrice,
                superPrice = returnPrice,
                firstPriceTextView = holder.binding.firstPriceText,
                striketext = null,
                finalPriceTextView = holder.binding.finalPriceText
            )




            // A quantity of 1 selects calculateDiscountWithOverride, which also receives
            // promoPrice; any other quantity uses calculateDiscount. In both cases element 1 of
            // the result is taken as the percentage and converted with toInt.
            val discountvalue =if (item.quantity ==1) calculateDiscountWithOverride(
                sellerPrice.toFloat(),
                thumbnailPrice.toFloat(),
                returnPrice.toFloat(),
                promoPrice
            )[1].toInt() else  calculateDiscount(
                sellerPrice.toFloat(),
                thumbnailPrice.toFloat(),
                returnPrice.toFloat()
            )[1].toInt()

            // For example, quantity 1 with promoPrice 0 always shows "100% off", whatever
            // discountvalue is. Quantity 1 with promoPrice 199, or quantity 3, shows discountvalue
            // only when it is above 0. Otherwise the label is hidden with GONE.
            if (item.quantity == 1 && promoPrice <= 0){
                holder.binding.discountText.text = "100% off"
                holder.binding.discountText.visibility = View.VISIBLE
            }else{
                if (discountvalue>0) {
                    holder.binding.discountText.text = "${discountvalue.toString()}% off"
                    holder.binding.discountText.visibility = View.VISIBLE
                }else{
                    holder.binding.discountText.visibility = View.GONE
                }
            }


            // With quantity 1, superPriceText shows the promo price, formatted with
            // formatThousands after a ₹ sign, and it replaces the final price that setPriceTexts
            // filled in. A promo of 0 therefore appears next to the "100% off" label.
            if (item.quantity ==1){
                holder.binding.superPriceText.text = "₹" + formatThousands(promoPrice)
                holder.binding.superPriceText.visibility = View.VISIBLE
                holder.binding.finalPriceText.visibility = View.GONE
            }else{
                holder.binding.superPriceText.visibility = View.GONE
                holder.binding.finalPriceText.visibility = View.VISIBLE
            }

            // The description is built from price, position, brand and category. It is passed to
            // HomeActivity.loadImageWithCallback together with item.name as the first argument,
            // the page and category names, and the defaultImage view.
            val buildProductDescription = buildProductDescription(item.price.toString(), position, item.brand, item.category.toString())
            (activity as HomeActivity).loadImageWithCallback(
                item.name, holder.binding.image,buildProductDescription
                , pageName, catName, holder.binding.defaultImage, null
            )


            // The click listener comes from HomeActivity and is rebuilt on every bind, so it
            // always carries this position and this item's imageUrl, price, rating and brand. The
            // price is parsed with toIntOrZero.
            holder.binding.contentLayout.setOnClickListener((activity as HomeActivity).createObjectClickListener(
                item.imageUrl,
                item.price.toIntOrZero(),
                item.rating,
                sourceId,
                title,
                position,
                item.brand,
                catName,
                pageName,
                item.subtitle
    ))

        } else {
            holder.binding.productNameText.text = ""
            holder.binding.discountText.text = ""
            holder.binding.priceContainer.visibility = View.INVISIBLE
            holder.binding.image.setImageDrawable(null)
            holder.binding.contentLayout.setOnClickListener(null)
        }

    }

    /**
     * Same steps as bindNx2ViewHolder, except that blockStyle values other than 31 and 56 use 3
     * columns.
     */
    fun bindNx3ViewHolder(holder: Nx3ViewHolder, position: Int) {
        val block_width = when (blockStyle) {
            31 -> {
                getBlockWidth(activity, 3f)
            }
            56 -> {
                getBlockWidth(activity, 4f)
            }
            else -> {
                getBlockWidth(activity, 3f)
            }
        }

        val item = list[position]
        if (item.isNotEmpty()) {
            holder.binding.image.layoutParams.width = block_width
            holder.binding.image.layoutParams.height = block_width



            // Unlike the Nx2 bind, this branch sets gravity after the text. It clears
            // discountText, because the discount block further down still runs and sets its
            // visibility.
            if ("view all".equals(item.brand, ignoreCase = true) ||"view more".equals(item.brand, ignoreCase = true)) {
                holder.binding.productNameText.text = item.brand
                holder.binding.productNameText.gravity = Gravity.CENTER_HORIZONTAL  // Center text
                // Hide price container
                holder. binding.discountText.text =""
                holder. binding.priceContainer.visibility = View.INVISIBLE
            }

            else{
                // Both branches reset gravity to LEFT and show the price container again, undoing
                // a recycled view-all tile.
                if (item.brand.isNotEmpty()) {
                    holder.binding.productNameText.text = item.brand
                    holder.binding.productNameText.gravity = Gravity.LEFT
                    holder.binding.priceContainer.visibility = View.VISIBLE 
                } else {
                    holder.binding.productNameText.gravity = Gravity.LEFT
                    holder.binding.productNameText.text = ""
                    holder.binding.priceContainer.visibility = View.VISIBLE 
                }
            }

            // Same parsing as the Nx2 bind: an empty field gives 0.
            val sellerPrice = if (item.sellerName.isNotEmpty()) item.sellerName.toIntOrZero() else 0
            val thumbnailPrice = if (item.thumbnail.isNotEmpty()) item.thumbnail.toIntOrZero() else 0
            val returnPrice = if (item.returnPolicy.isNotEmpty()) item.returnPolicy.toIntOrZero() else 0
            val promoPrice = if (item.promo.isNotEmpty()) item.promo.toIntOrZero() else 0

            setPriceTexts(
                activity = activity,
                unitPrice = sellerPrice,
                oldPrice = thumbnailPrice,
                superPrice = returnPrice,
                firstPriceTextView = holder.binding.firstPriceText,
                striketext = null,
                finalPriceTextView = holder.binding.finalPriceText
            )


            // Branches on quantity exactly as in the Nx2 bind; only quantity 1 feeds promoPrice
            // into the override helper.
            val discountvalue =if (item.quantity ==1) calculateDiscountWithOverride(
                sellerPrice.toFloat(),
                thumbnailPrice.toFloat(),
                returnPrice.toFloat(),
                promoPrice
            )[1].toInt() else  calculateDiscount(
                sellerPrice.toFloat(),
                thumbnailPrice.toFloat(),
                returnPrice.toFloat()
            )[1].toInt()

            // For example, quantity 1 with promo 0 forces "100% off"; otherwise a discount label
            // appears only when discountvalue is above 0.
            if (item.quantity == 1 && promoPrice <= 0){
                holder.binding.discountText.visibility = View.VISIBLE
                holder.binding.discountText.text = "100% off"


            }else{
                if (discountvalue>0) {
                    holder.binding.discountText.visibility = View.VISIBLE
                    holder.binding.discountText.text = "${discountvalue.toString()}% off"

                }else{
                    holder.binding.discountText.visibility = View.GONE
                }
            }


            // With quantity 1, superPriceText takes the place of finalPriceText; any other
            // quantity shows finalPriceText as set by setPriceTexts.
            if (item.quantity ==1){
                holder.binding.superPriceText.text = "₹" + formatThousands(promoPrice)
                holder.binding.superPriceText.visibility = View.VISIBLE
                holder.binding.finalPriceText.visibility = View.GONE
            }else{
                holder.binding.superPriceText.visibility = View.GONE
                holder.binding.finalPriceText.visibility = View.VISIBLE
            }

            // Image loading and tracking arguments match the Nx2 bind.
            val buildProductDescription = buildProductDescription(item.price.toString(), position, item.brand, item.category.toString())
            (activity as HomeActivity).loadImageWithCallback(
                item.name, holder.binding.image,buildProductDescription
                , pageName, catName, holder.binding.defaultImage, null
            )



            // Same listener arguments as the Nx2 bind, rebuilt for this position.
            holder.binding.contentLayout.setOnClickListener((activity as HomeActivity).createObjectClickListener(
                item.imageUrl,
                item.price.toIntOrZero(),
                item.rating,
                sourceId,
                title,
                position,
                item.brand,
                catName,
                pageName,
                item.subtitle
            ))

        }
    }

    /**
     * Same steps as bindNx2ViewHolder. Only blockStyle 31 gives 3 columns; 56 and every other
     * value give 4.
     */
    fun bindNx4ViewHolder(holder: Nx4ViewHolder, position: Int) {
        val block_width = when (blockStyle) {
            31 -> {
                getBlockWidth(activity, 3f)
            }
            56 -> {
                getBlockWidth(activity, 4f)
            }
            else -> {
                getBlockWidth(activity, 4f)
            }
        }
        val item = list[position]
        if (item.isNotEmpty()) {
            // Set dimensions for the image
            holder.binding.image.layoutParams.width = block_width
            holder.binding.image.layoutParams.height = block_width



            // Check if it's 'view all' or 'view more'
            if ("view all".equals(item.brand, ignoreCase = true) ||"view more".equals(item.brand, ignoreCase = true)) {
                // A view-all tile is centred and its prices are hidden, as in the other binds.
                holder.binding.productNameText.text = item.brand
                holder.binding.productNameText.gravity = Gravity.CENTER_HORIZONTAL  // Center text
                // Hide price container
                holder. binding.discountText.text =""
                holder. binding.priceContainer.visibility = View.INVISIBLE
            }
            else {
                // Restores left alignment and visible prices for recycled holders.
                if (item.brand.isNotEmpty()) {
                    holder.binding.productNameText.text = item.brand
                    holder.binding.productNameText.gravity = Gravity.LEFT
                    holder.binding.priceContainer.visibility = View.VISIBLE // Show price
                } else {
                    holder.binding.productNameText.gravity = Gravity.LEFT
                    holder.binding.productNameText. text = ""
                    holder.binding.priceContainer.visibility = View.VISIBLE // Show price
                }
            }

            // Each empty price field gives 0, as in the other binds.
            val sellerPrice = if (item.sellerName.isNotEmpty()) item.sellerName.toIntOrZero() else 0
            val thumbnailPrice = if (item.thumbnail.isNotEmpty()) item.thumbnail.toIntOrZero() else 0
            val returnPrice = if (item.returnPolicy.isNotEmpty()) item.returnPolicy.toIntOrZero() else 0
            val promoPrice = if (item.promo.isNotEmpty()) item.promo.toIntOrZero() else 0

            setPriceTexts(
                activity = activity,
                unitPrice = sellerPrice,
                oldPrice = thumbnailPrice,
                superPrice = returnPrice,
                firstPriceTextView = holder.binding.firstPriceText,
                striketext = null,
                finalPriceTextView = holder.binding.finalPriceText
            )

            // Quantity 1 selects the override helper with promoPrice; other quantities use
            // calculateDiscount.
            val discountvalue =if (item.quantity ==1) calculateDiscountWithOverride(
                sellerPrice.toFloat(),
                thumbnailPrice.toFloat(),
                returnPrice.toFloat(),
                promoPrice
            )[1].toInt() else  calculateDiscount(
                sellerPrice.toFloat(),
                thumbnailPrice.toFloat(),
                returnPrice.toFloat()
            )[1].toInt()

            // Quantity 1 without a positive promo price forces "100% off"; otherwise a label
            // appears only when discountvalue is above 0.
            if (item.quantity == 1 && promoPrice <= 0){
                holder.binding.discountText.visibility = View.VISIBLE
                holder.binding.discountText.text = "100% off"


            }else{
                if (discountvalue>0) {
                    holder.binding.discountText.visibility = View.VISIBLE
                    holder.binding.discountText.text = "${discountvalue.toString()}% off"

                }else{
                    holder.binding.discountText.visibility = View.GONE
                }
            }


            // With quantity 1, the promo price replaces the final price.
            if (item.quantity ==1){
                holder.binding.superPriceText.text = "₹" + formatThousands(promoPrice)
                holder.binding.superPriceText.visibility = View.VISIBLE
                holder.binding.finalPriceText.visibility = View.GONE
            }else{
                holder.binding.superPriceText.visibility = View.GONE
                holder.binding.finalPriceText.visibility = View.VISIBLE
            }

            val buildProductDescription = buildProductDescription(item.price.toString(), position, item.brand, item.category.toString())
            (activity as HomeActivity).loadImageWithCallback(
                item.name, holder.binding.image,buildProductDescription
                , pageName, catName, holder.binding.defaultImage, null
            )



            // The listener is rebuilt per bind with this item's fields and position.
            holder.binding.contentLayout.setOnClickListener((activity as HomeActivity).createObjectClickListener(
                item.imageUrl,
                item.price.toIntOrZero(),
                item.rating,
                sourceId,
                title,
                position,
                item.brand,
                catName,
                pageName,
                item.subtitle
            ))

        }
    }



    /**
     * Nx2 wins over Nx3 in getItemViewType, so calling both enable methods gives the Nx2 layout.
     */
    fun enableNx2Layout() {
        useNx2Layout = true

    }

    /**
     * Takes effect only when the Nx2 flag is not set.
     */
    fun enableNx3Layout() {
        useNx3Layout = true

    }

    /**
     * Nx4 is also the layout used when no enable method has been called. This method sets a flag
     * that getItemViewType never reads, so it changes nothing on its own.
     */
    fun enableNx4Layout() {
        useNx4Layout = true

    }

    override fun getItemCount(): Int = list.size

    /**
     * Every position gets the same type, since only the flags are read. For example, calling only
     * enableNx3Layout gives 1 for every item.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            useNx2Layout -> VIEW_TYPE_NX2
            useNx3Layout -> VIEW_TYPE_NX3
            else -> VIEW_TYPE_NX4

        }
    }

    /**
     * The cast holds because onCreateViewHolder built the holder from the same flag-derived type.
     * That stays true only while the flags do not change after holders exist.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_NX3 -> bindNx3ViewHolder(holder as Nx3ViewHolder, position)

            VIEW_TYPE_NX4 -> bindNx4ViewHolder(holder as Nx4ViewHolder, position)
            else -> bindNx2ViewHolder(holder as Nx2ViewHolder, position)
        }
    }

    /**
     * Type 1 inflates layout_nx3_blocks and type 3 inflates layout_nx2_blocks. Any other value,
     * including 2, inflates layout_nx4_blocks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

    return when (viewType) {
            VIEW_TYPE_NX3 -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_nx3_blocks, parent, false)
            Nx3ViewHolder(view)
        }

            VIEW_TYPE_NX2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_nx2_blocks, parent, false)
                Nx2ViewHolder(view)
            }
            else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_nx4_blocks, parent, false)
            Nx4ViewHolder(view)
        }
    }
    }
    /**
     * Each holder binds a different generated binding class. The bind methods reach the same view
     * names in all three: image, productNameText, discountText, priceContainer, the price texts,
     * defaultImage and contentLayout.
     */
    class Nx3ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ProductGridItemBinding.bind(itemView)
    }

    class Nx2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ProductItemBinding2.bind(itemView)
    }

    class Nx4ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ProductListItemBinding.bind(itemView)
    }

}
