/*
 * Runs a TV settings screen whose tiles either open activities in the system TV package or show a
 * text body in a scrollable info panel, and which also shows licence status and drives app
 * updates. onCreate wires the tiles and back handling, starts an update check, and disables the
 * update tile while work is running. onStart fills the expiry and days-remaining texts, then
 * launches background refreshes that may overwrite them. The update tile calls handleUpdate, which
 * installs, asks for install permission or starts a check depending on the UpdateManager state,
 * and finishCheck turns that outcome into a toast or another check. focusedView and the panel's
 * visibility link showInfoPanel to the back handler.
 */
package com.elrizo.tv.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import app.license.Locked
import com.elrizo.tv.databinding.SettingsBinding
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import app.license.ActiveLicense
import app.license.TrialActive
import app.license.RefreshStatus
import app.update.downloadUpdateJob
import app.recycler.BaseActivity
import app.update.InstallStartStatus
import app.update.UpdateAvailable
import app.update.UpdateChecking
import app.update.UpdateDownloading
import app.update.UpdateFailed
import app.update.UpdateIdle
import app.update.UpdateInstalling
import app.update.UpdateManager
import app.update.UpdateUpToDate
import app.update.forcedUpdateCheck
import app.update.FetchManifest
import app.settings.DisplayUpdateCoroutine
import app.settings.CrashReportCoroutine
import app.settings.LoadDeviceInfoCoroutine
import app.settings.SettingsLaunchCoroutine
import java.io.File
import org.json.JSONObject

class SettingsActivity : BaseActivity() {

    /**
     * Assigned in onCreate; every other member reads it, so nothing may touch it before
     * setContentView has run.
     */
    lateinit var binding: SettingsBinding
    /**
     * Set by showInfoPanel to the tile that opened the panel, so the back handler can return focus
     * to that tile.
     */
    var focusedView: View? = null
    var crashReport: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Tile clicks
        binding.tileEpg.setOnClickListener {
            launchExternalIntent(
                Intent().setClassName(TV_PACKAGE, EPG_CLASS),
                getString(R.string.settings_epg_title)
            )
        }
        binding.tileSources.setOnClickListener {
            launchExternalIntent(
                Intent().setClassName(TV_PACKAGE, SOURCES_CLASS),
                getString(R.string.settings_sources_title)
            )
        }
        binding.versionText.text = getString(R.string.settings_about_title, "0.4.0", 4)
        binding.tileAbout.setOnClickListener {
            showInfoPanel(it, getString(R.string.settings_about_body))
        }
        binding.tileTroubleshooting.setOnClickListener {
            showInfoPanel(it, getString(R.string.settings_troubleshooting_body))
        }
        binding.tileLicense.setOnClickListener {
            showInfoPanel(it, getString(R.string.settings_license_body))
        }
        binding.tileRefresh.setOnClickListener {
            showInfoPanel(it, getString(R.string.settings_refresh_body))
        }
        binding.tilePlayback.setOnClickListener {
            launchExternalIntent(
                Intent().setClassName(TV_PACKAGE, PLAYBACK_CLASS),
                getString(R.string.settings_playback_title)
            )
        }
        binding.tileAppearance.setOnClickListener {
            launchExternalIntent(
                Intent().setClassName(TV_PACKAGE, APPEARANCE_CLASS),
                getString(R.string.settings_appearance_title)
            )
        }

        // Closes the info panel, or the screen when no panel is open
        onBackPressedDispatcher.addCallback(this) {
            if (binding.infoScroll.visibility == View.VISIBLE) {
                binding.infoScroll.visibility = View.GONE
                binding.categoryColumn.visibility = View.VISIBLE
                focusedView?.requestFocus()
            } else {
                finish()
            }
        }

        // The update manager is taken from the application object, so its state and scope are not
        // tied to this activity.
        val updateManager = (application as ElriZoApp).updateManager.value
        binding.tileCheckUpdate.setOnClickListener {
            handleUpdate(updateManager)
        }

        // compareAndSet sets the flag and starts a check in one atomic step; while the flag is
        // already true, opening this screen starts no second check.
        if (updateManager.checking.compareAndSet(false, true)) {
            updateManager.scope.launch { updateManager.forcedUpdateCheck() }
        }

