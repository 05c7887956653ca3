/*
 * Lists Mods mixed with Banner entries. Mod rows show the name and preview image and pass taps to
 * listener. Banner rows start a native ad request in their template on each bind. View type 1
 * marks a Mod and 0 marks anything else. onBindViewHolder checks the model and holder types again,
 * so an entry of any other type gets a banner cell but is never bound.
 */
package com.teltavel.freshmod.gaz

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.databinding.ItemBanerBinding
import com.teltavel.freshmod.gaz.databinding.ItemModBinding
import com.teltavel.freshmod.gaz.rest.Banner
import com.teltavel.freshmod.gaz.rest.BaseModel
import com.teltavel.freshmod.gaz.rest.Mod
import java.util.ArrayList

/**
 * listener gets the Mod whose row was tapped. list is read by position on every call, so it must
 * not change without notifying the adapter.
 */
class ModAdapter(
    var list: ArrayList<BaseModel>, val listener: (Mod) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        return if (list[position] is Mod)
            1
        else
            0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1)
            ViewHolder(
                ItemModBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_mod, parent, false
                    )
                )
            )
        else
            ViewHolderBanner(
                ItemBanerBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_baner, parent, false
                    )
                )
            )
    }

    class ViewHolder(var binding: ItemModBinding) : RecyclerView.ViewHolder(binding.root)


    class ViewHolderBanner(var binding: ItemBanerBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each call builds a new loader with the cell's context and the nativ_Spis unit. Scrolling
         * away and back re-binds the cell, so it starts another request, and the newest ad to
         * arrive replaces the template's contents.
         */
        fun loadAd() {
            val builder = AdLoader.Builder(itemView.context, Application.nativ_Spis).forNativeAd { nativeAd: NativeAd? ->
                binding.template.setNativeAd(nativeAd)
            }
            val adLoader = builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {}
            }).withNativeAdOptions(
                NativeAdOptions.Builder().build()
            ).build()
            adLoader.loadAd(AdRequest.Builder().build())
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if (model is Mod) {
            if (holder is ViewHolder) {
                holder.binding.itemName.text = model.name
                Glide.with(holder.itemView.context).load(model.preview).into(holder.binding.itemImage)
                // The listener is set again on each bind, replacing the one from the cell's
                // previous item, so a recycled row always reports its current Mod.
                holder.itemView.setOnClickListener {
                    listener(model)
                }
            }
        } else if (model is Banner) {
            if (holder is ViewHolderBanner) {
                holder.loadAd()
            }
        }
    }
}
