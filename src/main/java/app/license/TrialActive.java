/*
 * Trial case of AccessResult, identified only by its end time, so two trials ending at the same
 * millisecond are equal and hash alike.
 */
package app.license;

/** Access through the local trial, which ends at trialEndsAt (milliseconds). */
public final class TrialActive implements AccessResult {
    public final long trialEndsAt;

    public TrialActive(long trialEndsAt) {
        this.trialEndsAt = trialEndsAt;
    }

    @Override
    public final boolean isUnlocked() {
        // Goes through equals below, which is true only for another TrialActive with the same end
        // time.
        return !equals(Locked.INSTANCE);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof TrialActive && this.trialEndsAt == ((TrialActive) other).trialEndsAt;
    }

    public final int hashCode() {
        return Long.hashCode(this.trialEndsAt);
    }

    public final String toString() {
        return "Trial(trialEndsAt=" + this.trialEndsAt + ")";
    }
}
