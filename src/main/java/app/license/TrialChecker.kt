package app.license

import android.util.Log
import app.activation.ResponseParser
import app.bootstrap.ServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

// TrialChecker.kt — asks the licence server for a trial licence for this device.
//
// Re-asking is throttled and adaptive:
//   - non-trial licence saved   → never
//   - pre-launch mode           → retry daily
//   - no saved licence          → retry hourly
//   - trial licence saved       → retry daily, only once it has less than a day to live
//
// When the server reports that trials are disabled the app enters a
// pre-launch mode until a later check succeeds.

class TrialChecker(
    private val store: LicenseStore,
    private val client: LicenceApiClient,
    private val deviceInfoSource: ServiceFactory,
    val scope: CoroutineScope
) {

    private val clock: () -> Long = { CurrentTimeClock.INSTANCE.invoke() as Long }

    val sync = Mutex()

    /**
     * Ask the server whether this device is eligible for a trial and, if
     * so, download one. Parameters:
     *
     *  - [onStartup] skips the adaptive schedule; only a 60 s cooldown
     *    applies, collapsing bursts of calls into one request.
     *  - Otherwise the adaptive gate above decides whether to run at all.
     */
    suspend fun checkTrialLicence(onStartup: Boolean): TrialStatus {
        // The first readTrialState() result is discarded; the state used below is read again after
        // recordFirstLaunch(now).
        store.refreshToken()
        store.readTrialState()
        val now  = clock()
        store.recordFirstLaunch(now)
        val token = store.getToken()
        val state = store.readTrialState()
        val due = if (onStartup) {
            // A saved non-trial licence needs no trial.
            if (token != null && !token.isTrial()) false
            else {
                val ageMs = now - state.lastCheckMs
                // On startup this is due unless the last check was 0 to 59 999 ms ago. A negative
                // age, from the clock moving back, also counts as due.
                ageMs !in 0 until 60_000L
            }
        } else {
            val ageMs = now - state.lastCheckMs
            when {
                token != null && !token.isTrial() -> false
                state.preLaunch -> ageMs !in 0 until 86_400_000L
                // Eager install — no token-aware acceleration until a real
                // saved licence exists.
                token == null -> ageMs !in 0 until 3_600_000L
                else -> {
                    // A null premiumUntil falls back to expiresAt. Otherwise the earlier of the
                    // two wins.
                    val expiry = minOf(token.expiresAt, token.premiumUntil ?: token.expiresAt)
                    // expiry is in seconds and now is in ms. For example, expiry 1 000 s with now
                    // 900 000 ms leaves 100 000 ms, which counts as near expiry.
                    val msUntilExpMs = (expiry * 1000L) - now
                    val nearExpiry = msUntilExpMs < 86_400_000L
                    if (nearExpiry) ageMs !in 0 until 86_400_000L else false
                }
            }
        }
        if (!due) return TrialStatus.NOT_DUE

        // This is written before the network call, so it is recorded even when the request fails.
        store.prefs.edit().putLong("lastTrialCheckAt", now).apply()

        // Each field is capped before sending: fingerprint and model at 128 characters,
        // app_version at 32.
        val reqData = deviceInfoSource.create()
        val body = JSONObject()
            .put("hw", reqData.hardwareId)
            .put("fingerprint", reqData.fingerprint.take(128))
            .put("model", reqData.model.take(128))
            .put("app_version", "0.4.0".take(32))

        val req  = client.buildPostRequest("/devices/trial", body, null)
        val outcome = client.sendRequest(req, client.retryPolicy.value, ResponseParser(6))

        when (outcome) {
            is ApiSuccess -> {
                // This cast relies on ResponseParser(6) producing a TrialState.
                val grant = outcome.value as TrialState
                // Null when a non-trial licence is already saved.
                val acceptance = synchronized(store) {
                    // The token is re-read under the lock after the network wait. A non-trial
                    // licence saved meanwhile must not be replaced by the trial.
                    val fresh = store.getToken()
                    if (fresh == null || fresh.isTrial()) store.persistResponse(grant.deviceId, grant.license, true)
                    else null
                } ?: return TrialStatus.NOT_DUE
                return when (acceptance) {
                    is ValidResult   -> {
                        store.setPreLaunch(false)  // we made contact; clear the "not yet" restrictions
                        TrialStatus.TRIAL
                    }
                    is InvalidResult -> {
                        Log.w("PlayerApp", "Trial licence rejected: ${acceptance.failure}")
                        TrialStatus.FAILED
                    }
                }
            }
            is ApiError -> {
                if (outcome.isDisabled()) {
                    // Entering pre-launch mode (or staying in it).
                    store.setPreLaunch(true)
                    return TrialStatus.PRE_LAUNCH
                }
                Log.w("PlayerApp", "Trial check failed: ${outcome.detail} ${outcome.status}")
                return TrialStatus.FAILED
            }
            is NetworkError -> {
                Log.w("PlayerApp", "Trial check failed: ${outcome.error}")
                return TrialStatus.FAILED
            }
        }
    }
}
