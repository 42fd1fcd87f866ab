/*
 * Represents a parsed licence token. parse splits a dot-separated string into three parts, decodes
 * the first two as the JSON header and claims, and copies their values into an immutable token.
 * The signing input and the decoded signature are set on the new object after construction, for a
 * verifier to check. Equality, hashing and the text form cover the raw string and every claim
 * field, so parsing the same text twice gives equal tokens.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseToken {

    /**
     * payload (the signing input) and signatureBytes take no part in equals, hashCode or toString.
     */
    public String payload;

    /**
     * parse sets this after construction, so a token built directly with the constructor leaves it
     * null.
     */
    public byte[] signatureBytes;

    /**
     * The full token string as received. It is the only value the constructor checks for non-null,
     * and it is what LicenseStore writes back to prefs.
     */
    public final String raw;

    public final String keyId;

    public final String algorithm;

    public final String issuer;

    public final String type;

    public final String userId;

    public final String deviceId;

    public final String plan;

    /**
     * Holds the List the constructor receives; parse fills it with the entitlement strings. equals
     * and hashCode call it with no null check, so it must be non-null.
     */
    public final Object entitlements;

    /**
     * Null when the premium_until claim is missing or is JSON null.
     */
    public final Long premiumUntil;

    public final long issuedAt;

    public final long expiresAt;

    public LicenseToken(String raw, String keyId, String algorithm, String issuer, String type, String userId, String deviceId, String plan, List entitlements, Long premiumUntil, long issuedAt, long expiresAt) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        this.raw = raw;
        this.keyId = keyId;
        this.algorithm = algorithm;
        this.issuer = issuer;
        this.type = type;
        this.userId = userId;
        this.deviceId = deviceId;
        this.plan = plan;
        this.entitlements = entitlements;
        this.premiumUntil = premiumUntil;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
    }

    /**
     * Splits a compact JWS "header.payload.signature" and reads its claims. payload keeps the
     * signing input (the first two parts) and signatureBytes the decoded third part for the
     * verifier. Anything that does not parse is a LicenseException.
     */
    public static LicenseToken parse(String raw) throws LicenseException {
        Intrinsics.checkNotNullParameter(raw, "raw");
        try {
            // The -1 limit keeps trailing empty parts. For example, "a.b." gives three parts with
            // an empty signature, not two parts.
            String[] parts = raw.split("\\.", -1);
            if (parts.length != 3) {
                // Thrown inside the try block, so the catch below turns it into a
                // LicenseException.
                throw new IllegalArgumentException("expected 3 parts, got " + parts.length);
            }
            // Each of the first two parts must decode to a JSON object; a JSON array or any other
            // text throws JSONException.
            JSONObject header = new JSONObject(new String(decodePart(parts[0]), StandardCharsets.UTF_8));
            JSONObject claims = new JSONObject(new String(decodePart(parts[1]), StandardCharsets.UTF_8));
            List<String> entitlements = new ArrayList<>();
            // A missing or non-array entitlements claim leaves the list empty rather than failing.
            JSONArray array = claims.optJSONArray("entitlements");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    entitlements.add(array.getString(i));
                }
            }
            Long premiumUntil = claims.isNull("premium_until") ? null : Long.valueOf(claims.getLong("premium_until"));
            // exp is read with getLong, so it is required and a token without it fails to parse. A
            // missing iat becomes 0.
            LicenseToken token = new LicenseToken(raw, optString(header, "kid"), optString(header, "alg"),
                    optString(claims, "iss"), optString(claims, "typ"), optString(claims, "sub"),
                    optString(claims, "device_id"), optString(claims, "plan"), entitlements, premiumUntil,
                    claims.optLong("iat", 0L), claims.getLong("exp"));
            // Built from the original text of the first two parts, not re-encoded, so the signing
            // input is exactly the text that was received.
            token.payload = parts[0] + "." + parts[1];
            token.signatureBytes = decodePart(parts[2]);
            return token;
        } catch (Exception e) {
            throw new LicenseException("Malformed licence token", e);
        }
    }

    private static byte[] decodePart(String part) {
        // URL_SAFE makes the decoder expect '-' and '_' in place of '+' and '/'.
        return Base64.decode(part, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String optString(JSONObject json, String name) throws JSONException {
        // An absent key and a JSON null both give null. A present non-string value is coerced by
        // getString, so a number comes back as its text.
        return json.isNull(name) ? null : json.getString(name);
    }

    public final boolean isTrial() {
        // True only when plan is exactly "trial"; a null plan gives false.
        return Intrinsics.areEqual(this.plan, "trial");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseToken)) {
            return false;
        }
        LicenseToken licenseToken = (LicenseToken) obj;
        // entitlements is compared with List equals, so the order of the entries matters.
        return Intrinsics.areEqual(this.raw, licenseToken.raw) && Intrinsics.areEqual(this.keyId, licenseToken.keyId) && Intrinsics.areEqual(this.algorithm, licenseToken.algorithm) && Intrinsics.areEqual(this.issuer, licenseToken.issuer) && Intrinsics.areEqual(this.type, licenseToken.type) && Intrinsics.areEqual(this.userId, licenseToken.userId) && Intrinsics.areEqual(this.deviceId, licenseToken.deviceId) && Intrinsics.areEqual(this.plan, licenseToken.plan) && this.entitlements.equals(licenseToken.entitlements) && Intrinsics.areEqual(this.premiumUntil, licenseToken.premiumUntil) && this.issuedAt == licenseToken.issuedAt && this.expiresAt == licenseToken.expiresAt;
    }

    @Override
    public final int hashCode() {
        int hash1 = this.raw.hashCode() * 31;
        String keyId = this.keyId;
        int hash2 = (hash1 + (keyId == null ? 0 : keyId.hashCode())) * 31;
        String algorithm = this.algorithm;
        int hash3 = (hash2 + (algorithm == null ? 0 : algorithm.hashCode())) * 31;
        String issuer = this.issuer;
        int hash4 = (hash3 + (issuer == null ? 0 : issuer.hashCode())) * 31;
        String type = this.type;
        int hash5 = (hash4 + (type == null ? 0 : type.hashCode())) * 31;
        String userId = this.userId;
        int hash6 = (hash5 + (userId == null ? 0 : userId.hashCode())) * 31;
        String deviceId = this.deviceId;
        int hash7 = (hash6 + (deviceId == null ? 0 : deviceId.hashCode())) * 31;
        String plan = this.plan;
        // Each field is folded as (hash + field) * 31 in the same order as equals, with a null
        // counting as 0.
        int hash8 = (this.entitlements.hashCode() + ((hash7 + (plan == null ? 0 : plan.hashCode())) * 31)) * 31;
        Long premiumUntil = this.premiumUntil;
        int hash9 = (hash8 + (premiumUntil != null ? premiumUntil.hashCode() : 0)) * 31;
        return (hash9 + Long.hashCode(this.issuedAt)) * 31 + Long.hashCode(this.expiresAt);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LicenseToken(raw=");
        sb.append(this.raw);
        sb.append(", keyId=");
        sb.append(this.keyId);
        sb.append(", algorithm=");
        sb.append(this.algorithm);
        sb.append(", issuer=");
        sb.append(this.issuer);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", userId=");
        sb.append(this.userId);
        sb.append(", deviceId=");
        sb.append(this.deviceId);
        sb.append(", plan=");
        sb.append(this.plan);
        sb.append(", entitlements=");
        sb.append(this.entitlements);
        sb.append(", premiumUntil=");
        sb.append(this.premiumUntil);
        sb.append(", issuedAt=");
        sb.append(this.issuedAt);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(")");
        return sb.toString();
    }
}
