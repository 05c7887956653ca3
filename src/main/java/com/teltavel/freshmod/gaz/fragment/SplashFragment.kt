/*
 * Runs the splash sequence. It plays a GIF loader, fetches ad unit ids for this package, then
 * loads an app open ad and after it a native ad. Control goes from getFields to loadOpen, then
 * loadNative, then Application.loadInter. Each step continues whether the previous one succeeded
 * or failed, so the next button appears either way while the fragment stays attached. The ids are
 * stored in static fields on Application that other screens read later; for example, OpenActivity
 * reads nativ_Dialog. Those screens get the server values only if this request has finished first.
 * Tapping next shows the interstitial and swaps in ListFragment.
 */
package com.teltavel.freshmod.gaz.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.Application
import com.teltavel.freshmod.gaz.MainActivity
import com.teltavel.freshmod.gaz.R
import com.teltavel.freshmod.gaz.databinding.FragmentSplashBinding
import com.teltavel.freshmod.gaz.rest.GetFields
import com.teltavel.freshmod.gaz.rest.RestApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashFragment : Fragment(R.layout.fragment_splash) {
    lateinit var binding : FragmentSplashBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
        // The GIF keeps playing until a native ad arrives and loadNative hides it.
        Glide.with(this).asGif().load(R.raw.loader).into(binding.loader)
        CoroutineScope(Dispatchers.IO).launch {
            RestApi.create().getFields(requireActivity().packageName).enqueue(object : Callback<GetFields>{
                override fun onResponse(call: Call<GetFields>, response: Response<GetFields>) {
                    // This early return also skips loadOpen, so a detached fragment starts no ad
                    // loads.
                    if (!isAdded) return
                    response.body()?.let {
                        if (it.info.status){
                            // Ad unit ids are delivered by the server keyed by field name
                            for (field in it.data){
                                // Names not listed are ignored. If a name appears twice, the later
                                // key overwrites the earlier one.
                                if (field.name == "Open"){
                                    Application.open = field.key
                                } else if (field.name == "Inter"){
                                    Application.inter = field.key
                                } else if (field.name == "Nativ_Dialog"){
                                    Application.nativ_Dialog = field.key
                                } else if (field.name == "Nativ_Download"){
                                    Application.nativ_Download = field.key
                                } else if (field.name == "Nativ_Opis"){
                                    Application.nativ_Opis = field.key
                                } else if (field.name == "Nativ_Spl"){
                                    Application.nativ_Spl = field.key
                                } else if (field.name == "Nativ_Spis"){
                                    Application.nativ_Spis = field.key
                                } else if (field.name == "Nativ_Posledn_Stranica"){
                                    Application.nativ_Posledn_Stranica = field.key
                                }
                            }
                        }
                    }
                    // This must run after the loop, since loadOpen reads Application.open and
                    // loadNative reads Application.nativ_Spl. Without ids from the server both keep
                    // their previous values.
                    loadOpen()
                }

                // On failure the ads load with the ids as they were.
                override fun onFailure(call: Call<GetFields>, t: Throwable) {
                    if (isAdded) loadOpen()
                }

            })
        }
        binding.buttonNext.setOnClickListener {
            // The cast throws if the hosting activity is not MainActivity.
            val activity = (requireActivity() as MainActivity)
            // The interstitial shown here is the one requested through Application.loadInter at
            // the end of loadNative.
            Application.showInter(activity)
            activity.showFragment(ListFragment())
        }
    }
    fun loadOpen(){
        // requireContext throws when detached, which is why both callers check isAdded before
        // calling loadOpen.
        AppOpenAd.load(requireContext(),Application.open,AdRequest.Builder().build(),AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,object : AppOpenAd.AppOpenAdLoadCallback(){
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                // The fragment may be gone by the time the ad answers.
                if (!isAdded) return
                loadNative()
            }

            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                if (!isAdded) return
                // The native request starts before the open ad is shown, so both run at once. The
                // native load is not held back until the open ad is dismissed.
                loadNative()
                appOpenAd.show(requireActivity())
            }
        })
    }
    fun loadNative(){
        AdLoader.Builder(requireContext(),Application.nativ_Spl)
            .forNativeAd {
                // This leaves only the lambda. The delivered ad is dropped unused when the
                // fragment is gone.
                if (!isAdded) return@forNativeAd
                binding.loader.visibility = View.GONE
                binding.template.setNativeAd(it)
                binding.buttonNext.visibility = View.VISIBLE
                // loadInter runs in both the success and failure branches, so an interstitial is
                // requested once the native outcome is known, whatever it was.
                Application.loadInter(requireContext())
            }
            .withAdListener(object : AdListener(){
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    if (!isAdded) return
                    // On failure the loader GIF stays visible. Only the button is revealed, and
                    // the template stays empty.
                    binding.buttonNext.visibility = View.VISIBLE
                    Application.loadInter(requireContext())
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
