/*
 * Keeps the licence token in the "license" SharedPreferences file and publishes the verified token
 * in tokenState. A token is verified through TokenVerifier against a device id and the clock's
 * time before it is kept, and a stored token that fails verification is wiped. The loaded flag
 * makes the stored token be read at most once. revision rises by one on each clear, new token or
 * change to the pre-launch flag.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import app.bootstrap.HttpClientFactory;
import kotlin.NoWhenBranchMatchedException;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class LicenseStore {

    public final TokenVerifier verifier;

    public final Function0 clock;

    public final SharedPreferences prefs;

    public final MutableStateFlow tokenState;

    public final MutableStateFlow revision;

    /**
     * Once true it stays true, and refreshToken then skips reading prefs.
     */
    public boolean loaded;

    public LicenseStore(Context context, TokenVerifier tokenVerifier) {
        HttpClientFactory httpClientFactory = new HttpClientFactory(1);
        this.verifier = tokenVerifier;
        // The clock is this HttpClientFactory used as a Function0. Its result is read as a Number
        // and passed to verifyToken as the current time.
        this.clock = httpClientFactory;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("license", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
        // Starts with no token; refreshToken fills it on first use.
        this.tokenState = StateFlowKt.MutableStateFlow(null);
        this.revision = StateFlowKt.MutableStateFlow(0);
    }

    public final void bumpRevision() {
        MutableStateFlow counter = this.revision;
        // Each call raises the count by exactly one, so 4 becomes 5.
        counter.setValue(Integer.valueOf(((Number) counter.getValue()).intValue() + 1));
    }

    public final synchronized void clearLicense() {
        // apply() writes asynchronously, so the in-memory state below changes before the disk
        // write finishes. firstLaunchAt, preLaunch and licenceEverReceived are kept.
        this.prefs.edit().remove("token").remove("deviceId").remove("lastRefreshAttemptAt").apply();
        // Setting loaded stops a later refreshToken from reloading a token that is being removed.
        this.loaded = true;
        this.tokenState.setValue(null);
        bumpRevision();
    }

    public final LicenseToken getToken() {
        // Returns null when no token is stored or when the stored one failed verification.
        refreshToken();
        return (LicenseToken) this.tokenState.getValue();
    }

    public final synchronized void refreshToken() {
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        String token = this.prefs.getString("token", null);
        if (token == null) {
            return;
        }
        String storedDeviceId = this.prefs.getString("deviceId", null);
        // A missing device id is verified as the empty string.
        String deviceId = storedDeviceId == null ? "" : storedDeviceId;
        // The stored token is verified with fromStorage true, while claimLicense passes false for
        // a new token.
        TokenResult result = this.verifier.verifyToken(token, deviceId, ((Number) this.clock.invoke()).longValue(), true);
        if (result instanceof ValidResult) {
            this.tokenState.setValue(((ValidResult) result).token);
        } else {
            if (!(result instanceof InvalidResult)) {
                // Only ValidResult and InvalidResult are handled; any other TokenResult throws.
                throw new NoWhenBranchMatchedException();
            }
            // Any failure wipes the token, the device id and the last refresh attempt time, and
            // bumps revision.
            clearLicense();
        }
    }

    public final synchronized void recordFirstLaunch(long launchedAt) {
        // A value of 0 means unset, so only the first recorded launch time is kept.
        if (this.prefs.getLong("firstLaunchAt", 0L) == 0) {
            this.prefs.edit().putLong("firstLaunchAt", launchedAt).apply();
        }
    }

    public final synchronized TokenResult claimLicense(String deviceId, String jwt) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(jwt, "jwt");
        // Runs under the store's lock, which also guards the prefs write and the revision bump
        // inside persistResponse.
        return persistResponse(deviceId, jwt, false);
    }

    public final synchronized void setPreLaunch(boolean preLaunch) {
        // Nothing is written and revision is not bumped when the value is unchanged.
        if (this.prefs.getBoolean("preLaunch", false) == preLaunch) {
            return;
        }
        this.prefs.edit().putBoolean("preLaunch", preLaunch).apply();
        bumpRevision();
    }

    /**
     * Only a ValidResult is stored and published. An InvalidResult leaves prefs, tokenState and
     * revision untouched and is returned to the caller.
     */
    public final TokenResult persistResponse(String deviceId, String jwt, boolean fromStorage) {
        long now = ((Number) this.clock.invoke()).longValue();
        TokenResult result = this.verifier.verifyToken(jwt, deviceId, now, fromStorage);
        if (result instanceof ValidResult) {
            // licenceEverReceived is set here and is not removed by clearLicense, so it stays true
            // after a licence is dropped.
            this.prefs.edit().putString("token", ((ValidResult) result).token.raw).putString("deviceId", deviceId).putBoolean("licenceEverReceived", true).apply();
            this.loaded = true;
            this.tokenState.setValue(((ValidResult) result).token);
            bumpRevision();
        }
        return result;
    }

    public final TrialState2 readTrialState() {
        SharedPreferences sharedPreferences = this.prefs;
        // Missing keys read as 0 or false. The arguments are first launch time, licence ever
        // received, pre-launch and last trial check, in that order.
        return new TrialState2(sharedPreferences.getLong("firstLaunchAt", 0L), sharedPreferences.getBoolean("licenceEverReceived", false), sharedPreferences.getBoolean("preLaunch", false), sharedPreferences.getLong("lastTrialCheckAt", 0L));
    }
}
