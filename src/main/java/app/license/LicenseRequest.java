/*
 * Describes a licence request by hardware id, fingerprint and model, compared by value. Its text
 * form also reports a fixed app version that is not a field.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseRequest {

    public final String hardwareId;

    public final String fingerprint;

    public final String model;

    public LicenseRequest(String hardwareId, String fingerprint, String model) {
        // Only model is checked for null here. equals and hashCode still call methods on
        // hardwareId and fingerprint, so those must be non-null too.
        Intrinsics.checkNotNullParameter(model, "model");
        this.hardwareId = hardwareId;
        this.fingerprint = fingerprint;
        this.model = model;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseRequest)) {
            return false;
        }
        LicenseRequest licenseRequest = (LicenseRequest) obj;
        return this.hardwareId.equals(licenseRequest.hardwareId) && this.fingerprint.equals(licenseRequest.fingerprint) && Intrinsics.areEqual(this.model, licenseRequest.model);
    }

    @Override
    public final int hashCode() {
        int hash = (this.hardwareId.hashCode() * 31 + this.fingerprint.hashCode()) * 31;
        // The trailing constant is the same for every instance. Only the three fields tell hashes
        // apart, and the constant never affects equality.
        return (this.model.hashCode() + hash) * 31 + 45750840;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Request(hw=");
        sb.append(this.hardwareId);
        sb.append(", fingerprint=");
        sb.append(this.fingerprint);
        sb.append(", model=");
        sb.append(this.model);
        sb.append(", appVersion=0.4.0)");
        return sb.toString();
    }
}
