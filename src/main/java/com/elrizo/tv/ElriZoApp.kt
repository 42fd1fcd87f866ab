/*
 * Application subclass that owns the app-wide objects: the Room database, playlist and guide
 * repositories, licence store and trial checker. Each is built lazily on first use and shared
 * through read-only properties. Callers should run initialize once, off the main thread, before
 * relying on accessState, because until then hasValidAccess answers true. Playlist import is
 * serialized by a mutex. Guide refreshes go through startSync or refreshGuide, which skip
 * playlists without a guide URL.
 */
package com.elrizo.tv

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import app.bootstrap.ActivityTracker
import app.bootstrap.DelegatingAction
import app.bootstrap.HttpClientFactory
import app.bootstrap.LoadSummary
import app.bootstrap.ServiceFactory
import com.elrizo.tv.data.db.MuskDatabase
import app.epg.EpgRepository
import app.epg.PlaylistDownloader
import app.epg.PlaylistRepository
import app.epg.PlaylistStore
import app.epg.RoomTransactionRunner
import app.guide.AppDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import app.license.AccessResult
import app.license.ActiveLicense
import app.license.Locked
import app.license.PreLaunch
import app.license.LicenceApiClient
import app.license.InvalidResult
import app.license.LicenseDependencies
import app.license.LicenseManager
import app.license.LicenseStore
import app.license.LicenseToken
import app.license.TrialActive
import app.license.TrialChecker
import app.license.TrialState2
import app.license.TokenVerifier
import app.license.ValidResult
import app.data.model.Playlist
import app.network.CrashHandler
import app.network.PoolConfigs
import app.network.TrustManagers
import util.LicenseValidator

class ElriZoApp : Application() {

    /**
     * Each lazy below is created on first access through its property, and Kotlin's default lazy
     * is synchronized, so concurrent first reads share one instance.
     */
    private val databaseLazy = lazy { MuskDatabase.getInstance(this) }
    /**
     * Creating the repository forces the database lazy, and the downloader takes its pool from
     * PoolConfigs.mediumPool.
     */
    private val repositoryLazy = lazy { PlaylistRepository(database.playlistDao(), database.channelDao(), database.favoriteDao(), database.hiddenChannelDao(), database.channelOrderDao(), PlaylistDownloader(PoolConfigs.mediumPool.value), RoomTransactionRunner(database)) }
    private val apiServiceLazy = lazy { EpgRepository(AppDatabase(filesDir), database.channelDao(), cacheDir) }
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its siblings.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val accountServiceLazy = lazy { LicenseStore(this, TokenVerifier(null)) }
    private val trialStateLazy = lazy { LicenseDependencies(DelegatingAction(accountService, 0), DelegatingAction(accountService, 1)) }
    val idleStateLazy = lazy { LicenceApiClient() }
    /**
     * downloaderLazy and exporterLazy share the same LicenceApiClient instance and the same
     * appScope.
     */
    val downloaderLazy = lazy { LicenseManager(accountService, idleStateLazy.value, appScope) }
    val exporterLazy = lazy { TrialChecker(accountService, idleStateLazy.value, ServiceFactory(this), appScope) }
    private val importLock = Mutex()
    private val downloadProgress = MutableStateFlow(0L)
    /**
     * Read-only view of downloadProgress, so only this class can change the value.
     */
    val downloadProgressView: StateFlow<Long> = downloadProgress
    private val refreshLock = Mutex()
    private var syncJob: Job? = null
    private val preferencesLazy = lazy {
        getSharedPreferences("state", MODE_PRIVATE)
    }
    private val dataStoreLazy = lazy { PlaylistStore(this) }
    val offsetFlow = MutableStateFlow(0)
    private val lifecycleCallbacks = ActivityTracker(this)
    val updateManager = lazy { app.update.UpdateManager(this, appScope) }

    @Volatile
    private var initialized = false

    val database: MuskDatabase
        get() = databaseLazy.value

    val repository: PlaylistRepository
        get() = repositoryLazy.value

    val apiService: EpgRepository
        get() = apiServiceLazy.value

    val accountService: LicenseStore
        get() = accountServiceLazy.value

    val stateRepository: PlaylistStore
        get() = dataStoreLazy.value

    val epgRepository: EpgRepository
        get() = apiService

    val licenseDependencies: LicenseDependencies
        get() = trialStateLazy.value

