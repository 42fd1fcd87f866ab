/*
 * Immutable snapshot of four trial fields with value semantics: equals compares all four, hashCode
 * mixes them in one fixed order, and toString prints them under the name TrialState.
 */
package app.license;

public final class TrialState2 {
    public final long firstLaunchMs;
    public final boolean licenceEverReceived;
    public final long lastCheckMs;
    public final boolean preLaunch;

    /**
     * The constructor takes preLaunch before lastCheckMs, unlike the field order, so positional
     * callers must pass them in this order.
     */
    public TrialState2(long firstLaunchMs, boolean licenceEverReceived, boolean preLaunch, long lastCheckMs) {
        this.firstLaunchMs = firstLaunchMs;
        this.licenceEverReceived = licenceEverReceived;
        this.preLaunch = preLaunch;
        this.lastCheckMs = lastCheckMs;
    }

    public final boolean equals(Object other) {
        if (this != other) {

            if (!(other instanceof TrialState2)) {
                return false;
            }
            TrialState2 trialState = (TrialState2) other;
            if (this.firstLaunchMs != trialState.firstLaunchMs || this.licenceEverReceived != trialState.licenceEverReceived || this.preLaunch != trialState.preLaunch || this.lastCheckMs != trialState.lastCheckMs) {
                return false;
            }
            return true;
        }
        return true;
    }

    public final int hashCode() {
        long first = this.firstLaunchMs;
        // Each long folds to an int by XOR of its high and low halves, each boolean becomes 1231
        // or 1237, and the total is multiplied by 31 between fields; firstLaunchMs 1, false, true
        // gives ((31+1237)*31+1231)*31 = 1256709 before lastCheckMs is added.
        int i = ((((int) (first ^ (first >>> 32))) * 31 + (this.licenceEverReceived ? 1231 : 1237)) * 31 + (this.preLaunch ? 1231 : 1237)) * 31;
        long last = this.lastCheckMs;
        return i + ((int) (last ^ (last >>> 32)));
    }

    public final String toString() {
        return "TrialState(firstLaunchMs=" + this.firstLaunchMs + ", licenceEverReceived=" + this.licenceEverReceived + ", preLaunch=" + this.preLaunch + ", lastCheckMs=" + this.lastCheckMs + ")";
    }
}
