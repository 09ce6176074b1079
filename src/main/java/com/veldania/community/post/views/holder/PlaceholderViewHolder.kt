/*
 * Wraps a row bound through LoadMoreBinding; hide() removes its divider from the layout, and
 * nothing here shows it again.
 */
package com.veldania.community.post.views.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldania.databinding.LoadMoreBinding

class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var binding = LoadMoreBinding.bind(view)

    fun hide() {
        binding.divider.visibility = View.GONE
    }

}
