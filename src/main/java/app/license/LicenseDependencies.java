/*
 * Bundles two DelegatingAction values from the caller with a fixed fallback supplier into one
 * object.
 */
package app.license;

import app.bootstrap.DelegatingAction;

import kotlin.jvm.functions.Function0;

public final class LicenseDependencies {

    public final DelegatingAction primary;

    /**
     * The field is typed as Function0, so the DelegatingAction passed in must be assignable to it.
     */
    public final Function0 secondary;

    public final Function0 fallback;

    public LicenseDependencies(DelegatingAction delegatingAction, DelegatingAction delegatingAction2) {
        // fallback is always CurrentTimeClock.INSTANCE; only primary and secondary come from the
        // caller.
        CurrentTimeClock defaultSupplier = CurrentTimeClock.INSTANCE;
        this.primary = delegatingAction;
        this.secondary = delegatingAction2;
        this.fallback = defaultSupplier;
    }
}
