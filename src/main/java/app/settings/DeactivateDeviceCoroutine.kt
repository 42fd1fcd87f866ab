package app.settings

import android.view.View
import app.activation.ResponseParser
import app.license.ApiError
import app.license.ApiSuccess
import app.license.LicenceApiClient
import app.license.LicenseToken
import app.license.NetworkError
import com.elrizo.tv.R
import com.elrizo.tv.ui.settings.PremiumActivity

internal suspend fun DeactivateDeviceCoroutine(activity: PremiumActivity, device: LicenseToken) {
        // Disable the button before the network call so a repeated press cannot send a second
        // release.
        activity.binding.actionButton.isEnabled = false; activity.binding.statusText.setText(R.string.settings_premium_releasing); activity.binding.statusText.visibility = View.VISIBLE
        // The cast throws ClassCastException if this lazy value is not a LicenceApiClient.
        val client = activity.app.idleStateLazy.value as LicenceApiClient
        val request = client.buildPostRequest("/devices/deactivate", null, device.raw)
        when (val result = client.sendRequest(request, client.retryPolicy.value, ResponseParser(4))) {
            is ApiSuccess -> {
                // Device released: drop the local licence and activation state,
                // then ask for a fresh activation code.
                activity.app.accountService.clearLicense()
                // Clear the token before refreshing the trial text so the text reflects the
                // released state.
                activity.updateTrialText()
                activity.activation = null
                activity.requestActivationCode()
            }
            // 401/403 -> the token is no longer valid; treat as released. Other statuses keep the licence and show the error.
            is ApiError -> if (result.status == 401 || result.status == 403) {
                activity.app.accountService.clearLicense()
                activity.updateTrialText()
                activity.activation = null
                activity.requestActivationCode()
            } else {
                activity.showPrompt(activity.describeError(result))
            }
            is NetworkError -> activity.showPrompt(activity.getString(R.string.err_network))
        }
}
