/*
 * Shows the name of the Mod passed in under the "item" extra and loads a native ad into the
 * template using the unit id in Application.nativ_Dialog. The next button appears once the ad
 * either arrives or fails to load. It then hands the same Mod on to DetailActivity.
 */
package com.teltavel.freshmod.gaz

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.databinding.ActivityOpenBinding
import com.teltavel.freshmod.gaz.rest.Mod

class OpenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityOpenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The cast throws if the extra is missing or not a Mod. ListFragment puts the selected
        // item under this same key.
        val mod = intent.getSerializableExtra("item") as Mod
        binding.itemTitle.text = mod.name
        binding.buttonNext.setOnClickListener {
            val intent = Intent(this, DetailActivity::class.java)
            intent.putExtra("item", mod)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so pressing back in
            // DetailActivity skips it.
            finish()
        }
        AdLoader.Builder(this, Application.nativ_Dialog)
            .forNativeAd {
                binding.template.setNativeAd(it)
                binding.buttonNext.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    binding.buttonNext.visibility = View.VISIBLE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build().loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
