/*
 * Holds a failed API reply as a status code and detail text, one of the ApiResult variants, with
 * value equality over both fields.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class ApiError implements ApiResult {

    public final int status;

    public final String detail;

    public ApiError(String detail, int status) {
        this.status = status;
        this.detail = detail;
    }

    /**
     * True only for status 503 with detail "accounts_disabled", or for status 404 with detail "Not
     * Found". The text must match exactly and null-safely, so a 503 with any other detail gives
     * false.
     */
    public final boolean isDisabled() {
        String str = this.detail;
        int code = this.status;
        return (code == 503 && Intrinsics.areEqual(str, "accounts_disabled")) || (code == 404 && Intrinsics.areEqual(str, "Not Found"));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApiError)) {
            return false;
        }
        ApiError apiError = (ApiError) obj;
        return this.status == apiError.status && Intrinsics.areEqual(this.detail, apiError.detail);
    }

    @Override
    public final int hashCode() {
        int hash = this.status * 31;
        String str = this.detail;
        return hash + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "Api(status=" + this.status + ", detail=" + this.detail + ")";
    }
}
