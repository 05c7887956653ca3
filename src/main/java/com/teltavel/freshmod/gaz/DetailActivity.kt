/*
 * Shows one Mod from the launching intent, with its preview image, title and description, plus a
 * native ad. The Next button forwards the same Mod to InstructionActivity, asks the shared
 * interstitial to show, and closes this screen. The button is set visible once the native ad
 * request resolves, whether it loads or fails.
 */
package com.teltavel.freshmod.gaz

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.databinding.ActivityDetailBinding
import com.teltavel.freshmod.gaz.rest.Mod

class DetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws if the extra is missing or is not a Mod, so callers must put a Mod under
        // the key item.
        val item = intent.getSerializableExtra("item") as Mod

        Glide.with(this@DetailActivity).load(item.preview).into(binding.itemImage)
        binding.itemDescription.text = item.description
        binding.itemTitle.text = item.name

        binding.buttonNext.setOnClickListener {
            // The next screen starts before the interstitial is requested, and finish runs last,
            // so going back from InstructionActivity does not return here.
            startActivity(Intent(this, InstructionActivity::class.java).also { intent ->
                intent.putExtra("item", item)
            })
            Application.showInter(this@DetailActivity)
            finish()
        }

        // Both outcomes of the request set the Next button visible, so a failed ad still leaves
        // the button usable.
        with (
            AdLoader.Builder(this@DetailActivity, Application.nativ_Opis)
                .forNativeAd { nativeAd ->
                    binding.template.setNativeAd(nativeAd)
                    binding.buttonNext.visibility = View.VISIBLE
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        binding.buttonNext.visibility = View.VISIBLE
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build(),
                )
                .build()
        ) { loadAd(AdRequest.Builder().build()) }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
