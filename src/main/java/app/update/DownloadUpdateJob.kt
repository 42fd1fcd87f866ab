/*
 * Downloads and installs an update while holding the manager's mutex, so it never overlaps a check
 * or another download. The installer's progress callback drives updateEvents as UpdateDownloading,
 * and success ends in UpdateInstalling.
 */
package app.update

import android.util.Log
import java.util.concurrent.CancellationException

/**
 * Downloads and installs [manifest], publishing progress and failures through [UpdateManager.updateEvents].
 */
suspend fun UpdateManager.downloadUpdateJob(manifest: UpdateManifest) {
    if (!mutex.tryLock()) return

    try {
        updateEvents.value = UpdateDownloading(manifest, 0)

        installer.install(
            manifest,
            { progress ->
                updateEvents.value = UpdateDownloading(manifest, progress)
            }
        )

        updateEvents.value = UpdateInstalling(manifest)
    } catch (e: UpdateException) {
        Log.w("ExampleApp", "Update rejected", e)
        // UpdateException is reported as a checksum failure, while any other non-cancellation
        // error is reported as a download failure.
        updateEvents.value = UpdateFailed(UpdateStep.CHECKSUM, manifest)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("ExampleApp", "Update download failed", e)
        updateEvents.value = UpdateFailed(UpdateStep.DOWNLOAD, manifest)
    } finally {
        mutex.unlock()
    }
}
