/*
 * Robolectric tests drive the settings and premium screens against three local servers: an update
 * host, a licence API that refuses every request, and an IPTV provider. Each test begins with
 * startApp, which points system properties at the servers, initializes the app and runs the
 * startup trial check. stop then shuts the servers, clears those properties, restores the JVM's
 * uncaught-exception handler and closes and drops the shared database instance, so nothing carries
 * into the next test. The servers answer on their own threads, so the tests poll with idle,
 * draining the main looper until a condition holds, and then read the screens' bound views and the
 * licence server's request log.
 */
package com.elrizo.tv.ui.settings

import android.os.Looper
import android.view.View
import androidx.core.widget.doAfterTextChanged
import app.network.CrashHandler
import app.data.model.Playlist
import app.data.model.PlaylistType
import app.license.StartupLicenseCheck
import app.update.UpdateAvailable
import app.update.UpdateUpToDate
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.data.db.MuskDatabase
import com.elrizo.tv.update.UpdateReceiver
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.IptvServer
import stubs.LicenceServer
import stubs.UpdateServer

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as ElriZoApp
    /**
     * Port 0 lets the system pick a free port, and JUnit builds a new instance for each test, so
     * each test gets its own update server, which stop shuts down.
     */
    private val updates = UpdateServer.start(0)
    private var licence: LicenceServer? = null
    /**
     * Read when the test instance is built, before any test code runs, so stop can put it back if
     * a test or the app replaces it.
     */
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun stop() {
        updates.stop()
        licence?.stop()
        System.clearProperty("elrizo.update.url")
        System.clearProperty("elrizo.licence.url")
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    // The app as it starts against the refusing licence stand-in: stores read, trial check run.
    private fun startApp(status: Int = 403, detail: String = "refused") {
        // By default the manifest names the installed version, so the screen reports it up to
        // date; tests that need an update call serve again after startApp.
        serve("current.json")
        val server = LicenceServer.start(0, status, detail).also { licence = it }
        System.setProperty("elrizo.licence.url", server.url())
        // runBlocking makes the stores and the trial check finish before the test builds any
        // screen.
        runBlocking {
            app.initialize()
            StartupLicenseCheck(app.trialChecker)()
        }
    }

    private fun serve(manifest: String) = System.setProperty("elrizo.update.url", updates.url("/$manifest"))

    // The recorded first launch lies that many days further back.
    private fun daysPass(days: Long) {
        val prefs = app.accountService.prefs
        // Subtracting days × 86 400 000 ms from firstLaunchAt makes the app count that many more
        // days; daysPass(6) moves it back 518 400 000 ms. A missing value is read as 0. apply
        // changes the in-memory value at once, so the next screen reads it.
        prefs.edit().putLong("firstLaunchAt", prefs.getLong("firstLaunchAt", 0L) - days * 86_400_000L).apply()
    }

    /**
     * Each pass sleeps first so work on server and background threads can post to the main looper.
     * The body runs at least once even when done() already holds, and a condition that is never
     * met just ends the loop after about ten seconds, leaving the assertion that follows to fail.
     */
    private fun idle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun premium(codes: Int = 1): PremiumActivity {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        // Waits until the licence server has seen the expected number of code requests and the
        // status has moved past empty and the asking text, so the test reads the server's answer.
        idle { codeRequests() == codes && activity.status.let { it.isNotEmpty() && it != "Asking for an activation code…" } }
        return activity
    }

    /**
     * The count covers the whole test, not one screen; the !! needs startApp to have run first.
     */
    private fun codeRequests() = licence!!.requests().count { it == "POST /devices/code" }

    private val PremiumActivity.status get() = binding.statusText.text.toString()

    private val SettingsActivity.status get() = binding.statusText.text.toString()

    // Every text the status line shows from the screen's start.
    private fun statusLines(activity: SettingsActivity) = mutableListOf<String>().also { seen ->
        activity.binding.statusText.doAfterTextChanged { seen += it.toString() }
    }

    @Test
    fun statusLineGoesThroughCheckingToUpToDate() {
        startApp()
        // Only create runs here, so statusLines is listening before start and resume set the first
        // texts.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).create()
        val seen = statusLines(controller.get())
        controller.start().resume()
        idle { seen.lastOrNull() == "Version 0.4.0 is up to date" }
        // List minus removes only the first "Version 0.4.0", so besides it the line must show
        // exactly these two texts, in this order.
        assertEquals(listOf("Checking for updates…", "Version 0.4.0 is up to date"), seen - "Version 0.4.0")
        assertEquals(View.GONE, controller.get().binding.notesText.visibility)
    }

    @Test
    fun availableUpdateShowsItsNotesThenDownloadsAndInstalls() {
        startApp()
        serve("latest.json")
        // With install permission already granted, the click below goes straight to the download.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = settings()
        val seen = statusLines(activity)
        idle { activity.status == "Version 0.5.0 is available" }
        assertEquals("•  Faster start\n•  Programme guide search", activity.binding.notesText.text.toString())
        // Robolectric's installer answers the commit at once, with no status; a real one answers later.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<UpdateReceiver>().forEach(app::unregisterReceiver)
        activity.binding.tileCheckUpdate.performClick()
        idle { "Installing 0.5.0…" in seen }
        // indexOfFirst gives -1 when no progress line matched, which lies outside 0 until the
        // install index, so the check needs at least one download line before installing.
        val downloading = seen.indexOfFirst { it.matches(Regex("Downloading 0\\.5\\.0: \\d+%")) }
        assertTrue(seen.toString(), downloading in 0 until seen.indexOf("Installing 0.5.0…"))
        assertEquals(View.GONE, activity.binding.notesText.visibility)
    }

    @Test
    fun brokenManifestShowsTheFailureLine() {
        startApp()
        serve("broken.json")
        val activity = settings()
        idle { activity.status == "The update check failed" }
        assertEquals("The update check failed", activity.status)
    }

    @Test
    fun infoPanelShowsTheServedVersion() {
        startApp()
        val activity = settings()
        activity.binding.infoPanel.performClick()
        idle { activity.binding.infoScroll.visibility == View.VISIBLE }
        assertEquals("Version 0.4.0\n\n## 0.4.0\n- Faster start\n- Programme guide search", activity.binding.infoBody.text.toString())
    }

    @Test
    fun playlistRowNamesTheStoredPlaylist() {
        startApp()
        val empty = settings()
        idle { empty.binding.playlistInfo.text.isNotEmpty() }
        assertEquals("No playlist added", empty.binding.playlistInfo.text.toString())
        val server = IptvServer.start(0)
        try {
            // The import stores the playlist, so a screen built afterwards reads it; finally stops
            // the server even when the import throws.
            runBlocking { app.importPlaylist(Playlist(0, "Sample", PlaylistType.M3U, server.url("/playlist.m3u"), null, null, null, 0), app.cacheDir) }
        } finally {
            server.stop()
        }
        val stored = settings()
        idle { stored.binding.playlistInfo.text.isNotEmpty() }
        assertEquals("Playlist: Sample", stored.binding.playlistInfo.text.toString())
    }

    @Test
    fun pendingRowShowsTheCrashReportTime() {
        startApp()
        // Before any crash the row stays hidden.
        assertEquals(View.GONE, settings().binding.pendingRow.visibility)
        // The app's own handler writes the report a crash leaves behind.
        CrashHandler(null, app.filesDir).uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val activity = settings()
        idle { activity.binding.pendingRow.visibility == View.VISIBLE }
        // The report's first line is time= and epoch milliseconds; the row must show that instant
        // in the default locale's medium date and short time format.
        val time = app.filesDir.resolve("last_crash.txt").readLines().first().removePrefix("time=").toLong()
        val date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))
        assertEquals("Crash report from $date", activity.binding.pendingExpiry.text.toString())
    }

    @Test
    fun showsVersionAndTrialDaysUntilTheTrialEnds() {
        startApp()
        val fresh = settings()
        assertEquals("ElriZo TV 0.4.0 (build 4)", fresh.binding.versionText.text.toString())
        // A fresh install shows 7 days; after 6 days 1 remains, and 2 more make 8 days, past the
        // trial.
        assertEquals("7 days remaining", fresh.binding.tileSubscriptionExpiry.text.toString())
        daysPass(6)
        assertEquals("1 day remaining", settings().binding.tileSubscriptionExpiry.text.toString())
        daysPass(2)
        assertEquals("The trial has ended", settings().binding.tileSubscriptionExpiry.text.toString())
    }

    @Test
    fun updateTileChecksAgainThenInstallsOncePermitted() {
        startApp()
        val activity = settings()
        val manager = app.updateManager.value
        // Opening the screen checks once: the served version is the installed one.
        idle { manager.updateEvents.value == UpdateUpToDate }
        assertEquals(UpdateUpToDate, manager.updateEvents.value)
        serve("latest.json")
        activity.binding.tileCheckUpdate.performClick()
        idle { manager.updateEvents.value is UpdateAvailable }
        // The tile stays enabled once an update is available, so the next click can install it.
        assertTrue(activity.binding.tileCheckUpdate.isEnabled)
        activity.binding.tileCheckUpdate.performClick()
        // Without install permission the click only shows this toast and downloads nothing.
        assertEquals("Allow ElriZo TV to install apps, then choose the update again", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        activity.binding.tileCheckUpdate.performClick()
        // The APK is downloaded into an installer session, committed for UpdateReceiver.
        idle { committed() }
        assertTrue(manager.updateEvents.value.toString(), committed())
    }

    /**
     * A commit is seen as a broadcast sent to UpdateReceiver's class among those Robolectric
     * records for the app.
     */
    private fun committed() = shadowOf(app).broadcastIntents.any { it.component?.className == UpdateReceiver::class.java.name }

    @Test
    fun premiumAsksForACodeAndShowsTheRefusal() {
        startApp()
        val activity = premium()
        assertEquals("The licence server refused the request (HTTP 403)", activity.status)
        assertEquals("7 days remaining", activity.binding.trialText.text.toString())
        // The refused request leaves no activation stored.
        assertNull(activity.activation)
        // Without a licence the action button asks for a new code.
        activity.binding.statusText.text = ""
        activity.binding.actionButton.performClick()
        idle { codeRequests() == 2 && activity.status.isNotEmpty() }
        assertEquals("The licence server refused the request (HTTP 403)", activity.status)
    }

    @Test
    fun activationSwitchedOffIsToldApart() {
        startApp(503, "accounts_disabled")
        // The 503 with accounts_disabled gets its own status rather than the generic refusal.
        assertEquals("Activation is not open yet", premium().status)
    }

    @Test
    fun signOutClosesWhileTheTrialLastsAndAsksForACodeAfterIt() {
        startApp()
        val during = premium()
        during.binding.signOutButton.performClick()
        idle { during.isFinishing }
        assertTrue(during.isFinishing)
        // Sign-out during the trial closes the screen without asking for another code, so the
        // count stays at the one premium() waited for.
        assertEquals(1, codeRequests())

        // Eight days back puts first launch past the 7-day trial; the new screen's request on
        // opening is the second one counted.
        daysPass(8)
        val after = premium(2)
        after.binding.signOutButton.performClick()
        // After the trial, sign-out keeps the screen open and asks for a third code, which the
        // server refuses again.
        idle { codeRequests() == 3 && after.status.startsWith("The licence") }
        assertFalse(after.isFinishing)
        assertEquals("The trial has ended", after.binding.trialText.text.toString())
        assertEquals("The licence server refused the request (HTTP 403)", after.status)
    }
}
