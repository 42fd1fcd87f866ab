package util

import app.data.model.Channel

/** The channel's stable key, as [ChannelKeys.keyOf] gives it. */
fun Channel.channelKeyOf(): String = ChannelKeys.keyOf(this)
