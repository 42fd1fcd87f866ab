/*
 * Holds a successful claim as a device id and licence text, one ClaimResult variant, compared by
 * value.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class ClaimedResult implements ClaimResult {

    public final String deviceId;

    public final String license;

    public ClaimedResult(String deviceId, String license) {
        this.deviceId = deviceId;
        this.license = license;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClaimedResult)) {
            return false;
        }
        ClaimedResult claimedResult = (ClaimedResult) obj;
        // The fields are compared null-safely, and a difference in either one makes the objects
        // unequal.
        if (!Intrinsics.areEqual(this.deviceId, claimedResult.deviceId) || !Intrinsics.areEqual(this.license, claimedResult.license)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both fields must be non-null here because hashCode is called on each directly. For
        // example, deviceId "a" and license "b" give 97*31+98 = 3105.
        int hash = this.deviceId.hashCode() * 31;
        return this.license.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Claimed(deviceId=" + this.deviceId + ", license=" + this.license + ")";
    }
}
