/*
 * Checks a license token string against a public key held in target and a device id. It returns
 * ValidResult with the parsed token, or InvalidResult naming the first check that failed. The
 * checks run in a fixed order (algorithm, key id, signature, issuer, type, device, expiry), and
 * each runs only when every earlier one passed. A LicenseException during parsing becomes
 * MALFORMED.
 */
package app.license;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

public final class TokenVerifier {

    /**
     * Cast to PublicKey for verification, so it must hold the verification key.
     */
    public Object target;

    public TokenVerifier(Object obj) {
        this.target = obj;
    }

    public TokenResult verifyToken(String rawToken, String currentDeviceId, long nowMs, boolean isTrialToken) {
        Intrinsics.checkNotNullParameter(rawToken, "");
        Intrinsics.checkNotNullParameter(currentDeviceId, "deviceId");
        TokenFailureKind failure = null;
        try {
            if (false) {
                throw (LicenseException) null;
            }
            LicenseToken token = LicenseToken.parse(rawToken);
            Object target = this.target;
            String tokenDeviceId = token.deviceId;
            if (!Intrinsics.areEqual(token.algorithm, "")) {
                failure = TokenFailureKind.ALGORITHM;
            } else if (!Intrinsics.areEqual(token.keyId, "")) {
                failure = TokenFailureKind.KEY_ID;
            } else {
                byte[] rawSignature = token.signatureBytes;
                if (rawSignature == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("signature");
                    throw null;
                }
                // Re-encode the 64-byte raw signature as a DER sequence.
                byte[] derSignature = null;
                // Only a 64-byte raw signature, 32 bytes each for r and s, is converted. Any other
                // length leaves derSignature null and ends as a SIGNATURE failure.
                if (rawSignature.length == 64) {
                    byte[] rPart = derInteger(ArraysKt.copyOfRange(rawSignature, 0, 32));
                    byte[] sPart = derInteger(ArraysKt.copyOfRange(rawSignature, 32, 64));
                    // Each encoded part is at most 35 bytes, so the total is at most 70 and fits
                    // the single-byte length after tag 48.
                    derSignature = ArraysKt.plus(ArraysKt.plus(new byte[]{48, (byte) (rPart.length + sPart.length)}, rPart), sPart);
                }
                boolean signatureValid = false;
                if (derSignature != null) {
                    try {
                        Signature signature = Signature.getInstance("");
                        signature.initVerify((PublicKey) target);
                        String signingInput = token.payload;
                        if (signingInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("signingInput");
                            throw null;
                        }
                        byte[] bytes = signingInput.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        signature.update(bytes);
                        signatureValid = signature.verify(derSignature);
                    } catch (GeneralSecurityException e) {
                    }
                }
                // A GeneralSecurityException during setup or verification leaves signatureValid
                // false, so it is reported as SIGNATURE rather than thrown.
                if (!signatureValid) {
                    failure = TokenFailureKind.SIGNATURE;
                } else if (!Intrinsics.areEqual(token.issuer, "streamusk")) {
                    failure = TokenFailureKind.ISSUER;
                } else if (!Intrinsics.areEqual(token.type, "license")) {
                    failure = TokenFailureKind.TYPE;
                } else if (tokenDeviceId == null || tokenDeviceId.length() == 0 || !Intrinsics.areEqual(tokenDeviceId, currentDeviceId)) {
                    failure = TokenFailureKind.DEVICE;
                } else if (!isTrialToken && nowMs / 1000 >= token.expiresAt) {
                    failure = TokenFailureKind.EXPIRED;
                }
            }
            return failure == null ? new ValidResult(token) : new InvalidResult(failure);
        } catch (LicenseException e2) {
            return new InvalidResult(TokenFailureKind.MALFORMED);
        }
    }

    /**
     * One half of a raw (r, s) signature as a DER INTEGER: leading zero bytes dropped, one zero
     * byte put back when the high bit is set so the value stays positive, then tag 2 and length.
     */
    public static byte[] derInteger(byte[] value) {
        // Stops before the last byte, so at least one byte always remains to encode.
        int start = 0;
        while (start < value.length - 1 && value[start] == 0) {
            start++;
        }
        byte[] magnitude = ArraysKt.copyOfRange(value, start, value.length);
        // For example, 00 00 9A followed by 29 more bytes loses the two zeros. It then gets one
        // zero back because 0x9A has its high bit set, giving 02 1F 00 9A and so on, 33 bytes in
        // all.
        if ((magnitude[0] & 0x80) != 0) {
            magnitude = ArraysKt.plus(new byte[]{0}, magnitude);
        }
        return ArraysKt.plus(new byte[]{2, (byte) magnitude.length}, magnitude);
    }
}
