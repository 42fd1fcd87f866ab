package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** Installs a downloaded APK through a package-installer session. */
public final class UpdateInstaller {

    public final Context context;

    public UpdateInstaller(Context context) {
        this.context = context;
    }

    /** Stream [manifest]'s APK into a package-installer session and commit it. */
    public final Object install(UpdateManifest manifest, Function1<? super Integer, Unit> callback, Continuation<? super Unit> completion) {
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new InstallUpdateAction(this, manifest, callback, null), completion);
        // The suspended marker is passed up so the caller suspends. Any other result means the
        // install action already finished.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    /** Intent opening the per-app "install unknown apps" settings page. */
    public final Intent unknownSourcesIntent() {
        return new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
