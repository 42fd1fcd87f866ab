/*
 * Starts the app the way the TV launcher does and checks what startup leaves behind. That covers
 * the application type, the crash handler as the default uncaught-exception handler, the binding's
 * root as the content view, and a splash that hides once the main looper has run on. The JVM's
 * default handler is saved at construction and restored after each test, because startup replaces
 * it.
 */
package com.elrizo.tv

import android.content.Intent
import android.os.Looper
import android.view.View
import app.network.CrashHandler
import com.elrizo.tv.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(jvmHandler)

    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // A leanback launcher intent limited to this package; single() fails if no activity
        // answers it, or more than one does.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        assertEquals(MainActivity::class.java.name, info.name)
        // The activity is built with the resolved component, so it starts as the launcher would,
        // then goes through setup.
        return Robolectric.buildActivity(MainActivity::class.java, intent.setClassName(app, info.name)).setup().get()
    }

    @Test
    fun launcherStartsAppAndShowsMainScreenThenHidesSplash() {
        val activity = launch()
        assertTrue(activity.application is ElriZoApp)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // The binding's root is the first child of the content frame.
        assertSame(activity.binding.root, activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        assertEquals(View.VISIBLE, activity.binding.splash.visibility)
        // This advances the main looper's clock by eight seconds and runs the delayed work due in
        // that time, which includes hiding the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals(View.GONE, activity.binding.splash.visibility)
    }

    @Test
    fun crashOnMainThreadLeavesReport() {
        val activity = launch()
        val crash = IllegalStateException("channel list broke")
        // The installed handler is called directly with the main thread, as the runtime would, so
        // no real crash stops the test run.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)
        // The report is read from the files directory under last_crash.txt.
        val report = File(activity.filesDir, "last_crash.txt").readText()
        assertTrue(report, report.contains("channel list broke"))
    }
}
