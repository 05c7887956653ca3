/*
 * Launches MainActivity the way the launcher does, from the package's launch intent, and checks
 * app start, the splash fragment's ad ids and ad loading, leaving the splash while ads are still
 * loading, and the mod list. Most tests use the content server, serving either the shared data
 * folder or a TemporaryFolder for a package-less or empty catalogue. Ad requests are read back
 * from the "Ads" log.
 */
package com.teltavel.freshmod.gaz

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.sun.net.httpserver.HttpServer
import com.teltavel.freshmod.gaz.fragment.ListFragment
import com.teltavel.freshmod.gaz.fragment.SplashFragment
import com.teltavel.freshmod.gaz.rest.Banner
import com.teltavel.freshmod.gaz.rest.Mod
import com.teltavel.freshmod.gaz.rest.RestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.ServerSocket

/** Jobs 1-3: start, splash and mod list, the app launched from the manifest's launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Gives each test a new, empty folder, deleted after it.
     */
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Null when a test starts no server.
     */
    private var server: HttpServer? = null

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher is used, so a launcher other than MainActivity fails here with a
        // cast error.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(main, intent).setup().get()
    }

    /**
     * showFragment places fragments in android.R.id.content, so this is the one on screen.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(android.R.id.content)

    @Test
    fun startActivatesMetricsAndShowsSplash() {
        server = startServer()
        val activity = launch()
        assertTrue(activity.application is Application)
        // Startup must log exactly these two lines under the AppMetrica tag, in this order.
        assertEquals(listOf("Activated with API key YOUR_APPMETRICA_API_KEY",
            "Activity auto-tracking enabled for com.teltavel.freshmod.gaz"), ShadowLog.getLogsForTag("AppMetrica").map { it.msg })
        assertTrue(activity.shown() is SplashFragment)
        activity.showFragment(ListFragment())
        // commit only schedules the swap; running the pending transactions applies it now.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.shown() is ListFragment)
    }

    @Test
    fun splashStoresServerAdIdsLoadsAdsAndNextOpensList() {
        server = startServer()
        val activity = launch()
        val splash = activity.shown() as SplashFragment
        waitFor { splash.binding.buttonNext.visibility == View.VISIBLE }
        // The loader's drawable becomes a GifDrawable once the image has loaded.
        waitFor { splash.binding.loader.drawable is GifDrawable }
        val ids = listOf(Application.open, Application.inter, Application.nativ_Spl, Application.nativ_Spis,
            Application.nativ_Dialog, Application.nativ_Opis, Application.nativ_Download, Application.nativ_Posledn_Stranica)
        // All eight ids now hold the values that the server gave.
        assertEquals(listOf("open", "inter", "nativ-spl", "nativ-spis", "nativ-dialog", "nativ-opis", "nativ-download",
            "nativ-posledn-stranica").map { "stand-in/$it" }, ids)
        // Only three units are requested, in this order: open, nativ-spl, inter.
        assertEquals(listOf("stand-in/open", "stand-in/nativ-spl", "stand-in/inter"), requestedAdUnits())
        splash.binding.buttonNext.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.shown() is ListFragment)
    }

    @Test
    fun splashLoadsAdsWithKeptIdsWhenServerHoldsNoPackageOrFails() {
        // The empty folder holds no data for the package, so the preset value of Application.open
        // must stay and be the first unit requested.
        server = startServer(folder.root.toPath())
        Application.open = "kept/open"
        val splash = launch().shown() as SplashFragment
        waitFor { splash.binding.buttonNext.visibility == View.VISIBLE }
        assertEquals("kept/open", Application.open)
        assertEquals("kept/open", requestedAdUnits()[0])

        // With the server stopped, the request fails, and Next must still appear.
        server!!.stop(0)
        val offline = launch().shown() as SplashFragment
        waitFor { offline.binding.buttonNext.visibility == View.VISIBLE }
    }

    /** The splash is replaced while its open ad (1) or native ad (2) is still loading. */
    @Test
    fun splashLeftBeforeItsAdsAnswer() {
        // Wraps the served fields in the server's answer shape, with a true status.
        val fields = ("{\"info\":{\"status\":true},\"data\":" +
            File("stubs/server/data/com.teltavel.freshmod.gaz/fields.json").readText() + "}").toByteArray()
        // A raw socket on a free port lets the test answer the one request by hand and control the
        // timing; the first round stops after one ad request, the second after two.
        for (units in 1..2) ServerSocket(0).use { held ->
            ShadowLog.clear()
            RestApi.baseUrl = "http://127.0.0.1:${held.localPort}/"
            // accept gives up after ten seconds instead of waiting forever.
            held.soTimeout = 10000
            val activity = launch()
            held.accept().use { call ->
                val request = call.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line, then answers with a
                // Content-Length so the client knows where the body ends.
                while (request.readLine().isNotEmpty()) continue
                call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${fields.size}\r\n\r\n".toByteArray() + fields)
            }
            // Runs one task at a time, so the splash is replaced right after its units-th request
            // and before that load's answer arrives.
            waitFor({ shadowOf(Looper.getMainLooper()).runOneTask() }) { requestedAdUnits().size >= units }
            activity.showFragment(ListFragment())
            activity.supportFragmentManager.executePendingTransactions()
            settle(300)
            // After 300 ms the count must be unchanged: once the splash has gone, no further ad is
            // requested.
            assertEquals(units, requestedAdUnits().size)
        }
    }

    @Test
    fun listShowsModsWithBannerSecondAndTapOpensMod() {
        server = startServer()
        val activity = launch()
        activity.showFragment(ListFragment())
        activity.supportFragmentManager.executePendingTransactions()
        val recycler = (activity.shown() as ListFragment).binding.recyclerView
        waitFor { recycler.adapter != null }
        val adapter = recycler.adapter as ModAdapter
        assertEquals(listOf("Village Homes", "Fast Cars"), adapter.list.filterIsInstance<Mod>().map { it.name })
        // The banner sits at index 1, so the second mod is at adapter position 2.
        assertTrue(adapter.list[1] is Banner)
        waitFor { recycler.findViewHolderForAdapterPosition(2) != null }
        val holder = recycler.findViewHolderForAdapterPosition(2) as ModAdapter.ViewHolder
        assertEquals("Fast Cars", holder.binding.itemName.text)
        holder.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OpenActivity::class.java.name, started.component!!.className)
        assertEquals("Fast Cars", (started.getSerializableExtra("item") as Mod).name)
    }

    @Test
    fun emptyCatalogueShowsNoMod() {
        // An empty mods array for the package must give an adapter with no rows.
        File(folder.newFolder("com.teltavel.freshmod.gaz"), "mods.json").writeText("[]")
        server = startServer(folder.root.toPath())
        val activity = launch()
        activity.showFragment(ListFragment())
        activity.supportFragmentManager.executePendingTransactions()
        val recycler: RecyclerView = (activity.shown() as ListFragment).binding.recyclerView
        waitFor { recycler.adapter != null }
        assertEquals(0, recycler.adapter!!.itemCount)
    }
}