    val trialChecker: TrialChecker
        get() = exporterLazy.value

    val downloader: LicenseManager
        get() = downloaderLazy.value

    private val preferences: SharedPreferences
        get() = preferencesLazy.value

    override fun onCreate() {
        super.onCreate()
        val crashDir = filesDir
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous default handler is passed in so that CrashHandler can wrap it, and the
        // handler is given filesDir.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(defaultHandler, crashDir))
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        if (Build.VERSION.SDK_INT < 24) {
            TrustManagers.appContext = applicationContext
        }
    }

    // Starts a new sync only when no earlier one is still running.
    fun startSync(playlist: Playlist, delayMillis: Long) {
        val job = syncJob
        if (job != null && job.isActive) return
        // The job covers only the delay and the call to refreshGuide, which launches the refresh
        // in its own coroutine. So syncJob is finished once that launch returns, not when the
        // refresh ends.
        syncJob = appScope.launch {
            delay(delayMillis)
            refreshGuide(playlist)
        }
    }

    suspend fun importPlaylist(playlist: Playlist, file: File): LoadSummary {
        // The lock is held across the save, the preference writes and the group lookup, and
        // finally releases it even when savePlaylist or getGroupTitles throws.
        refreshLock.lock()
        try {
            val (playlistId, channelCount) = repository.savePlaylist(playlist, file)
            // Flags are stored per playlist id, so id 7 writes "headerRead:7" and "dataVersion:7";
            // apply commits them asynchronously.
            preferences.edit()
                .putBoolean("headerRead:$playlistId", true)
                .putInt("dataVersion:$playlistId", 5)
                .apply()
            val groupTitles = repository.getGroupTitles(playlistId)
            return LoadSummary(channelCount, groupTitles.size)
        } finally {
            refreshLock.unlock()
        }
    }

    suspend fun initialize() {
        if (initialized) return
        withContext(Dispatchers.IO) {
            // Create the stores off the main thread.
            database
            accountService
            preferences
        }
        // This is set only after all three stores exist, so a second call returns at once.
        initialized = true
    }

    fun hasValidAccess(): Boolean {
        // Before initialize finishes, access is reported as granted without reading the licence
        // store.
        if (!initialized) return true
        return accessState().isUnlocked()
    }

    // What the stored licence and the trial grant now (the settings screens show it).
    fun accessState(): AccessResult {
        val dependencies = trialStateLazy.value
        // These casts throw ClassCastException if the dependencies return other types, and only
        // the licence may be null.
        val license = dependencies.primary() as LicenseToken?
        val trial = dependencies.secondary() as TrialState2
        val now = dependencies.fallback() as Long
        // The validator gets seconds, so a now of 5_000 ms is passed as 5. A null result means no
        // verdict, and the trial state then decides.
        val state: AccessResult = when (val check = LicenseValidator.validate(license, now / 1000)) {
            is ValidResult -> ActiveLicense(check.token)
            is InvalidResult -> Locked.INSTANCE
            // Order matters: pre-launch wins first. After that, a trial is only possible when
            // there is no licence and none was ever received, and anything else locks.
            null -> if (trial.preLaunch) {
                PreLaunch.INSTANCE
            } else if (license == null && !trial.licenceEverReceived) {
                // The trial starts now when no start time was stored yet.
                var startedAt = trial.firstLaunchMs
                if (startedAt <= 0L) {
                    startedAt = now
                }
                // Example: with no stored start, startedAt equals now, elapsed is 0, and the
                // result is TrialActive(now + 604_800_000). A start 700_000_000 ms ago exceeds the
                // limit and locks.
                if (now - startedAt < TRIAL_DURATION_MS) {
                    TrialActive(startedAt + TRIAL_DURATION_MS)
                } else {
                    Locked.INSTANCE
                }
            } else {
                Locked.INSTANCE
            }
        }
        return state
    }

    fun refreshGuide(playlist: Playlist) {
        // A null or blank guide URL returns before any coroutine is launched.
        val epgUrl = playlist.epgUrl?.takeUnless { it.isBlank() } ?: return
        appScope.launch {
            apiService.refresh(epgUrl, playlist)
        }
    }

    companion object {
        // Seven days in milliseconds.
        private const val TRIAL_DURATION_MS = 604_800_000L
    }
}
