/*
 * Starts the three local servers and points the app at them through system properties. It then
 * stores a playlist directly through the application and resolves and builds the manifest's
 * launcher activity. After advancing the main looper's clock, it measures, lays out and draws the
 * whole window into a 1280 × 720 bitmap and saves it as a PNG.
 */
package com.elrizo.tv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.data.model.Playlist
import app.data.model.PlaylistType
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.IptvServer
import stubs.LicenceServer
import stubs.UpdateServer
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the app as Android would (the manifest's application, then
 * the launcher activity) with the stand-ins of stubs/ started first, runs its main looper for a
 * while and writes target/screenshot.png.
 * Run only by `mvn test -Pstart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
class StartApp {
    @Test
    fun start() {
        // Each server is started with 0, and every address used below is read back from the server
        // object through url(), never written out.
        val iptv = IptvServer.start(0)
        val licence = LicenceServer.start(0)
        val update = UpdateServer.start(0)
        // The properties are set before the launcher activity is built, so the screen's code sees
        // these addresses from its first call.
        System.setProperty("elrizo.licence.url", licence.url())
        System.setProperty("elrizo.update.url", update.url("/latest.json"))
        println("IPTV provider stand-in at ${iptv.url("/playlist.m3u")}")
        val app = RuntimeEnvironment.getApplication() as ElriZoApp
        // The stand-in's playlist is stored first, as a user would have added it.
        runBlocking {
            app.importPlaylist(Playlist(0, "Stand-in", PlaylistType.M3U, iptv.url("/playlist.m3u"), null, null, null, 0), app.cacheDir)
        }
        // The launcher is found as a home screen would find it, by MAIN and LAUNCHER within the
        // app's own package; first() throws if the manifest declares none.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        // Naming the class makes the intent explicit, so the activity receives the same intent it
        // was resolved from.
        launcher.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()
        // The clock moves forward by start.seconds, 10 by default, running whatever falls due in
        // that time; a value that is not a number throws NumberFormatException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(System.getProperty("start.seconds", "10").toLong()))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
        // The size matches the bitmap; at mdpi a dp is one pixel, so the 1280dp × 720dp qualifiers
        // fill it exactly.
        root.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, 1280, 720)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshot.png")
        // PNG is lossless, so the quality of 100 has no effect on the output.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot written to ${out.absolutePath}")
        iptv.stop()
        licence.stop()
        update.stop()
    }
}
