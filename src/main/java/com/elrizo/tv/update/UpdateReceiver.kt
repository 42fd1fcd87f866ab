package com.elrizo.tv.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import app.update.UpdateFailed
import app.update.UpdateInstalling
import app.update.UpdateStep
import com.elrizo.tv.ElriZoApp

/**
 * Receives the status of the install session that InstallUpdateAction committed: asks the user
 * to confirm the install when the system needs it, and reports a failed install as
 * [UpdateFailed] with [UpdateStep.INSTALL].
 */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            // The new version replaces this process.
            PackageInstaller.STATUS_SUCCESS -> Log.i("UpdateReceiver", "Update installed")
            else -> {
                Log.w("UpdateReceiver", "Install failed: $status ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                val events = (context.applicationContext as ElriZoApp).updateManager.value.updateEvents
                events.value = UpdateFailed(UpdateStep.INSTALL, (events.value as? UpdateInstalling)?.manifest)
            }
        }
    }
}
