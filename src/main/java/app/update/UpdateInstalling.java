/*
 * Update state carrying the manifest being installed; two instances are equal exactly when their
 * manifests are equal, and hashCode and toString delegate to the manifest.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

/** The system is installing the package. */
public final class UpdateInstalling implements UpdateState {
    public final UpdateManifest manifest;

    public UpdateInstalling(UpdateManifest manifest) {
        this.manifest = manifest;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateInstalling)) {
            return false;
        }
        UpdateInstalling other = (UpdateInstalling) o;
        return Intrinsics.areEqual(manifest, other.manifest);
    }

    @Override
    public final int hashCode() {
        // Dereferences manifest, so instances are expected to hold a non-null one.
        return manifest.hashCode();
    }

    @Override
    public final String toString() {
        return "Installing(manifest=" + manifest + ")";
    }
}
