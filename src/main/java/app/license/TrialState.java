/*
 * Holds a device id, licence text, a trialUntil time and an active flag as an immutable value
 * compared over all four.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class TrialState {

    public final String deviceId;

    public final String license;

    public final long trialUntil;

    public final boolean active;

    /**
     * The licenseToken parameter is stored as license and is plain String text, not a
     * LicenseToken.
     */
    public TrialState(String deviceId, String licenseToken, long trialUntil, boolean active) {
        this.deviceId = deviceId;
        this.license = licenseToken;
        this.trialUntil = trialUntil;
        this.active = active;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrialState)) {
            return false;
        }
        TrialState trialState = (TrialState) obj;
        return Intrinsics.areEqual(this.deviceId, trialState.deviceId) && Intrinsics.areEqual(this.license, trialState.license) && this.trialUntil == trialState.trialUntil && this.active == trialState.active;
    }

    @Override
    public final int hashCode() {
        int hash = (this.deviceId.hashCode() * 31 + this.license.hashCode()) * 31;
        // The boolean adds 1231 for true and 1237 for false, the same as Boolean.hashCode. Both
        // string fields must be non-null, because hashCode is called on each one directly.
        return (this.active ? 1231 : 1237) + ((Long.hashCode(this.trialUntil) + hash) * 31);
    }

    @Override
    public final String toString() {
        return "Trial(deviceId=" + this.deviceId + ", license=" + this.license + ", trialUntil=" + this.trialUntil + ", active=" + this.active + ")";
    }
}
