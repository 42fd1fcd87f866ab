package com.elrizo.tv.ui.settings

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.activation.ResponseParser
import app.bootstrap.ServiceFactory
import app.license.ActiveLicense
import app.license.ApiError
import app.license.ApiSuccess
import app.license.ClaimedResult
import app.license.DeviceCode
import app.license.Locked
import app.license.NetworkError
import app.license.TrialActive
import app.license.ValidResult
import app.network.QrDataBlock
import app.recycler.BaseActivity
import app.settings.PremiumStatusCoroutine
import app.settings.RefreshSubscriptionCoroutine
import app.settings.SignOutCoroutine
import app.ui.actions.DialogClickListener
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.databinding.PremiumBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Premium: the licence or trial state, and the activation of this device with a code that the user
 * enters on the activation page; a licensed device can be released here.
 */
class PremiumActivity : BaseActivity() {

    lateinit var binding: PremiumBinding

    /** The code shown now, while the server is polled for its claim. */
    var activation: DeviceCode? = null

    /** The running request, poll or release; a new one replaces it. */
    @JvmField
    var pollJob: Job? = null

    val app: ElriZoApp
        get() = application as ElriZoApp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.actionButton.setOnClickListener { onAction() }
        binding.signOutButton.setOnClickListener {
            pollJob?.cancel()
            pollJob = lifecycleScope.launch { SignOutCoroutine(this@PremiumActivity) }
        }
        updateTrialText()
        pollJob = lifecycleScope.launch { PremiumStatusCoroutine(this@PremiumActivity) }
    }

    // A held licence is released once the user confirms; otherwise a new code is asked for.
    private fun onAction() {
        val token = app.accountService.getToken()
        if (token == null || token.isTrial) {
            restartPolling()
            return
        }
        AlertDialog.Builder(this)
            .setMessage(R.string.premium_deactivate_confirm)
            .setPositiveButton(R.string.premium_deactivate, DialogClickListener(this, 2))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun restartPolling() {
        pollJob?.cancel()
        activation = null
        pollJob = lifecycleScope.launch { RefreshSubscriptionCoroutine(this@PremiumActivity) }
    }

    fun updateTrialText() {
        val token = app.accountService.getToken()
        binding.actionButton.setText(if (token == null || token.isTrial) R.string.premium_new_code else R.string.premium_deactivate)
        binding.trialText.text = when (val state = app.accessState()) {
            is ActiveLicense -> getString(if (state.token.isTrial) R.string.settings_trial_active else R.string.settings_subscription_active)
            is TrialActive -> {
                val remainingMs = state.trialEndsAt - System.currentTimeMillis()
                val days = if (remainingMs <= 0) 0 else ((remainingMs + 86_400_000 - 1) / 86_400_000).toInt()
                resources.getQuantityString(R.plurals.settings_license_days_remaining, days, days)
            }
            is Locked -> getString(R.string.settings_trial_ended)
            else -> getString(R.string.settings_trial_active)
        }
    }

    /** Asks the licence server for an activation code, shows it, and waits for the user to claim it. */
    suspend fun requestActivationCode() {
        binding.codeText.visibility = View.GONE
        binding.urlText.visibility = View.GONE
        binding.qrImage.visibility = View.GONE
        showMessage(getString(R.string.premium_requesting_code), takeFocus = false)
        val client = app.idleStateLazy.value
        // The device as the trial request names it.
        val device = ServiceFactory(this).create()
        val body = JSONObject().put("hw", device.hardwareId).put("model", device.model.take(128)).put("app_version", "0.4.0")
        val request = client.buildPostRequest("/devices/code", body, null)
        when (val result = client.sendRequest(request, client.retryPolicy.value, ResponseParser(3))) {
            is ApiSuccess -> {
                val code = result.value as DeviceCode
                activation = code
                binding.codeText.text = getString(R.string.premium_code, code.displayCode)
                binding.urlText.text = getString(R.string.premium_visit, code.verificationUrl)
                binding.codeText.visibility = View.VISIBLE
                binding.urlText.visibility = View.VISIBLE
                binding.qrImage.setImageBitmap(activationQr(code.verificationUrl))
                binding.qrImage.visibility = View.VISIBLE
                binding.statusText.visibility = View.GONE
                awaitClaim(code)
            }
            is ApiError -> showPrompt(describeError(result))
            is NetworkError -> showPrompt(getString(R.string.err_network))
        }
    }

    // Polls every intervalSeconds until the code is claimed or expires; an expired code is replaced.
    private suspend fun awaitClaim(code: DeviceCode) {
        val client = app.idleStateLazy.value
        val deadline = SystemClock.elapsedRealtime() + code.expiresInSeconds * 1000L
        while (SystemClock.elapsedRealtime() < deadline) {
            delay(code.intervalSeconds * 1000L)
            val body = JSONObject().put("code", code.code).put("device_secret", code.deviceSecret)
            val request = client.buildPostRequest("/devices/code/poll", body, null)
            when (val result = client.sendRequest(request, client.retryPolicy.value, ResponseParser(2))) {
                is ApiSuccess -> {
                    val claim = result.value as? ClaimedResult ?: continue
                    activation = null
                    if (app.accountService.claimLicense(claim.deviceId, claim.license) is ValidResult) {
                        updateTrialText()
                        finish()
                    } else {
                        showPrompt(getString(R.string.premium_license_rejected))
                    }
                    return
                }
                is ApiError -> {
                    showPrompt(describeError(result))
                    return
                }
                // A dropped connection is tried again at the next interval.
                is NetworkError -> continue
            }
        }
        activation = null
        requestActivationCode()
    }

    fun describeError(error: ApiError): String =
        if (error.isDisabled()) getString(R.string.err_activation_unavailable) else getString(R.string.err_server, error.status)

    /** Shows a failure and offers the action button again. */
    fun showPrompt(text: String) {
        binding.actionButton.isEnabled = true
        showMessage(text, takeFocus = false)
        binding.actionButton.requestFocus()
    }

    fun showMessage(text: String, takeFocus: Boolean) {
        binding.statusText.text = text
        binding.statusText.visibility = View.VISIBLE
        if (takeFocus) binding.statusText.requestFocus()
    }
}

/** The activation page as a QR code to scan: [scale] pixels a module, inside a light margin of four modules. */
fun activationQr(url: String, scale: Int = 6): Bitmap {
    val qr = QrDataBlock.encodeQrCode(url)
    val size = qr.version * 4 + 17
    val side = (size + 8) * scale
    val pixels = IntArray(side * side) { i ->
        val x = i % side / scale - 4
        val y = i / side / scale - 4
        if (x in 0 until size && y in 0 until size && qr.dataBits[y * size + x]) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888)
}
