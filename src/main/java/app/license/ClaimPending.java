/*
 * Stateless singleton for an unclaimed poll; any two ClaimPending objects are equal, and hashing
 * the fixed text "Pending" keeps hashCode consistent with that.
 */
package app.license;

/** The activation code has not been claimed yet. */
public final class ClaimPending implements ClaimResult {
    public static final ClaimPending INSTANCE = new ClaimPending();

    public final boolean equals(Object other) {
        return this == other || other instanceof ClaimPending;
    }

    public final int hashCode() {
        return "Pending".hashCode();
    }

    public final String toString() {
        return "Pending";
    }
}
