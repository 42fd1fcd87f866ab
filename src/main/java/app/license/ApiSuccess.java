/*
 * Holds one parsed response value as the success case of ApiResult, with equality and hashing by
 * that value.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

/** Successful response, carrying what the caller's parser made of the JSON body. */
public final class ApiSuccess implements ApiResult {

    public final Object value;

    public ApiSuccess(Object value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ApiSuccess && Intrinsics.areEqual(this.value, ((ApiSuccess) obj).value);
    }

    @Override
    public final int hashCode() {
        Object value = this.value;
        // A null value hashes to 0, and equals treats two null values as equal through
        // Intrinsics.areEqual, so the two stay consistent.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        return "Success(value=" + this.value + ")";
    }
}
