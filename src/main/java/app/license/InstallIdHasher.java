/*
 * Derives a stable per-install identifier. A random UUID is created on first use and stored under
 * installId in the "license" shared preferences, and every call returns its SHA-256 digest. Calls
 * through the shared INSTANCE serialize the read-or-create step.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

import app.activation.ResponseParser;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.security.MessageDigest;
import java.util.UUID;

public final class InstallIdHasher {
    public static final InstallIdHasher INSTANCE = new InstallIdHasher();

    public final String hashedInstallId(Context context) {
        try {
            String string;
            // The lock stops two first calls from each generating and storing a different UUID.
            // apply writes to disk asynchronously, but later reads see the new value at once.
            synchronized (this) {
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("license", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                string = sharedPreferences.getString("installId", null);
                if (string == null) {
                    string = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                    sharedPreferences.edit().putString("installId", string).apply();
                }
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = "".concat(string).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = messageDigest.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            // Each byte of the 32-byte digest is rendered through ResponseParser(7), and the
            // results are joined with no separator, prefix or postfix and no length limit.
            return ArraysKt.joinToString(digest, "", "", "", -1, "...", new ResponseParser(7));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
