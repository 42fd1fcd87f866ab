/*
 * Update state holding the manifest of a release that is newer and not yet downloaded. Equality,
 * hash and text form all follow that single manifest, so two instances with equal manifests count
 * as the same state.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

/** A newer version exists and has not been downloaded yet. */
public final class UpdateAvailable implements UpdateState {
    public final UpdateManifest manifest;

    public UpdateAvailable(UpdateManifest manifest) {
        this.manifest = manifest;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable other = (UpdateAvailable) o;
        return Intrinsics.areEqual(manifest, other.manifest);
    }

    @Override
    public final int hashCode() {
        return manifest.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(manifest=" + manifest + ")";
    }
}
