/*
 * Binds a list of App items to item_pereliv rows. Each row shows the app's image through Glide and
 * passes that App to the listener when its more button is tapped. The adapter reads the given list
 * by index and does not observe it, so whoever owns the list must call a notify method after
 * changing it.
 */
package com.teltavel.freshmod.gaz

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.teltavel.freshmod.gaz.databinding.ItemPerelivBinding
import com.teltavel.freshmod.gaz.rest.App

class PerelivAdapter(val list:ArrayList<App>,var listener:(App)->Unit) : RecyclerView.Adapter<PerelivAdapter.ViewHolder>(){
    class ViewHolder(var binding:ItemPerelivBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Inflating with attachToRoot false lets RecyclerView attach the row itself.
         */
        return ViewHolder(ItemPerelivBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_pereliv,parent,false)))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = list[position]
        Glide.with(holder.itemView.context).load(app.image).into(holder.binding.itemImage)
        // The listener is set again on every bind, so a recycled row reports the App now at its
        // position, not the App it first showed.
        holder.binding.buttonMore.setOnClickListener {  listener(app)}
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
