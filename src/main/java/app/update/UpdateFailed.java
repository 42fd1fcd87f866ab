/*
 * Update state recording which UpdateStep failed and, when known, the manifest being handled. The
 * manifest may be null, and equality and hashing treat a null manifest as a value of its own.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

/** The last update attempt failed at [reason]. */
public final class UpdateFailed implements UpdateState {
    public final UpdateStep     reason;
    public final UpdateManifest manifest;

    public UpdateFailed(UpdateStep reason, UpdateManifest manifest) {
        this.manifest = manifest;
        this.reason   = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateFailed)) {
            return false;
        }
        UpdateFailed other = (UpdateFailed) o;
        // Compared with != since enum constants are unique instances.
        if (reason != other.reason) {
            return false;
        }
        return Intrinsics.areEqual(manifest, other.manifest);
    }

    @Override
    public final int hashCode() {
        int result = reason.hashCode() * 31;
        UpdateManifest manifest = this.manifest;
        // A null manifest adds 0, so Failed(CHECK, null) hashes to CHECK's hash times 31.
        return result + (manifest == null ? 0 : manifest.hashCode());
    }

    @Override
    public final String toString() {
        return "Failed(reason=" + reason + ", manifest=" + manifest + ")";
    }
}
