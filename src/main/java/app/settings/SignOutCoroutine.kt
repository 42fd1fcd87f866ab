/*
 * Shows the sign-out message, reinitializes the app, then fetches and refreshes the licence; the
 * screen closes if access is still valid, otherwise it asks for an activation code.
 */
package app.settings

import app.license.LicenseManager
import app.license.FetchLicenseAction
import app.license.TrialChecker
import com.elrizo.tv.R
import com.elrizo.tv.ui.settings.PremiumActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SignOutCoroutine(activity: PremiumActivity) {
        activity.showMessage(activity.getString(R.string.settings_sign_out_done), takeFocus = false)
        activity.app.initialize()
        val service = activity.app.exporterLazy.value as TrialChecker
        // Runs on IO and completes before the forced licence refresh below starts.
        withContext(Dispatchers.IO) { FetchLicenseAction(service, true).run() }
        (activity.app.downloaderLazy.value as LicenseManager).refreshLicense(true)
        if (activity.app.hasValidAccess()) { activity.finish(); return }
        activity.updateTrialText(); activity.requestActivationCode()
}
