/*
 * Holds a row bound through LogoMessageBinding; clear() does nothing, so the row keeps its
 * content.
 */
package com.veldania.community.post.views.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldania.databinding.LogoMessageBinding

class BlankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val binding = LogoMessageBinding.bind(view)

    fun clear() {
    }
}
