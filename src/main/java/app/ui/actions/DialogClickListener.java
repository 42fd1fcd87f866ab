package app.ui.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrizo.tv.ui.main.MainActivity;
import com.elrizo.tv.ui.settings.PremiumActivity;
import com.elrizo.tv.ui.settings.SettingsActivity;

import java.util.List;

import app.display.DisplayModeOption;
import app.license.LicenseToken;
import app.settings.DeactivateDeviceCoroutine;

/**
 * Dialog button handler. Kind picks the target type: MainActivity, a list of display options, or
 * PremiumActivity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                Context context = (MainActivity) target;
                N2.h_2.e(context, "context");
                Intent putExtra = new Intent(context, SettingsActivity.class).putExtra("startUpdate", true);
                N2.h_2.d(putExtra, "putExtra(...)");
                context.startActivity(putExtra);
                return;
            case 1:
                ((DisplayModeOption) ((List) target).get(which)).listener.b();
                dialogInterface.dismiss();
                return;
            default:
                PremiumActivity premiumActivity = (PremiumActivity) target;
                LicenseToken licenseToken = premiumActivity.getApp().getLicenseRepository().getCurrentToken();
                // Without a stored token there is nothing to deactivate, so polling simply
                // restarts.
                if (licenseToken == null) {
                    premiumActivity.restartPolling();
                    return;
                }
                // The previous job is handled before pollJob is replaced, leaving only the
                // deactivation job referenced.
                T2.Z_2 job = premiumActivity.pollJob;
                if (job != null) {
                    job.t(null);
                }
                premiumActivity.pollJob = T2.w_2.j(androidx.lifecycle.I_2.a(premiumActivity), null,
                        new DeactivateDeviceCoroutine(premiumActivity, licenseToken, null), 3);
                return;
        }
    }
}
