/*
 * Forces a licence refresh, then updates the trial text and asks for an activation code when there
 * is no token or only a trial token.
 */
package app.settings

import app.license.LicenseManager
import com.elrizo.tv.ui.settings.PremiumActivity

internal suspend fun PremiumStatusCoroutine(activity: PremiumActivity) {
        (activity.app.downloaderLazy.value as LicenseManager).refreshLicense(force = true)
        activity.updateTrialText()
        val token = activity.app.accountService.getToken()
        if (token == null || token.isTrial()) activity.requestActivationCode()
}
