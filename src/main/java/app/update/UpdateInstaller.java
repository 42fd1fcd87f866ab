package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Installs a downloaded APK through a package-installer session. */
public final class UpdateInstaller {

    public final Context context;

    public UpdateInstaller(Context context) {
        this.context = context;
    }

    /** Stream [manifest]'s APK into a package-installer session and commit it. */
    public final Object install(UpdateManifest manifest, U2.c_2 callback, InstallContinuation completion) {
        a3.e_2 dispatcher = T2.D_2.a;
        Object result = T2.w_2.p(a3.d_2.j_2, new InstallUpdateAction(this, manifest, callback, null), completion);
        // The suspended marker is passed up so the caller suspends. Any other result means the
        // install action already finished.
        if (result == F2.a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return A2.h_2.a;
    }

    /** Intent opening the per-app "install unknown apps" settings page. */
    public final Intent unknownSourcesIntent() {
        return new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())).addFlags(268435456);
    }
}
