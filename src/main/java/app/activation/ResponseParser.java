/*
 * One Function1 whose behaviour is chosen by the kind passed at construction. Kind 0 filters
 * context elements. Kinds 2, 3, 5 and 6 turn JSON replies into licence results. Kinds 7, 8 and the
 * default format a byte as two hex digits, and the remaining kinds return fixed values. Every
 * exception, including the checked JSONException from getString or from code validation, leaves
 * invoke unchanged through rethrow.
 */
package app.activation;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.license.ClaimPending;
import app.license.ClaimedResult;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlin.ranges.RangesKt;

public final class ResponseParser implements Function1 {
    /**
     * Selects the branch of invoke; any value outside 0 to 11 falls to the default branch.
     */
    public final int kind;

    public ResponseParser(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    CoroutineContext.Element contextElement = (CoroutineContext.Element) obj;
                    // Yields the element only when it is a CoroutineDispatcher, and null
                    // otherwise, as the filter of CoroutineDispatcher's context key.
                    return (contextElement instanceof CoroutineDispatcher) ? (CoroutineDispatcher) contextElement : null;
                case 1:
                    Intrinsics.checkNotNullParameter((String) obj, "it");
                    // Kind 1 ignores its non-null string and always returns a question mark.
                    return "?";
                case 2:
                    JSONObject jSONObject = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(jSONObject, "json");
                    // Only the status "claimed" yields a ClaimedResult, which needs both device_id
                    // and license; any other status gives ClaimPending, and a missing status
                    // throws JSONException.
                    return Intrinsics.areEqual(jSONObject.getString("status"), "claimed") ? new ClaimedResult(jSONObject.getString("device_id"), jSONObject.getString("license")) : ClaimPending.INSTANCE;
                case 3:
                    JSONObject jSONObject2 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(jSONObject2, "json");
                    String string = jSONObject2.getString("code");
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // Using Locale.ROOT keeps upper-casing independent of the device language.
                    String strUpperCase = string.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(strUpperCase, "toUpperCase(...)");
                    // Drop dashes and the characters the filter rejects
                    StringBuilder sb = new StringBuilder();
                    for (int index = 0; index < strUpperCase.length(); index++) {
                        char cCharAt = strUpperCase.charAt(index);
                        if (cCharAt != '-' && !CharsKt.isWhitespace(cCharAt)) {
                            sb.append(cCharAt);
                        }
                    }
                    // For example, " ab cd-ef gh" becomes "ABCDEFGH" here.
                    String strClean = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(strClean, "toString(...)");
                    // A valid code has 8 characters, all from the code alphabet
                    if (strClean.length() == 8) {
                        for (int index2 = 0; index2 < strClean.length(); index2++) {
                            // The alphabet leaves out I, O, 0 and 1, and the false argument makes
                            // the test case-sensitive; a single character outside it nulls the
                            // whole code.
                            if (!StringsKt.contains("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", strClean.charAt(index2), false)) {
                                strClean = null;
                                break;
                            }
                        }
                    } else {
                        strClean = null;
                    }
                    if (strClean == null) {
                        // Both a wrong length and a bad character end here, and the catch passes
                        // this checked exception on through rethrow.
                        throw new JSONException("bad code");
                    }
                    String optString = jSONObject2.optString("display_code");
                    // An empty or missing display_code is replaced by the clean code split in
                    // halves, so ABCDEFGH shows as ABCD-EFGH.
                    String strConcat = optString.length() == 0 ? StringsKt.take(strClean, 4) + "-" + StringsKt.takeLast(strClean, 4) : optString;
                    Intrinsics.checkNotNullExpressionValue(strConcat, "ifEmpty(...)");
                    String string2 = jSONObject2.getString("device_secret");
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    // expires_in defaults to 600 and interval to 5. Both pass through coerceIn
                    // with the bounds shown.
                    int iP = RangesKt.coerceIn(jSONObject2.optInt("expires_in", 600), 30, 3600);
                    int iP2 = RangesKt.coerceIn(jSONObject2.optInt("interval", 5), 2, 60);
                    String strOptString = jSONObject2.optString("verification_url");
                    // An empty or missing verification_url is replaced by the built-in default
                    // address.
                    return new app.license.DeviceCode(iP, iP2, strClean, strConcat, string2, strOptString.length() == 0 ? "https://www.tvapp.example/activate" : strOptString);
                case 4:
                    Intrinsics.checkNotNullParameter((JSONObject) obj, "it");
                    // Kind 4 only checks its argument for null and returns Unit.
                    return Unit.INSTANCE;
                case 5:
                    JSONObject jSONObject3 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(jSONObject3, "it");
                    // Kind 5 returns the license string and throws JSONException if it is absent.
                    return jSONObject3.getString("license");
                case 6:
                    JSONObject jSONObject4 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(jSONObject4, "json");
                    // trial_until defaults to 0 and active to false, while a missing device_id or
                    // license throws JSONException.
                    return new app.license.TrialState(jSONObject4.getString("device_id"), jSONObject4.getString("license"), jSONObject4.optLong("trial_until", 0L), jSONObject4.optBoolean("active", false));
                case 7:
                    // Masking with 255 maps the signed byte to 0 to 255, so -1 formats as ff and
                    // 10 as 0a.
                    int i = ((Byte) obj).byteValue() & 255;
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1));
                case 8:
                    // Kind 8 behaves exactly like kind 7.
                    int i2 = ((Byte) obj).byteValue() & 255;
                    return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(i2)}, 1));
                case 9:
                    Intrinsics.checkNotNullParameter((app.data.model.Channel) obj, "it");
                    // Kinds 9 and 10 return false for every non-null channel.
                    return Boolean.FALSE;
                case 10:
                    Intrinsics.checkNotNullParameter((app.data.model.Channel) obj, "it");
                    return Boolean.FALSE;
                case 11:
                    Intrinsics.checkNotNullParameter((app.data.model.Channel) obj, "it");
                    // Kind 11 only checks the channel for null and returns Unit.
                    return Unit.INSTANCE;
                default:
                    Byte b = (Byte) obj;
                    // Unboxing makes a null argument fail with NullPointerException before any
                    // formatting.
                    b.byteValue();
                    // The Byte is formatted without masking, and %x on a negative Byte adds 256,
                    // so -1 still prints ff.
                    return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
            }
        } catch (Throwable th) {
            // Throwing the value of rethrow marks the end of invoke for the compiler, although
            // rethrow itself always throws.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown with its own
        // type and stack trace.
        throw (T) thrown;
    }
}
