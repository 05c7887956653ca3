/*
 * Shows a Mod's name, description and screenshots, then passes the same Mod on to
 * DownloadActivity. The Next button only becomes visible once the native ad request has ended,
 * whether it loaded or failed. The screenshot list is built in a posted block, after the recycler
 * has been measured, so the image width can be taken from it.
 */
package com.teltavel.freshmod.gaz

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.databinding.ActivityInstructionBinding
import com.teltavel.freshmod.gaz.rest.BaseModel
import com.teltavel.freshmod.gaz.rest.Divider
import com.teltavel.freshmod.gaz.rest.Mod
import android.content.Intent
import java.util.ArrayList

class InstructionActivity : AppCompatActivity() {
    lateinit var binding: ActivityInstructionBinding

    /**
     * Scales by the system display density and truncates the result. At density 1.33, 16 dp is
     * 21.28, which becomes 21 px. At density 3, 100 dp is 300 px.
     */
    fun getPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Requires a Mod under "item", or the cast throws.
        val mod = intent.getSerializableExtra("item") as Mod
        binding.buttonNext.setOnClickListener {
            val intent = Intent(this, DownloadActivity::class.java)
            intent.putExtra("item", mod)
            startActivity(intent)
            // Finishing here means that going back from DownloadActivity skips this screen.
            finish()
        }
        binding.itemDescription.text = mod.description
        binding.itemTitle.text = mod.name
        binding.recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        binding.recyclerView.post {
            // Images are framed by spacer dividers on both sides
            val list = ArrayList<BaseModel>()
            list.add(Divider(getPx(16)))
            list.addAll(mod.images)
            list.add(Divider(getPx(16)))
            // Each image is the recycler width less 100 dp, leaving part of the next image in
            // view. For example, 1080 px at density 3 gives 1080 - 300 = 780 px.
            binding.recyclerView.adapter =
                ImagesAdapter(
                    binding.recyclerView.width - getPx(100), list
                )
        }
        val builder =
            AdLoader.Builder(this, Application.nativ_Download).forNativeAd { nativeAd: NativeAd? ->
                binding.template.setNativeAd(nativeAd)
                // Either callback reveals Next, so the button appears only after the ad request
                // has finished one way or the other.
                binding.buttonNext.visibility = View.VISIBLE
            }
        val adLoader = builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    binding.buttonNext.visibility = View.VISIBLE
                }
            }).withNativeAdOptions(
                NativeAdOptions.Builder().build()
            ).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
