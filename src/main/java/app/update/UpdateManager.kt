/*
 * Decides whether a newer build is available and publishes the answer as an UpdateState through
 * updateEvents. performCheck either reuses the manifest JSON cached in shared preferences, when
 * the last check or last failure is recent, or fetches a fresh one, validates it in parseManifest
 * and caches it. resolveAction turns a manifest, or its absence, into the published state. The
 * mutex is shared with downloadUpdateJob, so a check started while a check or a download holds it
 * returns at once without changing state.
 */
package app.update

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import app.update.UpdateException as ManifestParseException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Checks for app updates, caches the last accepted manifest and exposes the resulting update state.
 */
class UpdateManager(
    @JvmField val application: Application,
    val scope: CoroutineScope
) {
    private val _updateEvents = MutableStateFlow<UpdateState>(UpdateIdle)
    val updateEvents = _updateEvents

    /**
     * Holds lastCheckAt, lastFailureAt and the raw manifest JSON, and is opened on first use.
     */
    private val prefs by lazy {
        application.getSharedPreferences("update_manifest", Context.MODE_PRIVATE)
    }

    internal val installer by lazy {
        UpdateDependencies(this, 1).invoke() as UpdateInstaller
    }

    val checking = AtomicBoolean(false)
    internal val mutex = Mutex()

    /**
     * Checks for an update unless another check or download is already running.
     *
     * @param force Ignores the check interval and the failure back-off, and reports a failed check
     * as an error instead of falling back to the cached manifest.
     */
    suspend fun performCheck(force: Boolean = false) {
        if (!mutex.tryLock()) return
        // The same timestamp serves the throttle test and whichever time gets stored, on success
        // or on failure.
        val now = System.currentTimeMillis()

        try {
            if (!force) {
                // A missing key defaults to 0, so an install that has never checked gets a huge
                // difference and is not throttled.
                val sinceLastCheck = now - prefs.getLong(PREF_LAST_CHECK_MS, 0L)
                val sinceLastFailure = now - prefs.getLong(PREF_LAST_FAILURE_MS, 0L)
                // A value counts as recent only inside [0, interval). For example, a check 2 hours
                // ago gives 7,200,000, which is inside 86,400,000, so the cache is used. A
                // negative difference from a clock set back falls outside the range and allows a
                // fetch.
                val isCheckFrequencyBound = sinceLastCheck !in 0 until CHECK_INTERVAL_MS
                val isFailureThrottleBound = sinceLastFailure !in 0 until FAILURE_BACKOFF_MS

                // A recent check or a recent failure means the cached manifest is used instead.
                if (!isCheckFrequencyBound || !isFailureThrottleBound) {
                    _updateEvents.value = loadCachedManifest().resolveAction()
                    return
                }
            }

            _updateEvents.value = UpdateChecking

            // Any fetch or validation error here lands in the generic catch below, which records
            // the failure time.
            val raw = fetchManifest()
            val manifest = parseManifest(raw)

            // Only a fully validated manifest is cached, stored as its raw JSON, and clearing
            // lastFailureAt lifts the back-off at once.
            prefs.edit()
                .putLong(PREF_LAST_CHECK_MS, now)
                .putString(PREF_MANIFEST, raw)
                .remove(PREF_LAST_FAILURE_MS)
                .apply()

            _updateEvents.value = manifest.resolveAction()
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            Log.w("ExampleApp", "Update check failed", e)
            // This starts the one-hour back-off, during which a non-forced check shows the cached
            // result.
            prefs.edit().putLong(PREF_LAST_FAILURE_MS, now).apply()

            // A forced check reports the failure, while a normal one falls back to the cached
            // manifest, if it still parses.
            _updateEvents.value =
                if (force) UpdateFailed(UpdateStep.CHECK, null)
                else loadCachedManifest().resolveAction()
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun fetchManifest(): String = withContext(Dispatchers.IO) {
        suspendCoroutineUninterceptedOrReturn<String> { FetchManifest(2, null).invoke(this, it) }
    }

    /**
     * Each check throws ManifestParseException with a reason, and the first failing field stops
     * parsing.
     */
    private fun parseManifest(json: String): UpdateManifest {
        val obj = try {
            JSONObject(json)
        } catch (e: JSONException) {
            throw ManifestParseException("not JSON: ${e.message}")
        }

        // A missing schemaVersion reads as -1 and is rejected like any value other than 1.
        if (obj.optInt("schemaVersion", -1) != 1) {
            throw ManifestParseException("unsupported schemaVersion ${obj.optInt("schemaVersion", -1)}")
        }

        val packageName = obj.optString("package")
        if (packageName != expectedPackage) {
            throw ManifestParseException("package '$packageName' is not $expectedPackage")
        }

        val versionCode = obj.optInt("versionCode", 0)
        if (versionCode <= 0) {
            throw ManifestParseException("bad versionCode")
        }

        val versionName = obj.optString("versionName").takeIf { it.isNotBlank() }
        if (versionName == null) {
            throw ManifestParseException("missing versionName")
        }

        val apkUrl = obj.optString("apkUrl")
        if (!apkUrl.startsWith("https://")) {
            throw ManifestParseException("apkUrl must be https")
        }

        val sha256 = obj.optString("sha256").lowercase(Locale.ROOT)
        if (!UpdateManifest.SHA256_PATTERN.matcher(sha256).matches()) {
            throw ManifestParseException("bad sha256")
        }

        val sizeBytes = obj.optLong("sizeBytes", 0)
        if (sizeBytes <= 0) {
            throw ManifestParseException("bad sizeBytes")
        }

        // An absent minSdk defaults to 1, which every device passes; minSdk 30 on an API 29 device
        // throws.
        val minSdk = obj.optInt("minSdk", 1)
        if (minSdk > Build.VERSION.SDK_INT) {
            throw ManifestParseException("needs Android API $minSdk, device has ${Build.VERSION.SDK_INT}")
        }

        return UpdateManifest(
            versionCode,
            versionName,
            minSdk,
            apkUrl,
            sha256,
            sizeBytes,
            obj.optString("releaseNotes"),
            obj.optBoolean("mandatory", false),
            obj.optInt("minSupportedVersionCode", 0),
            obj.optString("playStoreUrl").takeIf { !obj.isNull("playStoreUrl") && it.isNotBlank() },
        )
    }

    private fun loadCachedManifest(): UpdateManifest? {
        // The cache is re-validated on each read, so unreadable or rejected JSON yields null
        // instead of throwing.
        return prefs.getString(PREF_MANIFEST, null)?.let {
            runCatching { parseManifest(it) }.getOrNull()
        }
    }

    private fun UpdateManifest?.resolveAction(): UpdateState {
        if (this == null) {
            // UpToDate once a check has succeeded, Idle before any.
            return if (prefs.contains(PREF_LAST_CHECK_MS)) UpdateUpToDate else UpdateIdle
        }

        // For example, versionCode 5 against 4 gives UpdateAvailable, while 4 or lower gives
        // UpdateUpToDate.
        return if (versionCode > CURRENT_VERSION_CODE) {
            UpdateAvailable(this)
        } else {
            UpdateUpToDate
        }
    }

    private companion object {
        const val PREF_LAST_CHECK_MS = "lastCheckAt"
        const val PREF_LAST_FAILURE_MS = "lastFailureAt"
        const val PREF_MANIFEST = "manifest"

        /**
         * These are 24 hours and 1 hour in milliseconds: 86,400,000 and 3,600,000.
         */
        const val CHECK_INTERVAL_MS = 24L * 3600_000
        const val FAILURE_BACKOFF_MS = 1L * 3600_000

        // Version code of the installed build.
        const val CURRENT_VERSION_CODE = 4

        /**
         * Every manifest must name this package, and parseManifest rejects any other.
         */
        val expectedPackage = "com.elrizo.tv".removeSuffix(".debug")
    }
}
