/*
 * Fetches the mod catalogue for this app's package name. When the server reports success, it shows
 * the mods in a vertical list with a Banner inserted. Tapping an entry opens OpenActivity with
 * that item under "item". The request is enqueued from an IO coroutine, but Retrofit on Android
 * delivers the callback on the main thread, so the view updates below run there.
 */
package com.teltavel.freshmod.gaz.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavel.freshmod.gaz.ModAdapter
import com.teltavel.freshmod.gaz.OpenActivity
import com.teltavel.freshmod.gaz.R
import com.teltavel.freshmod.gaz.databinding.FragmentListBinding
import com.teltavel.freshmod.gaz.rest.Banner
import com.teltavel.freshmod.gaz.rest.BaseModel
import com.teltavel.freshmod.gaz.rest.GetMods
import com.teltavel.freshmod.gaz.rest.RestApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListFragment : Fragment(R.layout.fragment_list) {
    lateinit var binding : FragmentListBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentListBinding.bind(view)
        CoroutineScope(Dispatchers.IO).launch {
            RestApi.create().getMods(requireActivity().packageName).enqueue(object : Callback<GetMods>{
                override fun onResponse(call: Call<GetMods>, response: Response<GetMods>) {
                    // The answer can come after the fragment is detached. requireContext would
                    // throw then, so the handler returns early.
                    if (!isAdded) return
                    response.body()?.let {
                        // A null body, such as from an error status or a parse failure, and a
                        // false status both leave the list without an adapter and show no message.
                        if (it.info.status){
                            val list = arrayListOf<BaseModel>()
                            list.addAll(it.data)
                            // The banner goes second, e.g. mods [A, B] become [A, Banner, B]. An
                            // empty catalogue gets no banner.
                            if (list.isNotEmpty()) list.add(1,Banner())
                            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                            // OpenActivity casts the extra back to Mod, so the item ModAdapter
                            // reports here must be a Mod.
                            binding.recyclerView.adapter = ModAdapter(list){
                                startActivity(Intent(requireContext(),OpenActivity::class.java).apply {
                                    putExtra("item",it)
                                })
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<GetMods>, t: Throwable) {

                }

            })
        }
    }
}
