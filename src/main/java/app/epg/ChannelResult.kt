package app.epg

/**
 * What a channel number lookup found: a position in the shown list (InListCondition), a channel
 * of the whole playlist (InPlaylistCondition) or nothing (NotFound).
 */
interface ChannelResult

object NotFound : ChannelResult
