/*
 * Dialog click listener whose kind picks one of three actions on target: 0 opens settings and asks
 * it to start an update, 1 runs the listener of the chosen display-mode option, and any other kind
 * deactivates the device from the premium screen. target must be a MainActivity, a List of
 * DisplayModeOption or a PremiumActivity to match kind, because each branch casts it without
 * checking.
 */
package app.ui.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwnerKt;

import com.elrizo.tv.ui.main.MainActivity;
import com.elrizo.tv.ui.settings.PremiumActivity;
import com.elrizo.tv.ui.settings.SettingsActivity;

import java.util.List;

import app.display.DisplayModeOption;
import app.license.LicenseToken;
import app.settings.DeactivateDeviceCoroutineKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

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
                Intrinsics.checkNotNullParameter(context, "context");
                Intent putExtra = new Intent(context, SettingsActivity.class).putExtra("startUpdate", true);
                Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                context.startActivity(putExtra);
                return;
            case 1:
                ((DisplayModeOption) ((List) target).get(which)).listener.invoke();
                dialogInterface.dismiss();
                return;
            default:
                PremiumActivity premiumActivity = (PremiumActivity) target;
                LicenseToken licenseToken = premiumActivity.getApp().getAccountService().getToken();
                // Without a token the deactivate coroutine cannot be started, so polling is
                // restarted instead.
                if (licenseToken == null) {
                    premiumActivity.restartPolling();
                    return;
                }
                Job job = premiumActivity.pollJob;
                // A running poll job is cancelled before the deactivation job replaces it in
                // pollJob, so this path leaves only one job running and a later click can cancel
                // it.
                if (job != null) {
                    job.cancel(null);
                }
                premiumActivity.pollJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(premiumActivity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, continuation) -> DeactivateDeviceCoroutineKt.DeactivateDeviceCoroutine(premiumActivity, licenseToken, continuation));
                return;
        }
    }
}
