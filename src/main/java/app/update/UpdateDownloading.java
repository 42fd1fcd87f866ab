/*
 * Update state for a download in progress, pairing the manifest with the current percent.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

/** Download in progress. */
public final class UpdateDownloading implements UpdateState {
    public final UpdateManifest manifest;
    public final int percent;

    public UpdateDownloading(UpdateManifest manifest, int percent) {
        this.manifest = manifest;
        this.percent  = percent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateDownloading)) {
            return false;
        }
        UpdateDownloading other = (UpdateDownloading) o;
        if (!Intrinsics.areEqual(manifest, other.manifest)) {
            return false;
        }
        // percent takes part in equality, so each new percent for the same manifest is a different
        // state value, while a repeated percent is equal.
        return percent == other.percent;
    }

    @Override
    public final int hashCode() {
        // A 31-based combination: a manifest hash of 7 at 40 percent gives 7 * 31 + 40 = 257.
        return manifest.hashCode() * 31 + percent;
    }

    @Override
    public final String toString() {
        return "Downloading(manifest=" + manifest + ", percent=" + percent + ")";
    }
}
