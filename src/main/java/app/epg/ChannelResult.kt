package app.epg

/**
 * What a channel number lookup found: a position in the shown list (InList), a channel
 * of the whole playlist (InPlaylist) or nothing (NotFound).
 */
interface ChannelResult

object NotFound : ChannelResult
