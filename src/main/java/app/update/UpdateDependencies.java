/*
 * Function0 that builds one of two dependencies for UpdateManager on each call: kind 0 yields the
 * private SharedPreferences file named updates, and any other kind yields a new UpdateInstaller
 * over the application context.
 */
package app.update;

import kotlin.jvm.functions.Function0;

import android.content.Context;

/** Lazily supplies the update preferences or the {@link UpdateInstaller}, chosen by kind. */
public final class UpdateDependencies implements Function0 {
    public final int kind;
    public final UpdateManager owner;

    public UpdateDependencies(UpdateManager owner, int kind) {
        this.kind    = kind;
        this.owner   = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return owner.application.getSharedPreferences("updates",
                    Context.MODE_PRIVATE);
            default: return new UpdateInstaller(owner.application);
        }
    }
}
