/*
 * Tests the update manager against a local update server. A system property points the manager at
 * a manifest on that server, each check updates the manager's state flow, and a download streams
 * the APK into a PackageInstaller session that Robolectric records. The tests follow the
 * available, up-to-date, downloading, installing and failed states through the check, checksum and
 * install steps. They also cover how the main screen and UpdateReceiver react. Teardown clears the
 * property and stops the server.
 */
package app.update

import android.content.Intent
import android.view.View
import app.ui.actions.UpdateStateListener
import com.elrizo.tv.ui.main.MainActivity
import org.robolectric.Robolectric
import android.content.pm.PackageInstaller
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.update.UpdateReceiver
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.UpdateServer

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    private val app = RuntimeEnvironment.getApplication() as ElriZoApp
    private val server = UpdateServer.start(0)
    /**
     * Robolectric's installer; its session list shows whether a download kept or dropped its
     * session.
     */
    private val installer = app.packageManager.packageInstaller

    @After
    fun close() {
        server.stop()
        System.clearProperty("elrizo.update.url")
    }

    private fun serve(manifest: String) {
        // The manager reads the manifest address from this property, so each test picks a file on
        // the server before checking.
        System.setProperty("elrizo.update.url", server.url("/$manifest"))
    }

    /**
     * Waits up to ten seconds for the first state the predicate accepts, failing with a timeout
     * otherwise.
     */
    private fun UpdateManager.await(done: (UpdateState) -> Boolean): UpdateState =
        runBlocking { withTimeout(10_000) { updateEvents.first(done) } }

    private fun checked(manifest: String): UpdateManifest {
        serve(manifest)
        // updateManager is a Lazy, so every use in one test reaches the same manager instance.
        val manager = app.updateManager.value
        runBlocking { manager.forcedUpdateCheck() }
        // If the check found no update, this cast throws ClassCastException.
        return (manager.updateEvents.value as UpdateAvailable).manifest
    }

    // The main screen shows the banner while an update is available (UpdateStateListener kind 0).
    @Test
    fun mainScreenShowsTheUpdateBanner() {
        // setup takes the activity through create, start and resume; the banner starts hidden.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.binding.updateBanner.visibility)
        checked("latest.json")
        // The current state is fed to the listener by hand rather than waiting for the activity's
        // own collector.
        runBlocking { UpdateStateListener(activity, 0).emit(app.updateManager.value.updateEvents.value) }
        assertEquals(View.VISIBLE, activity.binding.updateBanner.visibility)
    }

    @Test
    fun startupCheckFindsTheNewerVersion() {
        serve("latest.json")
        // As MainActivity starts it: one check on the manager's scope, events read from the flow.
        val manager = app.updateManager.value
        // compareAndSet claims the checking flag so at most one check runs; the test applies the
        // same guard before launching on the manager's scope.
        if (manager.checking.compareAndSet(false, true)) manager.scope.launch { manager.manualUpdateCheck() }
        // The wait accepts either outcome, so a failed check ends the wait at once and shows up as
        // a cast error rather than a ten-second timeout.
        val manifest = (manager.await { it is UpdateAvailable || it is UpdateFailed } as UpdateAvailable).manifest
        assertEquals(5, manifest.versionCode)
        assertEquals("0.5.0", manifest.versionName)
        assertEquals(server.url("/app.apk"), manifest.apkUrl)
        // The manifest's size and SHA-256 must match the served APK bytes, with the hash in the
        // lowercase hex that hex produces.
        assertEquals(server.apk().size.toLong(), manifest.sizeBytes)
        assertEquals(hex(MessageDigest.getInstance("SHA-256").digest(server.apk())), manifest.sha256)
        assertEquals("## 0.5.0\n- Faster start\n- Programme guide search", manifest.releaseNotes)
    }

    @Test
    fun sameVersionIsUpToDateAndUnforcedChecksUseTheCachedManifestForADay() {
        val manager = app.updateManager.value
        serve("latest.json")
        // The first unforced check fetches latest.json.
        runBlocking { manager.manualUpdateCheck() }
        serve("current.json")
        // Within the day the cached manifest is reused, so current.json is never fetched and the
        // state stays UpdateAvailable.
        runBlocking { manager.manualUpdateCheck() }
        assertTrue(manager.updateEvents.value.toString(), manager.updateEvents.value is UpdateAvailable)
        // A forced check bypasses the cache; current.json names the running version, so the result
        // is UpdateUpToDate.
        runBlocking { manager.forcedUpdateCheck() }
        assertEquals(UpdateUpToDate, manager.updateEvents.value)
    }

    @Test
    fun failedForcedChecksReportTheCheckStep() {
        val manager = app.updateManager.value
        // Unreachable host, a page that is no JSON, and an APK offered over plain HTTP.
        for (url in listOf("https://127.0.0.1:1/latest.json", server.url("/broken.json"), server.url("/plain-http.json"))) {
            System.setProperty("elrizo.update.url", url)
            runBlocking { manager.forcedUpdateCheck() }
            // Every failure is reported at the CHECK step with no manifest; the URL labels the
            // case in the assertion message.
            assertEquals(url, UpdateFailed(UpdateStep.CHECK, null), manager.updateEvents.value)
        }
        // An unforced check in the hour after a failure fetches nothing: no manifest, no state.
        serve("latest.json")
        runBlocking { manager.manualUpdateCheck() }
        // The earlier UpdateFailed is replaced by UpdateIdle.
        assertEquals(UpdateIdle, manager.updateEvents.value)
    }

    @Test
    fun downloadStreamsTheApkIntoACommittedInstallerSession() {
        val manifest = checked("latest.json")
        val manager = app.updateManager.value
        val seen = mutableListOf<UpdateState>()
        // Dispatchers.Unconfined starts the collector at once in the current thread, so states are
        // recorded as the download sets them.
        val collector = manager.scope.launch(Dispatchers.Unconfined) { manager.updateEvents.collect { seen += it } }
        // As the settings screen installs it.
        runBlocking { manager.downloadUpdateJob(manifest) }
        // The collector is cancelled once the download returns, so it does not outlive the test in
        // the manager's scope.
        collector.cancel()
        assertEquals(UpdateInstalling(manifest), manager.updateEvents.value)
        // Progress in whole percents of sizeBytes, from 0 to 100, each value once.
        val percents = seen.filterIsInstance<UpdateDownloading>().map { it.percent }
        assertEquals(percents.toString(), listOf(0, 100), listOf(percents.first(), percents.last()))
        // The list must equal its sorted distinct copy, which means strictly rising values: 0, 37,
        // 100 passes, but 0, 37, 37, 100 fails.
        assertEquals(percents.toString(), percents.distinct().sorted(), percents)
        // One session, committed with the status PendingIntent for UpdateReceiver.
        assertEquals(1, installer.allSessions.size)
        assertEquals(UpdateReceiver::class.java.name, shadowOf(app).broadcastIntents.single().component?.className)
    }

    @Test
    fun anApkThatDiffersFromItsManifestIsRejectedAndItsSessionDropped() {
        for (manifestFile in listOf("wrong-sha.json", "wrong-size.json")) {
            val manifest = checked(manifestFile)
            val manager = app.updateManager.value
            runBlocking { manager.downloadUpdateJob(manifest) }
            // A wrong hash and a wrong size both fail at CHECKSUM with the manifest attached, and
            // no installer session is left afterwards.
            assertEquals(manifestFile, UpdateFailed(UpdateStep.CHECKSUM, manifest), manager.updateEvents.value)
            assertEquals(manifestFile, 0, installer.allSessions.size)
        }
    }

    @Test
    fun receiverAsksForConfirmationAndReportsAFailedInstall() {
        val manifest = checked("latest.json")
        val manager = app.updateManager.value
        runBlocking { manager.downloadUpdateJob(manifest) }
        // The session was committed with a PendingIntent for UpdateReceiver. Robolectric's installer
        // answers it at once without EXTRA_STATUS, so the statuses a real installer sends are handed
        // to the receiver here as the system delivers them.
        val committed = shadowOf(app).broadcastIntents.single()
        assertEquals(UpdateReceiver::class.java.name, committed.component?.className)
        // The receiver is built directly and called with onReceive, bypassing broadcast delivery.
        val receiver = UpdateReceiver()

        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // The committed intent is copied, keeping its component and extras, with the status added
        // on top.
        receiver.onReceive(app, Intent(committed)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        // PENDING_USER_ACTION makes the receiver start the confirmation intent it carries.
        // NEW_TASK is required because it starts from the application context, not an activity.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(confirm.action, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // While the confirmation waits on the user, the state stays at installing.
        assertEquals(UpdateInstalling(manifest), manager.updateEvents.value)

        receiver.onReceive(app, Intent(committed)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE))
        // A failure status moves the state to UpdateFailed at the INSTALL step, keeping the
        // manifest.
        assertEquals(UpdateFailed(UpdateStep.INSTALL, manifest), manager.updateEvents.value)
    }

    /**
     * Two lowercase hex digits per byte, for example 0x0f becomes "0f".
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
