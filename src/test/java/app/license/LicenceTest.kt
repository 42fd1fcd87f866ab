package app.license

import com.elrizo.tv.ElriZoApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.LicenceServer

@RunWith(RobolectricTestRunner::class)
class LicenceTest {
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()
    private var server: LicenceServer? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("elrizo.licence.url")
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
    }

    // The app against a licence stand-in, as the start sequence runs it: initialize, then the trial check.
    private fun startApp(status: Int = 403, detail: String = "refused"): ElriZoApp {
        val licence = LicenceServer.start(0, status, detail).also { server = it }
        System.setProperty("elrizo.licence.url", licence.url())
        val app = RuntimeEnvironment.getApplication() as ElriZoApp
        assertTrue("access before the stores are read", app.hasValidAccess())
        runBlocking {
            app.initialize()
            StartupLicenseCheck(app.trialChecker)()
        }
        return app
    }

    // The clock moving on: the recorded first launch lies that far back.
    private fun daysPass(app: ElriZoApp, days: Long) {
        val prefs = app.accountService.prefs
        val first = prefs.getLong("firstLaunchAt", 0L)
        prefs.edit().putLong("firstLaunchAt", first - days * 86_400_000L).apply()
    }

    @Test
    fun sevenDayTrialFromFirstLaunch() {
        val app = startApp()
        assertTrue(app.accountService.readTrialState().firstLaunchMs > 0)
        assertTrue("fresh install has the trial", app.hasValidAccess())
        daysPass(app, 6)
        assertTrue(app.hasValidAccess())
        daysPass(app, 2)
        assertFalse("trial over after 7 days", app.hasValidAccess())
        // A later check keeps the first launch, so the trial does not start again.
        runBlocking { StartupLicenseCheck(app.trialChecker)() }
        assertFalse(app.hasValidAccess())
    }

    @Test
    fun refusedTrialClaimGrantsNothing() {
        val app = startApp()
        assertEquals(listOf("POST /devices/trial"), server!!.requests())
        assertNull(app.accountService.getToken())
        assertFalse(app.accountService.readTrialState().licenceEverReceived || app.accountService.readTrialState().preLaunch)
        // Asked again at once: within the 60 s cooldown, nothing is sent.
        assertEquals(TrialStatus.NOT_DUE, runBlocking { FetchLicenseAction(app.trialChecker, true).run() })
        // With no licence there is nothing to refresh, even when forced.
        assertEquals(RefreshStatus.NOT_DUE, runBlocking { app.downloader.refreshLicense(true) })
        assertEquals(1, server!!.requests().size)
    }

    @Test
    fun trialsSwitchedOffMeanPreLaunch() {
        val app = startApp(503, "accounts_disabled")
        assertTrue(app.accountService.readTrialState().preLaunch)
        daysPass(app, 8)
        assertTrue("pre-launch keeps the app open", app.hasValidAccess())
        assertNull(app.accountService.getToken())
    }
}
