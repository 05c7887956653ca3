/*
 * Drives each mod screen on its own, passing the first mod of the content server's catalogue as
 * the "item" extra, and checks what it shows, which screen its Next starts and that it finishes
 * itself. The download tests check the saved and published file, and that progress stops on each
 * kind of failure. The finish and other-apps tests check the rating, install and app-page intents.
 * A fresh server and mod come with each test.
 */
package com.teltavel.freshmod.gaz

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.teltavel.freshmod.gaz.rest.Attach
import com.teltavel.freshmod.gaz.rest.Mod
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Jobs 4-9: a served mod through its screens, from OpenActivity to FinishActivity and OtherActivity. */
@RunWith(RobolectricTestRunner::class)
class ModScreensTest {
    private lateinit var server: HttpServer
    private lateinit var mod: Mod

    @Before
    fun start() {
        server = startServer()
        // servedMod makes a blocking call, so it has to come after the server is started.
        mod = servedMod()
    }

    @After
    fun stop() {
        server.stop(0)
    }

    /**
     * Reified A makes A::class.java usable; setup runs the activity up to resumed, with the mod as
     * a Serializable extra under "item".
     */
    private inline fun <reified A : Activity> open(item: Mod = mod): A =
        Robolectric.buildActivity(A::class.java, Intent().putExtra("item", item)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for Next to appear, taps it and returns what it started. */
    private fun next(activity: Activity): Intent? {
        val button = activity.findViewById<View>(R.id.buttonNext)
        // Next turns visible only after asynchronous work, so the looper is run until it does.
        waitFor { button.visibility == View.VISIBLE }
        button.performClick()
        // nextStartedActivity removes the intent it returns, so a second call yields the one after
        // it, or null.
        return shadowOf(activity).nextStartedActivity
    }

    private fun assertStarts(screen: Class<*>, started: Intent?) {
        assertEquals(screen.name, started!!.component!!.className)
        assertEquals(mod.name, (started.getSerializableExtra("item") as Mod).name)
    }

    @Test
    fun openShowsNameAndNextOpensDetail() {
        val activity = open<OpenActivity>()
        assertEquals("Village Homes", activity.text(R.id.itemTitle))
        assertStarts(DetailActivity::class.java, next(activity))
        // Each screen finishes itself once it has started the next one.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun detailShowsModAndNextOpensInstruction() {
        val activity = open<DetailActivity>()
        assertEquals(mod.name, activity.text(R.id.itemTitle))
        assertEquals("New houses for every village.", activity.text(R.id.itemDescription))
        // The picture arrives asynchronously, so the looper runs until the ImageView has a
        // drawable.
        waitFor { activity.findViewById<ImageView>(R.id.itemImage).drawable != null }
        assertStarts(InstructionActivity::class.java, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun instructionShowsImagesBetweenSpacersAndNextOpensDownload() {
        val activity = open<InstructionActivity>()
        assertEquals(mod.description, activity.text(R.id.itemDescription))
        waitFor { activity.binding.recyclerView.adapter != null }
        val adapter = activity.binding.recyclerView.adapter as ImagesAdapter
        // The mod's two images are set between two Dividers, in the order the mod lists them.
        assertEquals(listOf("Divider", "Attach", "Attach", "Divider"), adapter.list.map { it.javaClass.simpleName })
        assertEquals(mod.images[1].image, (adapter.list[2] as Attach).image)
        assertStarts(DownloadActivity::class.java, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadSavesFirstFilePublishesItAndOpensFinish() {
        // Robolectric's MediaStore refuses a file type it can't guess; a device's takes any.
        shadowOf(MimeTypeMap.getSingleton()).apply { clearMappings() }
            .addExtensionMimeTypeMapping("mcworld", "application/mcworld")
        val activity = open<DownloadActivity>()
        next(activity)
        // The download runs off the main thread; the start of FinishActivity is the sign that it
        // ended.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertStarts(FinishActivity::class.java, shadowOf(activity).nextStartedActivity)
        val served = File("stubs/server/data/com.teltavel.freshmod.gaz/homes/homes.mcworld").readBytes()
        // The saved copy must match the served file byte for byte, under filesDir and the Attach's
        // name.
        assertArrayEquals(served, File(activity.filesDir, "homes.mcworld").readBytes())
        // single() fails unless exactly one row was inserted.
        val published = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, published.uri)
        assertEquals("homes.mcworld", published.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME))
    }

    /** The progress loop is stopped when nothing more ticks once the server has answered. */
    private fun assertProgressStops(activity: DownloadActivity) {
        // Two real seconds let the server answer. A progress value unchanged over two further
        // seconds of looper time, with no screen started, means the loop has stopped.
        settle(2000)
        val progress = activity.binding.imageProgress.progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(progress, activity.binding.imageProgress.progress)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun downloadStopsOnRefusedNameWriteErrorErrorStatusAndFailure() {
        fun attached(file: String, name: String) =
            Mod(mod.name, mod.preview, mod.description, mod.images, arrayListOf(Attach("", file, name)))
        // A name with "../" would point outside filesDir; the check makes sure nothing was written
        // beside it.
        val refused = open<DownloadActivity>(attached(mod.files[0].file, "../escape.mcworld"))
        next(refused)
        assertProgressStops(refused)
        assertFalse(File(refused.filesDir.parentFile, "escape.mcworld").exists())

        // A folder that filesDir lacks makes the write fail; a file the server lacks answers 404.
        for (item in listOf(attached(mod.files[0].file, "worlds/homes.mcworld"), attached(mod.files[0].file + ".gone", "homes.mcworld"))) {
            val activity = open<DownloadActivity>(item)
            next(activity)
            assertProgressStops(activity)
        }

        // With the server stopped, the request fails instead of getting an answer.
        server.stop(0)
        val failed = open<DownloadActivity>()
        next(failed)
        assertProgressStops(failed)
    }

    @Test
    fun saveLocalCopiesIntoPublicDownloadsOnceGranted() {
        val activity = open<DownloadActivity>()
        // fileSelect is set directly, which skips the download; with both permissions granted,
        // checkPermission goes straight to copying.
        activity.fileSelect = File(activity.filesDir, "homes.mcworld").apply { writeText("world") }
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        activity.checkPermission()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals("world", File(downloads, "homes.mcworld").readText())
    }

    private fun rate(activity: FinishActivity, stars: Float): Intent? {
        val dialog = ShadowDialog.getLatestDialog()
        // The rating is set before rateNo is clicked, so the rating decides the outcome.
        dialog.findViewById<RatingBar>(R.id.rating_bar).rating = stars
        dialog.findViewById<View>(R.id.rateNo).performClick()
        assertFalse(dialog.isShowing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun finishRatesInstallsAndOpensOther() {
        val activity = open<FinishActivity>()
        assertEquals(mod.name, activity.text(R.id.itemTitle))
        // Five stars open this package's store page; three stars, on a fresh FinishActivity, start
        // nothing.
        assertEquals(Uri.parse("market://details?id=com.teltavel.freshmod.gaz"), rate(activity, 5f)!!.data)
        assertNull(rate(open<FinishActivity>(), 3f))

        File(activity.filesDir, "homes.mcworld").writeText("world")
        val install = activity.findViewById<View>(R.id.buttonInstall)
        install.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // With the file present, Install offers it through the app's content provider and with the
        // mcworld type.
        assertEquals("content://com.teltavel.freshmod.gaz.provider/files/homes.mcworld", started.data.toString())
        assertEquals("application/mcworld", started.type)
        // From here startActivity throws when nothing resolves the intent, so the second click
        // must show an alert dialog.
        shadowOf(activity.application).checkActivities(true)
        install.performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        activity.findViewById<View>(R.id.buttonOther).performClick()
        assertEquals(OtherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherListsServedAppsAndMoreOpensAppPage() {
        val finish = open<FinishActivity>()
        finish.findViewById<View>(R.id.buttonOther).performClick()
        // OtherActivity is built from the very intent that Finish started.
        val other = Robolectric.buildActivity(OtherActivity::class.java, shadowOf(finish).nextStartedActivity).setup().get()
        val recycler = other.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 exists only after the apps answer is bound; the server lists two apps.
        waitFor { recycler.findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, recycler.adapter!!.itemCount)
        (recycler.findViewHolderForAdapterPosition(1) as PerelivAdapter.ViewHolder).binding.buttonMore.performClick()
        val page = shadowOf(other).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // More on the second row opens that app's link.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.maps", page.dataString)
    }
}
