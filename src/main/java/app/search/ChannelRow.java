/*
 * A search row that wraps one channel. Equality and hashing follow the channel alone, so two rows
 * built for equal channels count as the same row.
 */
package app.search;

import kotlin.jvm.internal.Intrinsics;

import app.data.model.Channel;

public final class ChannelRow implements SearchRow {
    public final Channel channel;

    public ChannelRow(Channel channel) {
        // A null channel throws here at construction, so hashCode and toString can read the field
        // without a check.
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelRow)) {
            return false;
        }
        ChannelRow channelRow = (ChannelRow) obj;
        if (!Intrinsics.areEqual(this.channel, channelRow.channel)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.channel.hashCode();
    }

    @Override
    public final String toString() {
        return "ChannelRow(channel=" + this.channel + ")";
    }
}
