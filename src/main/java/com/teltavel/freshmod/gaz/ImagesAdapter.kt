/*
 * Feeds the horizontal screenshot strip. Attach entries become image cells of the one width passed
 * to the adapter, and Divider entries become empty cells as wide as each Divider says.
 * onBindViewHolder checks both the model and the holder type again before binding. An entry that
 * is neither type gets a divider cell and is left unbound.
 */
package com.teltavel.freshmod.gaz

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.teltavel.freshmod.gaz.databinding.ItemDividerBinding
import com.teltavel.freshmod.gaz.databinding.ItemModBinding
import com.teltavel.freshmod.gaz.rest.Attach
import com.teltavel.freshmod.gaz.rest.BaseModel
import com.teltavel.freshmod.gaz.rest.Divider
import java.util.ArrayList

/**
 * width is applied to every image cell on each bind. list is read by position on every call, so
 * changes to it only show after the adapter is notified.
 */
class ImagesAdapter(
    var width: Int,
    var list: ArrayList<BaseModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Anything that is not an Attach maps to type 0 and so to the divider layout.
        return if (list[position] is Attach) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            ViewHolder(
                ItemModBinding.bind(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_mod, parent, false)
                )
            )
        } else {
            ViewHolderDivider(
                ItemDividerBinding.bind(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_divider, parent, false)
                )
            )
        }
    }

    class ViewHolder(var binding: ItemModBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The params exist because the view was inflated against its parent with attachToRoot
         * false. Setting them back makes the view request a new layout with the new width.
         */
        fun setWidth(width: Int) {
            val layoutParams = itemView.layoutParams
            layoutParams.width = width
            itemView.layoutParams = layoutParams
        }

    }

    class ViewHolderDivider(var binding: ItemDividerBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setWidth(item: Divider) {
            val layoutParams = itemView.layoutParams
            layoutParams.width = item.width
            itemView.layoutParams = layoutParams
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if (model is Attach) {
            if (holder is ViewHolder) {
                // Glide ties the load to this image view, so a recycled cell drops its earlier
                // request and shows the current Attach image.
                Glide.with(holder.itemView.context).load(model.image).into(holder.binding.itemImage)
                holder.setWidth(width)
            }
        } else if (model is Divider) {
            if (holder is ViewHolderDivider) {
                // The width comes from the Divider itself, so the spacers can differ from the
                // image width.
                holder.setWidth(model)
            }
        }
    }

}
