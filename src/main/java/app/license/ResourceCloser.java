/*
 * Turns a stored target into a one-argument callback that returns Unit. The kind, fixed at
 * construction, chooses the action.
 */
package app.license;

import N2.Intrinsics;

import A2.Unit;

import g3.j;
import c3.x_2;

import M2.Function1;

public final class ResourceCloser implements Function1 {

    public final int kind;

    public final Object target;

    /**
     * The target must match the kind, j for 0 and x_2 otherwise, or invoke fails its cast.
     */
    public ResourceCloser(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Kind 0 calls d() on the target; any other kind closes it.
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((j) this.target).d();
                return Unit.INSTANCE;

            default:
                // Here the argument must be a Throwable; any other type fails the cast before the
                // target is closed.
                Intrinsics.checkNotNullParameter((Throwable) obj, "it");
                ((x_2) this.target).close();
                return Unit.INSTANCE;
        }
    }
}
