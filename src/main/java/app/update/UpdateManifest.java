/*
 * Immutable value describing one release: version identifiers, compatibility limits, where to
 * fetch the APK and how to verify it, release text and a store link. equals compares all ten
 * fields, hashCode folds the same fields in the same order, and toString lists them in constructor
 * order. InstallUpdateAction reads apkUrl, sizeBytes and sha256 to download and check the package.
 */
package app.update;

import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

/** The hosted manifest describing one release. */
public final class UpdateManifest {
    public final int     versionCode;
    public final String  versionName;
    public final int     minSupportedVersionCode;
    public final int     minSdk;
    public final String  apkUrl;
    public final String  releaseNotes;
    /**
     * Must be lowercase hex to match, since the installer compares it character for character with
     * its own lowercase digest.
     */
    public final String  sha256;
    /**
     * Exact expected APK length in bytes; the installer fails on any body longer or shorter than
     * this.
     */
    public final long    sizeBytes;
    public final String  playStoreUrl;
    public final boolean mandatory;

    /**
     * Parameter order differs from field order: minSdk is third and minSupportedVersionCode ninth,
     * so positional callers must follow this signature.
     */
    public UpdateManifest(int versionCode, String versionName, int minSdk, String apkUrl, String sha256,
            long sizeBytes, String releaseNotes, boolean mandatory, int minSupportedVersionCode, String playStoreUrl) {
        this.versionCode             = versionCode;
        this.versionName             = versionName;
        this.minSdk                  = minSdk;
        this.apkUrl                  = apkUrl;
        this.sha256                  = sha256;
        this.sizeBytes               = sizeBytes;
        this.releaseNotes            = releaseNotes;
        this.mandatory               = mandatory;
        this.minSupportedVersionCode = minSupportedVersionCode;
        this.playStoreUrl            = playStoreUrl;
    }

    /**
     * Matches exactly 64 lowercase hex characters, the length and case of the digest
     * InstallUpdateAction computes.
     */
    public static final Pattern SHA256_PATTERN = Pattern.compile("[0-9a-f]{64}");

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateManifest)) {
            return false;
        }
        UpdateManifest other = (UpdateManifest) o;
        if (versionCode != other.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(versionName, other.versionName)) {
            return false;
        }
        if (minSdk != other.minSdk) {
            return false;
        }
        if (!Intrinsics.areEqual(apkUrl, other.apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(sha256, other.sha256)) {
            return false;
        }
        if (sizeBytes != other.sizeBytes) {
            return false;
        }
        if (!Intrinsics.areEqual(releaseNotes, other.releaseNotes)) {
            return false;
        }
        if (mandatory != other.mandatory) {
            return false;
        }
        if (minSupportedVersionCode != other.minSupportedVersionCode) {
            return false;
        }
        return Intrinsics.areEqual(playStoreUrl, other.playStoreUrl);
    }

    @Override
    public final int hashCode() {
        // Fields enter in equals order with a factor of 31 between them; strings go through
        // HashCodes.combine.
        int result = HashCodes.combine(HashCodes.combine((HashCodes.combine(versionCode * 31, 31, versionName) + minSdk) * 31, 31, apkUrl), 31, sha256);
        long size = this.sizeBytes;
        // The long is folded as size ^ (size >>> 32) and the boolean as 1231 or 1237, the same
        // values Long.hashCode and Boolean.hashCode give.
        int rest = ((HashCodes.combine((result + (int) (size ^ size >>> 32)) * 31, 31, releaseNotes) + (mandatory ? 1231 : 1237)) * 31
                + minSupportedVersionCode) * 31;
        String playStoreUrl = this.playStoreUrl;
        // playStoreUrl alone is null-checked here and adds 0 when absent.
        return rest + (playStoreUrl == null ? 0 : playStoreUrl.hashCode());
    }

    @Override
    public final String toString() {
        return "UpdateManifest(versionCode=" + versionCode + ", versionName=" + versionName + ", minSdk=" + minSdk
                + ", apkUrl=" + apkUrl + ", sha256=" + sha256 + ", sizeBytes=" + sizeBytes + ", releaseNotes="
                + releaseNotes + ", mandatory=" + mandatory + ", minSupportedVersionCode=" + minSupportedVersionCode
                + ", playStoreUrl=" + playStoreUrl + ")";
    }
}
