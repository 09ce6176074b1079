package com.veldania.community.post.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.community.brand.models.BrandDetail
import com.veldania.community.brand.views.BrandListFragment
import com.veldania.community.post.views.holder.PlaceholderViewHolder
import com.veldania.databinding.BrandItemBinding2
import com.veldania.network.RequestManager
import kotlin.math.roundToInt

/**
 * Brand rows, followed by one footer row when hasFooter is set.
 */
class BrandAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var brandViewType = 0  //brand view
    private val footerViewType = 1  //footer

    private var hasFooter: Boolean = false

    private var brands: List<BrandDetail> = emptyList()

    /**
     * Sets whether a footer is shown at the end of the list
     */
    fun setHasFooter(hasFooter: Boolean) {
        this.hasFooter = hasFooter
    }

    /**
     * Sets the list for the results
     */
    fun setBrands(brands: List<BrandDetail>) {
        this.brands = brands
    }

    /**
     * Returns the count of the list
     *
     * @return the item count
     */
    override fun getItemCount(): Int {
        return if (!hasFooter) brands.size else (brands.size) + 1
    }

    /**
     * Returns the view type of the item
     *
     * @param position the position of the item in the list
     */
    @Override
    override fun getItemViewType(position: Int): Int {
        // Position brands.size exists only when hasFooter adds the extra row.
        if (position == brands.size) return footerViewType
        return brandViewType
    }

    /**
     * Binds the view according the provided data at the position of the item
     *
     * @param holder   the viewholder to show the data
     * @param position the position of the viewholder
     */
    @Override
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BrandViewHolder -> {   //brand item
                holder.bind(brands[position], position)
            }
            is PlaceholderViewHolder -> {
                holder.hide()
            }
        }
    }

    /**
     * Inflates the view and creates a view holder
     *
     * @param parent   the parent for the view holder
     * @param viewType the view type for the recycler
     * @return the created view holder
     */
    @Override
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            footerViewType -> {   //footer
                PlaceholderViewHolder(inflater.inflate(R.layout.plp_footer, parent, false))
            }
            else -> {
                BrandViewHolder(BrandItemBinding2.inflate(inflater).root)
            }
        }
    }

    class BrandViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = BrandItemBinding2.bind(view)

        fun bind(item: BrandDetail, position: Int) {
            // Converts the dimension to whole pixels; for example, 16dp at density 2.0 gives 32
            // px.
            val m16DP =
                binding.container.context.resources.getDimension(R.dimen.size_16_dp).roundToInt()
            // Both branches set all four sides because holders are recycled. Otherwise a reused
            // holder would keep the top padding of position 0.
            if (position == 0) {
                //first item also gets top padding
                binding.container.setPadding(m16DP, m16DP, m16DP, m16DP)
            } else {
                binding.container.setPadding(m16DP, 0, m16DP, m16DP)
            }

            //brand selection click listener
            binding.container.setOnClickListener { view -> openBrand(item, view) }
            binding.brandName.text = item.name
            //load the brand logo
            RequestManager.loadImageWithPlaceholder(
                binding.brandLogo.context,
                item.logo,
                binding.brandLogo,
                R.color.transparent,
                R.color.transparent
            )
        }

        /**
         * Opens the page of the selected brand
         *
         * @param item the BrandDetail object [BrandDetail]
         */
        private fun openBrand(item: BrandDetail, view: View) {
            val fragment: Fragment = BrandListFragment()
            val bundle = Bundle()
            // The brand page reads its id and name from these keys.
            bundle.putString("brand_id", item.id)
            bundle.putString("brand_name", item.name)
            fragment.setArguments(bundle)
            (binding.brandLogo.context as BaseActivity).addFragmentWithAnimation(
                fragment,
                "CommunityBrandFragment",
                true,
                1
            )
        }
    }
}
