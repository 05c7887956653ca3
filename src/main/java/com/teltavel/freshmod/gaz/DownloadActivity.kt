/*
 * Shows a mod's title, loads a native ad, and reveals a button that downloads the mod's first
 * attached file once the ad either loads or fails. The download is a Retrofit call whose body is
 * written into the app's files directory, and is then published: on Android Q and later through a
 * MediaStore Downloads entry, earlier by copying into the public Downloads folder once storage
 * permissions are granted. A self-restarting CountDownTimer drives the progress image until the
 * download ends or fails. fileSelect carries the written file from the network callback to the
 * publishing step, and each success path opens FinishActivity with the same item and closes this
 * screen.
 */
package com.teltavel.freshmod.gaz

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.teltavel.freshmod.gaz.databinding.ActivityDownloadBinding
import com.teltavel.freshmod.gaz.rest.Attach
import com.teltavel.freshmod.gaz.rest.Mod
import com.teltavel.freshmod.gaz.rest.RestApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadActivity : AppCompatActivity() {

    lateinit var binding: ActivityDownloadBinding
    lateinit var item: Mod
    /**
     * Set on the main dispatcher only after a successful write; while it is null, saveLocal does
     * nothing.
     */
    var fileSelect: File? = null
    /**
     * Each loop restart replaces this reference, so cancel always reaches the timer that is
     * currently running.
     */
    var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The cast throws if the "item" extra is missing or is not a Mod.
        item = intent.getSerializableExtra("item") as Mod
        binding.itemTitle.text = item.name
        binding.buttonNext.setOnClickListener {
            // Only the first attachment is downloaded, and the tap throws if there is none.
            val attach = item.files.get(0)
            startDownload(this, attach, attach.name)
        }

        val builder: AdLoader.Builder =
            AdLoader.Builder(this, Application.nativ_Download)

        // The button stays hidden until the ad request resolves; the load handler and the failure
        // handler both reveal it, so a failed ad never blocks the download.
        val adLoader: AdLoader = builder.forNativeAd { nativeAd ->
            binding.template.setNativeAd(nativeAd)
            binding.buttonNext.isVisible = true
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                binding.buttonNext.isVisible = true
            }
        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun startTimer() {
        binding.imageProgress.setProgress(0)
        // Counts down 10 s in 500 ms ticks. onTick gets the milliseconds left, so
        // millisUntilFinished = 7500 gives 2500 elapsed and 25 % progress.
        timer = object : CountDownTimer(10000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                val maxTime = 10000
                val time = maxTime - millisUntilFinished.toInt()
                val progress = (time * 100) / maxTime
                // The animated setProgress(int, boolean) overload exists only from API 24 (N).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    binding.imageProgress.setProgress(
                        progress,
                        true
                    )
                } else {
                    binding.imageProgress.setProgress(progress)
                }
            }

            // Restart so the progress animation keeps looping until the download ends.
            override fun onFinish() {
                startTimer()
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        // Stops the looping timer so its ticks no longer touch the views after the screen is gone.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Streams the body into the files directory under name and returns true only if every chunk
     * was written and flushed.
     */
    internal fun writeResponseBodyToDisk(body: ResponseBody?, name: String): Boolean {
        try {
            // A name that resolves outside the files directory gives false before anything is
            // opened.
            val file = fileInFilesDir(name) ?: return false
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                inputStream = body!!.byteStream()
                outputStream = FileOutputStream(file)
                // Copies in 4 KB chunks; read returns -1 at end of stream, and a short last read
                // writes only the bytes it got.
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // Both streams are closed whether the copy succeeded or threw.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Canonicalising both paths collapses ".." and symlinks before the prefix test. For example,
     * "mods/a.zip" is accepted, while "../a.zip" resolves outside the directory and gives null.
     * The appended separator also rejects a sibling directory whose name merely starts with the
     * same text.
     */
    private fun fileInFilesDir(name: String): File? {
        return try {
            val base = getFilesDir().canonicalFile
            val file = File(base, name).canonicalFile
            if (file.path.startsWith(base.path + File.separator)) file else null
        } catch (e: IOException) {
            null
        }
    }

    fun startDownload(context: Context, attach: Attach, name: String) {
        binding.progressBar.visibility = View.VISIBLE
        startTimer()
        CoroutineScope(Dispatchers.IO).launch {
            val call = RestApi.create().downloadFile(attach.file)
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    response.body()?.let {
                        // The path is checked before writing, so a rejected name closes the body,
                        // stops the progress loop and leaves no file behind.
                        val localFile = fileInFilesDir(name)
                        if (localFile == null) {
                            it.close()
                            timer?.cancel()
                            return
                        }
                        // A failed write stops the progress loop too, and publishes nothing.
                        if (!writeResponseBodyToDisk(it, name)) {
                            timer?.cancel()
                            return
                        }
                        // Publishing switches to the main dispatcher because it changes views and
                        // starts activities.
                        CoroutineScope(Dispatchers.Main).launch {
                            fileSelect = localFile

                            // On Q and later the file is inserted into the shared Downloads
                            // collection, which needs no storage permission. Earlier versions go
                            // through checkPermission and saveLocal instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val content: ContentValues = ContentValues()
                                content.put(MediaStore.Downloads.DISPLAY_NAME, fileSelect?.name)
                                context.getContentResolver().insert(
                                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                    content
                                )?.let { uri ->
                                    val inputStream =
                                        context.getDatabasePath(fileSelect?.absolutePath).inputStream()
                                    val outputStream =
                                        context.getContentResolver().openOutputStream(uri)
                                    inputStream.copyTo(outputStream!!)
                                    inputStream.close()
                                    outputStream.close()
                                }

                                // Only the Q branch hides the progress and moves on here; on
                                // earlier versions, saveLocal starts FinishActivity after its
                                // copy.
                                binding.progressBar.visibility = View.GONE
                                timer?.cancel()
                                startActivity(
                                    Intent(
                                        this@DownloadActivity,
                                        FinishActivity::class.java
                                    ).putExtra("item", item)
                                )
                                finish()
                            } else checkPermission()
                        }
                    } ?: timer?.cancel() // An error status has no body: the download failed.
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    timer?.cancel()
                }
            })
        }
    }

    internal fun checkPermission() {
        // Both read and write access must already be granted. If either is missing, both are
        // requested, and the launcher callback continues the save.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            activityResult.launch(
                arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        } else saveLocal(this)
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires. The save runs only
     * if every requested permission was granted; otherwise nothing further happens.
     */
    private val activityResult = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { map ->
        if (map.entries.all { it.value }) saveLocal(this)
    }


    /**
     * Runs on the IO dispatcher because it copies the file and scans it.
     */
    private fun saveLocal(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Creates the public Downloads folder if it does not exist yet.
            path.mkdirs()
            fileSelect?.let { file ->
                val target = File(
                    path,
                    file.name
                )
                // Overwrite is true, so an existing file with the same name in Downloads is
                // replaced.
                file.copyTo(target, true)
                // Scanning adds the copied file to the media index so other apps can see it; the
                // completion callback is ignored.
                MediaScannerConnection.scanFile(
                    context, arrayOf(
                        target.absolutePath
                    ), arrayOf("*/*")
                ) { _, _ ->

                }
                startActivity(
                    Intent(
                        this@DownloadActivity,
                        FinishActivity::class.java
                    ).putExtra("item", item)
                )
                finish()
            }
        }
    }
}
