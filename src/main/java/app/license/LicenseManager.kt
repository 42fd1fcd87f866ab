/*
 * Decides whether the stored non-trial licence token is due for renewal, posts it to the refresh
 * endpoint and turns the outcome into a RefreshStatus. All work runs under one Mutex, so
 * concurrent calls are serialised and each one sees the last-attempt timestamp the previous call
 * wrote. Throttling reads and writes that timestamp in the store's prefs. A successful response is
 * handed to the store's claimLicense, while a 401 or 403 clears the stored licence.
 */
package app.license

import android.util.Log
import app.activation.ResponseParser
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LicenseManager(
    private val store: LicenseStore,
    private val client: LicenceApiClient,
    val scope: CoroutineScope
) {
    private val clock: () -> Long = { System.currentTimeMillis() }

    val refreshing = AtomicBoolean(false)
    private val mutex = Mutex()

    suspend fun refreshLicense(force: Boolean = false): RefreshStatus {
        return mutex.withLock {
            // A missing token or a trial token returns NOT_DUE before any timestamp is read or
            // written.
            val token = store.getToken()?.takeUnless { it.isTrial } ?: return RefreshStatus.NOT_DUE
            val now = clock()
            val lastAttempt = store.prefs.getLong(KEY_LAST_ATTEMPT, 0L)
            if (force) {
                // Forced refreshes are throttled too.
                if (now - lastAttempt in 0 until FORCED_REFRESH_THROTTLE_MILLIS) return RefreshStatus.NOT_DUE
            } else {
                if (token.isTrial) return RefreshStatus.NOT_DUE
                // A negative difference, as when the clock moved backwards, falls outside the
                // range and does not throttle. With no stored attempt the default 0 makes the
                // difference the whole epoch time, so the first call is never throttled.
                if (now - lastAttempt in 0 until MIN_ATTEMPT_INTERVAL_MILLIS) return RefreshStatus.NOT_DUE
                val nowSecs = now / 1000
                // Expiry fields are in seconds while the clock is in milliseconds. For example,
                // 500,000 seconds left is under the 604,800 window, so the token counts as near
                // expiry.
                val nearExpiry = token.expiresAt - nowSecs < REFRESH_WINDOW_SECONDS
                val premiumExpiring = token.plan == "premium" &&
                    token.premiumUntil != null &&
                    token.premiumUntil - nowSecs < REFRESH_WINDOW_SECONDS
                if (!nearExpiry && !premiumExpiring) return RefreshStatus.NOT_DUE
            }
            // The attempt is recorded before the request, so failed refreshes also start the
            // throttle windows.
            store.prefs.edit().putLong(KEY_LAST_ATTEMPT, now).apply()

            // A token without a device id stops here, after the attempt has already been stored.
            val deviceId = token.deviceId ?: return RefreshStatus.NOT_DUE
            val request = client.buildPostRequest("/devices/license/refresh", null, token.raw)
            // Returning early from inside withLock still releases the mutex.
            when (val result = client.sendRequest(request, client.retryPolicy.value, ResponseParser(5))) {
                is ApiSuccess -> when (val claim = store.claimLicense(deviceId, result.value as String)) {
                    is ValidResult -> RefreshStatus.REFRESHED
                    is InvalidResult -> {
                        Log.w("ElriZo", "Refreshed licence rejected: ${claim.failure}")
                        RefreshStatus.FAILED
                    }
                }
                is ApiError -> {
                    // The backend signalled the licence has ended: drop the
                    // dead token and report CLEARED.
                    if (result.status == 401 || result.status == 403) {
                        Log.i("ElriZo", "Licence ended by the server: ${result.detail}")
                        store.clearLicense()
                        return RefreshStatus.CLEARED
                    }
                    Log.w("ElriZo", "Licence refresh failed: ${result.status} ${result.detail}")
                    RefreshStatus.FAILED
                }
                is NetworkError -> {
                    Log.w("ElriZo", "Licence refresh failed: ${result.error}")
                    RefreshStatus.FAILED
                }
            }
        }
    }

    private companion object {
        const val KEY_LAST_ATTEMPT = "lastRefreshAttemptAt"
        const val FORCED_REFRESH_THROTTLE_MILLIS = 60_000L
        const val MIN_ATTEMPT_INTERVAL_MILLIS = 86_400_000L
        /**
         * 604,800 seconds is seven days, and the 86,400,000 ms interval above is one day.
         */
        const val REFRESH_WINDOW_SECONDS = 604_800L
    }
}
