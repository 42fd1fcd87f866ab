package app.update

/**
 * What the app's update is doing, as [UpdateManager.updateEvents] publishes it: the states below,
 * or [UpdateAvailable], [UpdateDownloading], [UpdateInstalling] and [UpdateFailed].
 */
interface UpdateState

/** No check has succeeded yet and nothing is cached. */
data object UpdateIdle : UpdateState

/** The manifest is being fetched. */
data object UpdateChecking : UpdateState

/** The last check found no newer version. */
data object UpdateUpToDate : UpdateState