        // Reflects the update state on the check-update tile
        lifecycleScope.launch {
            // Runs until the activity is destroyed; the tile is disabled only while checking,
            // downloading or installing, and is enabled in every other state.
            updateManager.updateEvents.collect { state ->
                binding.tileCheckUpdate.isEnabled =
                    state !is UpdateChecking && state !is UpdateDownloading && state !is UpdateInstalling
            }
        }
        lifecycleScope.launch { SettingsLaunchCoroutine(updateManager, this@SettingsActivity) }
        lifecycleScope.launch { CrashReportCoroutine(this@SettingsActivity) }
        lifecycleScope.launch { LoadDeviceInfoCoroutine(this@SettingsActivity) }
        // Each click launches a new coroutine, so quick repeated clicks can run several at once.
        binding.infoPanel.setOnClickListener { lifecycleScope.launch { DisplayUpdateCoroutine(this@SettingsActivity) } }

        // The savedInstanceState check stops a recreated activity, for example after a
        // configuration change, from starting the update a second time.
        if (intent.getBooleanExtra("startUpdate", false) && savedInstanceState == null) {
            handleUpdate(updateManager)
        }

        // Gives D-pad navigation a starting point on the first tile.
        binding.tileEpg.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        // License times are in seconds, so they are multiplied by 1000 below.
        val state = (application as ElriZoApp).accessState()
        binding.tileSubscriptionExpiry.text = when (state) {
            is Locked -> when {
                // A locked state with no licence ever received means the trial ran out; otherwise
                // a licence existed and could not be refreshed.
                !(application as ElriZoApp).accountService.readTrialState().licenceEverReceived -> getString(R.string.settings_trial_ended)
                else -> getString(R.string.settings_refresh_failed)
            }
            is TrialActive -> {
                // trialEndsAt is compared directly with currentTimeMillis, so unlike licence times
                // it is already in milliseconds.
                val remainingMs = state.trialEndsAt - System.currentTimeMillis()
                // This is ceiling division: with 90,000,000 ms left, (90,000,000 + 86,399,999) /
                // 86,400,000 = 2 days, and zero or negative time gives 0.
                val days = if (remainingMs <= 0) 0 else ((remainingMs + 86_400_000 - 1) / 86_400_000).toInt()
                resources.getQuantityString(R.plurals.settings_license_days_remaining, days, days)
            }
            is ActiveLicense -> state.token.premiumUntil?.let { exp ->
                    getString(
                        R.string.settings_subscription_expires,
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(exp * 1000))
                    )
                } ?: getString(R.string.settings_subscription_active)
            else -> getString(R.string.settings_trial_active)
        }
        // A forced verify can overwrite the expiry text set above once it returns. Any outcome
        // other than a refreshed licence leaves the earlier text in place.
        lifecycleScope.launch {
            val repo = (application as ElriZoApp).accountService
            val expiresAt = when ((application as ElriZoApp).downloader.refreshLicense(force = true)) {
                // The expiry is read again from the repository after the refresh; if getToken
                // returns null, expiresAt is null and the text reads as active with no date.
                RefreshStatus.REFRESHED -> repo.getToken()?.premiumUntil
                else -> return@launch
            }
            binding.tileSubscriptionExpiry.text = when {
                expiresAt == null -> getString(R.string.settings_subscription_active)
                else -> getString(
                    R.string.settings_subscription_expires,
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(expiresAt * 1000)),
                )
            }
        }
        // Runs separately from the refresh coroutine above and in no set order with it; with no
        // token, the days text is left unchanged.
        lifecycleScope.launch {
            val token = (application as ElriZoApp).accountService.getToken() ?: return@launch
            val remainingMs = token.expiresAt.times(1000L) - System.currentTimeMillis()
            // Same rounding up as the trial case: 1 ms left still counts as 1 day.
            // expiresAt is in seconds, hence the times 1000.
            val days = if (remainingMs <= 0) 0 else ((remainingMs + 86_400_000 - 1) / 86_400_000).toInt()
            binding.tileLicenseDaysRemaining.text =
                resources.getQuantityString(R.plurals.settings_license_days_remaining, days, days)
        }
    }

    /**
     * In the Checking, Downloading and Installing states a click does nothing, which matches the
     * tile being disabled during those states.
     */
    fun handleUpdate(manager: UpdateManager): Unit = when (manager.updateEvents.value) {
        is UpdateAvailable, is UpdateFailed -> {
            // The manifest is read again from the current state. If that state is
            // neither Available nor Failed, there is nothing to install and a new check follows.
            val manifest = when (val current = manager.updateEvents.value) {
                is UpdateAvailable -> current.manifest
                is UpdateFailed -> current.manifest
                else -> null
            }
            val installStartStatus = if (manifest != null) {
                val installer = manager.installer
                // From Android 8.0, installing an APK needs the per-app unknown-sources grant;
                // below that, the download starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !installer.context.packageManager.canRequestPackageInstalls()) {
                    // runCatching ignores a failure to open the settings screen, but
                    // NEEDS_PERMISSION is still returned, so the toast still appears.
                    runCatching { startActivity(manager.installer.unknownSourcesIntent()) }
                    InstallStartStatus.NEEDS_PERMISSION
                } else {
                    // The download runs in the manager's scope rather than lifecycleScope, so
                    // leaving this screen does not cancel it.
                    manager.scope.launch { manager.downloadUpdateJob(manifest) }
                    InstallStartStatus.STARTED
                }
            } else {
                InstallStartStatus.NOTHING_TO_INSTALL
            }
            finishCheck(installStartStatus, manager)
        }
        is UpdateIdle, is UpdateUpToDate -> {
            manager.scope.launch { manager.forcedUpdateCheck() }
            Unit
        }
        else -> { /* no-op */ }
    }

    /**
     * NOTHING_TO_INSTALL means the state changed between the two reads in handleUpdate, so a fresh
     * check is started instead.
     */
    private fun finishCheck(installStartStatus: InstallStartStatus, manager: UpdateManager) {
        when (installStartStatus) {
            InstallStartStatus.NEEDS_PERMISSION -> Toast.makeText(
                this,
                R.string.update_needs_permission,
                Toast.LENGTH_LONG
            ).show()
            InstallStartStatus.NOTHING_TO_INSTALL -> manager.scope.launch {
                manager.forcedUpdateCheck()
            }
            InstallStartStatus.STARTED -> {}
        }
    }

    // The served manifest's version and notes for the info panel; called off the main thread.
    fun fetchUpdateInfo(): String = runCatching {
        // Any failure while fetching or parsing, including a missing versionName, falls through to
        // the failed-check text; releaseNotes is optional and becomes an empty string when absent.
        val manifest = JSONObject(FetchManifest(2, null).invokeSuspend(Unit) as String)
        getString(R.string.settings_update_info, manifest.getString("versionName"), manifest.optString("releaseNotes"))
    }.getOrElse { getString(R.string.update_status_failed_check) }

    // The report CrashHandler left in filesDir, or null when there is none.
    fun loadCrashReport(): String? = File(filesDir, "last_crash.txt").takeIf { it.exists() }?.readText()

    /**
     * Opens an activity in another package and shows a toast naming the setting when no real app
     * can handle it.
     */
    fun launchExternalIntent(intent: Intent, title: String) {
        val handlers = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo.packageName }
        // The framework stub package can claim these intents without providing the screen, so it
        // does not count: handlers [stubs] give the toast, while [stubs, com.android.tv] go on to
        // launch.
        val launchable = handlers.any {
            it != "com.android.tv.frameworkpackagestubs"
        }
        if (!launchable) {
            Toast.makeText(this, getString(R.string.settings_no_app, title), Toast.LENGTH_LONG).show()
            return
        }
        // Resolving the intent can succeed and the start can still fail, for example when the
        // target is not exported, so both exceptions lead to the same toast as having no handler.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                getString(R.string.settings_no_app, title),
                Toast.LENGTH_LONG
            ).show()
        } catch (e: SecurityException) {
            Toast.makeText(
                this,
                getString(R.string.settings_no_app, title),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun showInfoPanel(view: View, text: String) {
        focusedView = view
        binding.infoBody.text = text
        // Scrolling back to the top stops a panel that was scrolled earlier from opening partway
        // through the new text.
        binding.infoScroll.scrollTo(0, 0)
        binding.infoScroll.visibility = View.VISIBLE
        // INVISIBLE keeps the column's layout space while the panel is shown; the back handler
        // makes it VISIBLE again and sets the panel to GONE.
        binding.categoryColumn.visibility = View.INVISIBLE
        // Focus moves to the scroll view so the D-pad scrolls the text instead of moving between
        // hidden tiles.
        binding.infoScroll.requestFocus()
    }

    /**
     * The class names point directly into the system TV package: EPG and Sources use its
     * tvsettings subpackage, while Playback and Appearance use com.android.tv.settings.
     */
    companion object {
        private const val TV_PACKAGE = "com.android.tv"
        private const val EPG_CLASS = "$TV_PACKAGE.tvsettings.EpgSettingsActivity"
        private const val SOURCES_CLASS = "$TV_PACKAGE.tvsettings.SourcesActivity"
        private const val PLAYBACK_CLASS = "com.android.tv.settings.PlaybackSettingsActivity"
        private const val APPEARANCE_CLASS = "com.android.tv.settings.UserSettingsActivity"
    }
}
