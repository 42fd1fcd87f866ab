/*
 * Wraps the IOException behind a failed API call as the transport-level ApiResult variant.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class NetworkError implements ApiResult {

    public final IOException error;

    public NetworkError(IOException error) {
        this.error = error;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // IOException does not override equals, so two wrappers are equal only when they hold the
        // same exception object.
        if (!(obj instanceof NetworkError) || !Intrinsics.areEqual(this.error, ((NetworkError) obj).error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.error.hashCode();
    }

    @Override
    public final String toString() {
        return "Network(error=" + this.error + ")";
    }
}
