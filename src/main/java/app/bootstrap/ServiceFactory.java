package app.bootstrap;

import android.content.Context;
import android.os.Build;

import app.license.InstallIdHasher;
import app.license.LicenseRequest;

/**
 * Builds the device description sent with a trial request: the hashed install id, the build
 * fingerprint and the model.
 */
public final class ServiceFactory {

    public final Context context;

    public ServiceFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public final LicenseRequest create() {
        return new LicenseRequest(InstallIdHasher.INSTANCE.hashedInstallId(this.context), Build.FINGERPRINT, Build.MODEL);
    }
}
