/*
 * Pairs a LoadFailure category with an optional HTTP status, with value equality over both fields.
 */
package app.display;

import kotlin.jvm.internal.Intrinsics;

public final class LoadError {
    public final LoadFailure failure;
    public final Integer httpStatus;

    public LoadError(LoadFailure failure, Integer httpStatus) {
        this.failure = failure;
        this.httpStatus = httpStatus;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoadError)) {
            return false;
        }
        LoadError other2 = (LoadError) other;
        if (this.failure != other2.failure) {
            return false;
        }
        return Intrinsics.areEqual(this.httpStatus, other2.httpStatus);
    }

    @Override
    public final int hashCode() {
        // A null status adds 0, so only the failure decides the hash in that case.
        int hashCode = this.failure.hashCode() * 31;
        Integer num = this.httpStatus;
        return hashCode + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "Fail(failure=" + this.failure + ", httpStatus=" + this.httpStatus + ")";
    }
}
