/*
 * Holds one device-code response as an immutable value: a code, a display code, a device secret,
 * an expiry and an interval in seconds, and a verification URL. Equality, hashing and the text
 * form cover all six fields.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceCode {

    public final String code;

    public final String displayCode;

    public final String deviceSecret;

    public final int expiresInSeconds;

    public final int intervalSeconds;

    public final String verificationUrl;

    /**
     * The constructor takes the two ints first, which differs from the field order. Callers must
     * follow this order, because swapping two String arguments still compiles.
     */
    public DeviceCode(int expiresInSeconds, int intervalSeconds, String code, String displayCode, String deviceSecret, String verificationUrl) {
        this.code = code;
        this.displayCode = displayCode;
        this.deviceSecret = deviceSecret;
        this.expiresInSeconds = expiresInSeconds;
        this.intervalSeconds = intervalSeconds;
        this.verificationUrl = verificationUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceCode)) {
            return false;
        }
        DeviceCode deviceCode = (DeviceCode) obj;
        return Intrinsics.areEqual(this.code, deviceCode.code) && Intrinsics.areEqual(this.displayCode, deviceCode.displayCode) && Intrinsics.areEqual(this.deviceSecret, deviceCode.deviceSecret) && this.expiresInSeconds == deviceCode.expiresInSeconds && this.intervalSeconds == deviceCode.intervalSeconds && Intrinsics.areEqual(this.verificationUrl, deviceCode.verificationUrl);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the order code, displayCode, deviceSecret, expiresInSeconds,
        // intervalSeconds, verificationUrl, multiplying by 31 between each step. This matches
        // equals field for field. Every String field must be non-null, because hashCode is called
        // on each one directly.
        return this.verificationUrl.hashCode() + ((((((((this.code.hashCode() * 31) + this.displayCode.hashCode()) * 31) + this.deviceSecret.hashCode()) * 31 + this.expiresInSeconds) * 31) + this.intervalSeconds) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DeviceCode(code=");
        sb.append(this.code);
        sb.append(", displayCode=");
        sb.append(this.displayCode);
        sb.append(", deviceSecret=");
        sb.append(this.deviceSecret);
        sb.append(", expiresInSeconds=");
        sb.append(this.expiresInSeconds);
        sb.append(", intervalSeconds=");
        sb.append(this.intervalSeconds);
        sb.append(", verificationUrl=");
        sb.append(this.verificationUrl);
        sb.append(")");
        return sb.toString();
    }
}
