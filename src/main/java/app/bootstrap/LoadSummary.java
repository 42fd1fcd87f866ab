/*
 * Immutable pair of counts from a playlist import, compared by value: two summaries are equal
 * exactly when both counts match, and the hash folds them together.
 */
package app.bootstrap;

/** Result of a playlist import: channels stored and groups (categories) found. */
public final class LoadSummary {

    public final int channels;

    public final int groups;

    public LoadSummary(int channels, int groups) {
        this.channels = channels;
        this.groups = groups;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoadSummary)) {
            return false;
        }
        LoadSummary summary = (LoadSummary) other;
        return this.channels == summary.channels && this.groups == summary.groups;
    }

    @Override
    public final int hashCode() {
        // For 100 channels in 5 groups this gives 100 * 31 + 5 = 3105; very large counts only wrap
        // around.
        return this.channels * 31 + this.groups;
    }

    @Override
    public final String toString() {
        return "LoadSummary(channels=" + this.channels + ", groups=" + this.groups + ")";
    }
}
