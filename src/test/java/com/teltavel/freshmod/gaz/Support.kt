package com.teltavel.freshmod.gaz

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.teltavel.freshmod.gaz.rest.Mod
import com.teltavel.freshmod.gaz.rest.RestApi
import contentserver.ContentServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.file.Path

/** Starts the stand-in content server from stubs/ on a free port and points the app at it. */
fun startServer(data: Path = Path.of("stubs/server/data")): HttpServer =
    ContentServer.start(0, data).also { RestApi.baseUrl = "http://127.0.0.1:${it.address.port}/" }

/** Runs the main looper, a [step] at a time, until [done] holds: server answers arrive from other threads. */
fun waitFor(step: () -> Unit = { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        step()
    }
}

/** Runs the main looper for [millis] of real time, for answers that change nothing to wait for. */
fun settle(millis: Long) {
    val end = System.currentTimeMillis() + millis
    waitFor { System.currentTimeMillis() > end }
}

/** The first mod of the catalogue that the server serves to this app. */
fun servedMod(): Mod = RestApi.create().getMods("com.teltavel.freshmod.gaz").execute().body()!!.data[0]

/** The ad units that the ads stand-in was asked for. */
fun requestedAdUnits() = ShadowLog.getLogsForTag("Ads").map { it.msg.substringAfterLast(' ') }
