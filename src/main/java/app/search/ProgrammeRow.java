/*
 * A search row for one programme on a channel, with a subtitle line and a flag that shows the
 * archive icon when the row is bound. It is a value type: equals compares all four fields and
 * hashCode mixes all four, so equal rows hash alike.
 */
package app.search;

import util.HashCodes;

import kotlin.jvm.internal.Intrinsics;

import app.data.model.Channel;
import app.data.model.Programme;

public final class ProgrammeRow implements SearchRow {
    public final Programme programme;
    public final Channel channel;
    public final String subtitle;
    public final boolean playsFromArchive;

    /**
     * No field is null-checked here. hashCode and the adapter read programme and channel directly,
     * so both must be non-null.
     */
    public ProgrammeRow(Programme programme, Channel channel, String subtitle, boolean playsFromArchive) {
        this.programme = programme;
        this.channel = channel;
        this.subtitle = subtitle;
        this.playsFromArchive = playsFromArchive;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProgrammeRow)) {
            return false;
        }
        ProgrammeRow programmeRow = (ProgrammeRow) obj;
        if (!Intrinsics.areEqual(this.programme, programmeRow.programme)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channel, programmeRow.channel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subtitle, programmeRow.subtitle)) {
            return false;
        }
        if (this.playsFromArchive != programmeRow.playsFromArchive) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each earlier part is multiplied by 31 before the next field is added. 1231 and 1237 are
        // the values that Boolean.hashCode gives for true and false.
        return (HashCodes.combine((this.channel.hashCode() + (this.programme.hashCode() * 31)) * 31, 31, this.subtitle) + (this.playsFromArchive ? 1231 : 1237));
    }

    @Override
    public final String toString() {
        return "ProgrammeRow(programme=" + this.programme + ", channel=" + this.channel + ", subtitle=" + this.subtitle + ", playsFromArchive=" + this.playsFromArchive + ")";
    }
}
