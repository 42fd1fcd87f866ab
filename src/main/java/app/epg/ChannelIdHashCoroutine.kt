/*
 * Computes the installed channel-id fingerprint on the IO dispatcher for refresh comparisons.
 */
package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EpgRepository.channelIdHash(): Long = withContext(Dispatchers.IO) {
    // Lowercased as refreshGuide does, so both hashes match for one channel set.
    val installed = channelDao.getDistinctTvgIdsOnce()
        .map { it.lowercase() }
        .toHashSet()
    channelIdHash(installed)
}
