package app.license;

import android.content.Context;
import android.content.SharedPreferences;

import arrays.ByteArrays;
import app.activation.ResponseParser;
import runtime.Intrinsics;
import text.CharsetConstants;

import java.security.MessageDigest;
import java.util.UUID;

public final class InstallIdHasher {
    public static final InstallIdHasher INSTANCE = new InstallIdHasher();

    public final String hashedInstallId(Context context) {
        try {
            String string;
            synchronized (this) {
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("license", 0);
                Intrinsics.d(sharedPreferences, "getSharedPreferences(...)");
                string = sharedPreferences.getString("installId", null);
                if (string == null) {
                    string = UUID.randomUUID().toString();
                    Intrinsics.d(string, "toString(...)");
                    sharedPreferences.edit().putString("installId", string).apply();
                }
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = "".concat(string).getBytes(CharsetConstants.HASH_INPUT);
            Intrinsics.d(bytes, "getBytes(...)");
            byte[] digest = messageDigest.digest(bytes);
            Intrinsics.d(digest, "digest(...)");
            return ByteArrays.joinToString(digest, new ResponseParser(7));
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
