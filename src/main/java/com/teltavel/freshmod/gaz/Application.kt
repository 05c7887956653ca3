/*
 * Starts Yandex AppMetrica when the process starts and holds one shared interstitial ad and the ad
 * unit ids that screens read. loadInter fills the shared field asynchronously. showInter displays
 * whatever is loaded, and the field is cleared once that ad is closed or fails to show. No call
 * order is needed, since showInter starts a load itself when nothing is ready.
 */
package com.teltavel.freshmod.gaz

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class Application : android.app.Application() {

    /**
     * AppMetrica is activated with the built config first, then activity auto tracking is enabled
     * on this Application.
     */
    override fun onCreate() {
        super.onCreate()

        // Создание конфигурации Yandex AppMetrica
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .build()

        // Активация Yandex AppMetrica
        YandexMetrica.activate(applicationContext, config)

        // Включение автоматического отслеживания активностей
        YandexMetrica.enableActivityAutoTracking(this)
    }

    companion object {
        /**
         * Null means no ad is ready to show.
         */
        var mInterstitialAd: InterstitialAd? = null
        /**
         * DetailActivity passes nativ_Opis to its native ad loader, and loadInter requests inter.
         */
        var open ="ca-app-pub-3940256099942544/3419835294"
        var inter ="ca-app-pub-3940256099942544/1033173712"
        var nativ_Spl ="ca-app-pub-3940256099942544/2247696110"
        var nativ_Spis ="ca-app-pub-3940256099942544/2247696110"
        var nativ_Dialog ="ca-app-pub-3940256099942544/2247696110"
        var nativ_Opis ="ca-app-pub-3940256099942544/2247696110"
        var nativ_Download ="ca-app-pub-3940256099942544/2247696110"
        var nativ_Posledn_Stranica ="ca-app-pub-3940256099942544/2247696110"

        /**
         * The callback is attached before show so that dismissal and failure are seen. When no ad
         * is ready, nothing is shown and only a load starts, so that call just prepares an ad for
         * the next one.
         */
        fun showInter(context: AppCompatActivity) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                    }

                    // Dropping the used ad and loading a new one keeps an ad ready for the next
                    // showInter call.
                    override fun onAdDismissedFullScreenContent() {
                        mInterstitialAd = null
                        loadInter(context)
                    }

                    // No reload happens here, so the next showInter call finds null and starts the
                    // load then.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        mInterstitialAd = null
                    }

                    override fun onAdImpression() {
                    }

                    override fun onAdShowedFullScreenContent() {
                    }
                }
            }
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(context)
            }
            // Right after show the field is still non-null, because only the callbacks clear it,
            // so this branch runs only when nothing was loaded.
            if (mInterstitialAd == null) {
                loadInter(context)
            }
        }

        /**
         * Returns at once, and the field changes only when a callback arrives. Overlapping calls
         * each send a request, and the last callback decides the field.
         */
        fun loadInter(context: Context) {
            InterstitialAd.load(context, inter, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        }
    }

}
