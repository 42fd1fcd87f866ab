package com.elrizo.tv

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import app.bootstrap.ActivityTracker
import app.bootstrap.HttpClientFactory
import app.bootstrap.LoadSummary
import com.elrizo.tv.data.db.MuskDatabase
import app.epg.EpgRepository
import app.epg.PlaylistRepository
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
import license.AccessState
import app.license.ActiveLicense
import app.license.ExpiredAccess
import app.license.FreeState
import app.license.InactiveLicense
import license.InvalidLicense
import app.license.LicenseDependencies
import license.LicenseStore
import license.NoLicense
import app.license.TrialActive
import license.ValidLicense
import app.data.model.Playlist
import app.network.CrashHandler
import app.network.TrustManagers
import util.LicenseValidator

class ElriZoApp : Application() {

    private val databaseLazy = lazy { MuskDatabase.getInstance(this) }
    private val repositoryLazy = lazy { PlaylistRepository(database.playlistDao(), database.channelDao(), database.programDao()) }
    private val playlistDbLazy = lazy { PlaylistDatabase(database.playlistDao(), database.channelDao(), database.blockedChannelDao()) }
    private val apiServiceLazy = lazy { EpgRepository(database.epgCacheDao()) }
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val importerLazy = lazy { PlaylistImporter(this) }
    private val accountServiceLazy = lazy { LicenseStore(this) }
    private val trialStateLazy = lazy { LicenseDependencies(accountService) }
    private val idleStateLazy = lazy { HttpClientFactory().create() }
    private val downloaderLazy = lazy { PlaylistDownloader(this) }
    private val exporterLazy = lazy { PlaylistExporter(this) }
    private val importLock = Mutex()
    private val downloadProgress = MutableStateFlow(0L)
    val downloadProgressView: StateFlow<Long> = downloadProgress
    private val refreshLock = Mutex()
    private var syncJob: Job? = null
    private val preferencesLazy = lazy {
        getSharedPreferences("state", MODE_PRIVATE)
    }
    private val dataStoreLazy = lazy { AppDataStore(this) }
    private val sessionCounter = MutableStateFlow(0)
    private val lifecycleCallbacks = ActivityTracker(this)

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

    private val preferences: SharedPreferences
        get() = preferencesLazy.value

    override fun onCreate() {
        super.onCreate()
        val crashDir = filesDir
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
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
        syncJob = appScope.launch {
            delay(delayMillis)
            cacheArtwork(playlist)
        }
    }

    suspend fun importPlaylist(playlist: Playlist, file: File): LoadSummary {
        refreshLock.lock()
        try {
            val (playlistId, channelCount) = repository.importFromFile(playlist, file)
            preferences.edit()
                .putBoolean("headerRead:$playlistId", true)
                .putInt("dataVersion:$playlistId", 5)
                .apply()
            val channels = repository.getChannels(playlistId)
            return LoadSummary(channelCount, channels.size)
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
        initialized = true
    }

    fun hasValidAccess(): Boolean {
        if (!initialized) return true
        val dependencies = trialStateLazy.value
        val license = dependencies.currentLicense()
        val trial = dependencies.trial()
        val now = dependencies.clock()
        val state: AccessState = when (val check = LicenseValidator.validate(license, now / 1000)) {
            is ValidLicense -> ActiveLicense(check.license)
            is InvalidLicense -> InactiveLicense(check.reason)
            is NoLicense -> if (trial.isFree) {
                FreeState
            } else if (license == null && !trial.isConsumed) {
                // The trial starts now when no start time was stored yet.
                var startedAt = trial.startedAt
                if (startedAt <= 0L) {
                    startedAt = now
                }
                if (now - startedAt < TRIAL_DURATION_MS) {
                    TrialActive(startedAt + TRIAL_DURATION_MS)
                } else {
                    ExpiredAccess
                }
            } else {
                ExpiredAccess
            }
        }
        return state.grantsAccess()
    }

    fun cacheArtwork(playlist: Playlist) {
        val epgUrl = playlist.epgUrl?.takeUnless { it.isBlank() } ?: return
        appScope.launch {
            apiService.refresh(epgUrl, playlist)
        }
    }

    companion object {
        @JvmField
        val INITIAL_FLAG = 0

        // Seven days in milliseconds.
        private const val TRIAL_DURATION_MS = 604_800_000L
    }
}
