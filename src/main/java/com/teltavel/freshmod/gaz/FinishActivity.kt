/*
 * Shows the chosen Mod's preview and name on a closing screen, lets the user hand its first file
 * to an external app, loads one native ad into the template and opens a rating dialog straight
 * away. The Mod arrives as a serializable extra under "item". Installing goes through installMod,
 * which turns the file into a FileProvider content URI and starts an ACTION_VIEW intent for it.
 * Leaving through the Other button finishes this activity, which then reaches onDestroy and its
 * Application.showInter call.
 */
package com.teltavel.freshmod.gaz

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.databinding.ActivityFinishBinding
import com.teltavel.freshmod.gaz.rest.Mod
import java.io.File

class FinishActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityFinishBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The caller must put a Mod under "item"; casting a missing extra or another type to Mod
        // throws here, before anything is shown.
        val mod = intent.getSerializableExtra("item") as Mod

        Glide.with(this).load(mod.preview).into(binding.itemImage)
        binding.itemTitle.text = mod.name

        binding.buttonOther.setOnClickListener {
            startActivity(Intent(this, OtherActivity::class.java))
            // Finishing removes this screen from the back stack, so backing out of OtherActivity
            // does not return here. It also leads to onDestroy.
            finish()

        }
        binding.buttonInstall.setOnClickListener {
            // Only the first attachment is installed. files must be non-empty, and a file of that
            // name must already exist in filesDir.
            installMod(File(filesDir, mod.files[0].name))
        }

        // When an ad arrives it is placed in the template. A failed load only reaches the empty
        // listener, so the template stays as laid out.
        val builder = AdLoader.Builder(this, Application.nativ_Posledn_Stranica).forNativeAd { nativeAd: NativeAd? ->
            binding.template.setNativeAd(nativeAd)
        }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {}
        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        adLoader.loadAd(AdRequest.Builder().build())

        // The dialog opens on every onCreate, so a recreated activity shows it again.
        showRateDialog()
    }

    override fun onDestroy() {
        // This runs before super.onDestroy(), so the activity is still the context passed in. A
        // recreation, such as on rotation, does not leave the screen and shows nothing.
        if (!isChangingConfigurations) Application.showInter(this)
        super.onDestroy()
    }

    fun installMod(file: File) {
        // The "$packageName.provider" authority must be declared with a path that covers the file,
        // or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/mcworld")
        // setFlags replaces every flag, so it has to come before addFlags. In the other order the
        // read grant would be wiped and the receiving app could not open the URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
            AlertDialog.Builder(this).setTitle("Error").setMessage("Minecraft PE is not installed on your device, or its version is outdated. Please install the game and try again.").setPositiveButton("ok", null).show()
        }
    }

    /**
     * Only the rateNo text gets a handler, and it always dismisses the dialog. A rating of 4.0 or
     * more first opens the store page, while 3.5 just closes it. The market: URI is tried first,
     * and the https page is the fallback when nothing handles that scheme.
     */
    private fun showRateDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null, false)
        val bar = view.findViewById<RatingBar>(R.id.rating_bar)
        val rateNo = view.findViewById<TextView>(R.id.rateNo)
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(view).show()
        rateNo.setOnClickListener {
            if (bar.rating >= 4) {
                val appPackageName = packageName
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: android.content.ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
            dialog.dismiss()
        }
    }

}
