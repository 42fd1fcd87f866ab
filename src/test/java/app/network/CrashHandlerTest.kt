/*
 * Tests two network helpers under Robolectric with a plain Application. The crash handler must
 * write a report file and pass the throwable on to the handler it wraps. The trust manager is
 * built from certificates bundled with the app.
 */
package app.network

import android.app.Application
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashHandlerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun writesReportThenCallsPreviousHandler() {
        var seen: Throwable? = null
        // The first argument is the handler to forward to; here a lambda records what it receives.
        val handler = CrashHandler({ _, e -> seen = e }, context.filesDir)
        val error = IllegalStateException("boom")
        handler.uncaughtException(Thread.currentThread(), error)
        // The report is written as last_crash.txt in the directory passed to the handler and names
        // the exception class with its message.
        val report = File(context.filesDir, "last_crash.txt").readText()
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"))
        assertSame(error, seen)
    }

    @Test
    fun trustManagerLoadsBothBundledRoots() {
        val manager = TrustManagers.createTrustManager(context)
        val subjects = manager.extraTrustManager.acceptedIssuers.map { it.subjectX500Principal.name }
        // Exactly two extra roots are loaded, and both subjects contain ISRG Root X.
        assertEquals(2, subjects.size)
        assertTrue(subjects.toString(), subjects.all { it.contains("CN=ISRG Root X") })
    }
}
