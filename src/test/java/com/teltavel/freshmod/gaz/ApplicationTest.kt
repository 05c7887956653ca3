/*
 * Checks Application.showInter with a hand-made InterstitialAd whose show only counts calls: the
 * ad in the slot is shown, and after either dismissal or a failed show the slot is null.
 */
package com.teltavel.freshmod.gaz

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {
    @Test
    fun showInterShowsSlotAdAndEmptiesSlotAfterDismissalOrFailedShow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var shown = 0
        val ad = object : InterstitialAd() {
            override fun show(activity: Activity) {
                shown++
            }
        }
        Application.mInterstitialAd = ad
        Application.showInter(activity)
        assertEquals(1, shown)
        // Showing alone logs no ad request.
        assertEquals(emptyList<String>(), requestedAdUnits())
        // showInter set this callback on the ad; it is fired here by hand.
        ad.fullScreenContentCallback.onAdDismissedFullScreenContent()
        assertNull(Application.mInterstitialAd)
        // Dismissal logs exactly one new load, for the inter unit.
        assertEquals(listOf(Application.inter), requestedAdUnits())

        Application.mInterstitialAd = ad
        Application.showInter(activity)
        ad.fullScreenContentCallback.onAdFailedToShowFullScreenContent(AdError(0, "", ""))
        assertNull(Application.mInterstitialAd)
        assertEquals(2, shown)
        // A failed show empties the slot without logging a further request.
        assertEquals(1, requestedAdUnits().size)
    }
}
