/*
 * Only asks the premium screen to request a new activation code.
 */
package app.settings

import com.elrizo.tv.ui.settings.PremiumActivity

internal suspend fun RefreshSubscriptionCoroutine(activity: PremiumActivity) {
        activity.requestActivationCode()
}
