/*
 * Shows brand cells up to a cap of five, followed by one extra "View All" cell when there are more
 * brands than that. The adapter keeps the list given to setBrands and passes each cell's position
 * and the cap to the holder. The holder uses the position to choose the cell's padding, text,
 * image and click target.
 */
package com.veldania.community.post.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.community.brand.models.BrandDetail
import com.veldania.community.brand.views.BrandListFragment
import com.veldania.databinding.ItemBrandBinding
import com.veldania.network.RequestManager
import kotlin.math.roundToInt

class BrandListAdapter : RecyclerView.Adapter<BrandListAdapter.BrandViewHolder>() {

    private var brands: List<BrandDetail> = listOf()

    /**
     * Cap on brand cells; the cell at a position equal to this value is the "View All" cell.
     */
    private val itemLimit = 5

    class BrandViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemBrandBinding.bind(view)

        @SuppressLint("SetTextI18n")
        fun bindBrand(brandDetail: BrandDetail, position: Int, itemLimit: Int) {
            val padding = binding.brandLayout.context.resources.getDimension(R.dimen.size_16_dp).roundToInt()
            // Only the first cell gets start padding, so the row is inset once on the left and
            // every cell keeps the same gap on its right.
            when (position) {
                0 -> binding.brandLayout.setPadding(padding, 0, padding, 0)
                else -> binding.brandLayout.setPadding(0, 0, padding, 0)
            }
            binding.brandLayout.setOnClickListener {
                // Position equals the cap only when the list is longer than itemLimit, because
                // getItemCount adds the extra cell only then.
                if (position == itemLimit) {
                    val fragment = CommunityBrandFragment()
                    (binding.brandImage.context as BaseActivity).addFragmentWithAnimation(
                        fragment,
                        "CommunityAllBrandsFragment"
                        , true, 1
                    )
                } else {
                    val fragment = BrandListFragment()
                    // BrandListFragment receives the brand's id and name under these two argument
                    // keys.
                    val args = Bundle().apply {
                        putString(
                            "brand_id",
                            brandDetail.id
                        )
                        putString(
                            "brand_name",
                            brandDetail.name
                        )
                    }
                    fragment.arguments = args
                    (binding.brandImage.context as BaseActivity).addFragmentWithAnimation(
                        fragment,
                        "CommunityBrandFragment"
                        , true, 1
                    )
                }
            }
            if (position == itemLimit) {
                binding.brandTitle.text = "View All"
                binding.brandImage.setImageResource(R.drawable.ic_community_post_brand_view_all)
            } else {
                binding.brandTitle.text = brandDetail.name
                RequestManager.loadImageWithPlaceholder(binding.brandImage.context,
                    brandDetail.logo,binding.brandImage,R.color.transparent,R.color.transparent)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandViewHolder {
        val binding = ItemBrandBinding.inflate(LayoutInflater.from(parent.context))
        return BrandViewHolder(binding.root)
    }

    /**
     * Replaces the list without notifying the adapter, so new brands appear only after a notify
     * call or a later rebind.
     */
    fun setBrands(brands: List<BrandDetail>) {
        this.brands = brands
    }

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        val actualPosition = position
        // For the "View All" cell this still passes brands[itemLimit], which exists because that
        // cell is only counted when the list is longer than the cap; bindBrand ignores it there.
        holder.bindBrand(brands[actualPosition],position,itemLimit)
    }

    /**
     * With 8 brands this gives 6 cells (five brands, then "View All" at position 5); with 5 or
     * fewer it gives exactly the brand count and no "View All" cell.
     */
    override fun getItemCount(): Int = if(brands.size > itemLimit)itemLimit + 1 else brands.size
}
