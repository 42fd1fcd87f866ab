package app.bootstrap;

import app.license.LicenseStore;
import kotlin.jvm.functions.Function0;

/**
 * Reads one value from its target, chosen by kind: 0 the licence token the store holds (null when
 * none), 1 the store's trial state.
 */
public final class DelegatingAction implements Function0 {

    public final Object target;

    public final int kind;

    public DelegatingAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((LicenseStore) this.target).getToken();
            case 1:
                return ((LicenseStore) this.target).readTrialState();
            default:
                throw new IllegalArgumentException("Unknown kind " + this.kind);
        }
    }
}
