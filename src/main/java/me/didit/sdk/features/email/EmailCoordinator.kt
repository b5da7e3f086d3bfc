/*
 * Runs an email verification screen: the address is held in state flows, sent to the verification
 * API to request a one-time code, and the entered code is then checked against the same address.
 * sendCode and verifyCode each launch on a main-thread scope. Each one marks loading, logs a
 * button event, fetches the session token and context, and calls the API on the IO dispatcher.
 * Results go either to the callbacks or to error text. A countdown coroutine started after each
 * sent code gates resending. Some failures trigger a step refresh that can move the flow past
 * email, and cleanup cancels the timer.
 */
package me.didit.sdk.features.email

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.EmailVerifyResponse
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.network.VerificationApi
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Coordinator for the email verification flow.
 *
 * Handles email sending, OTP verification, resend with 60s cooldown.
 */
class EmailCoordinator {
    // State
    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    private val _showOTPInput = MutableStateFlow(false)
    val showOTPInput: StateFlow<Boolean> = _showOTPInput.asStateFlow()

    /**
     * Starts at 6 and is replaced by the server's codeSize each time a code is sent, falling back
     * to 6; verifyCode ignores any code whose length differs.
     */
    private val _codeSize = MutableStateFlow(6)
    val codeSize: StateFlow<Int> = _codeSize.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Countdown timer: 60s, resend allowed when it hits 0
    private val _countdown = MutableStateFlow(0)
    /**
     * Ticks down once per second from the value startCountdownTimer sets; formattedCountdown
     * renders it for display.
     */
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    /**
     * Starts true so the first send is possible; startCountdownTimer clears it and its loop sets
     * it again once the count reaches zero.
     */
    private val _isResendAllowed = MutableStateFlow(true)
    val isResendAllowed: StateFlow<Boolean> = _isResendAllowed.asStateFlow()

    // Whether the email was pre-filled from the session
    private val _isEmailPreFilled = MutableStateFlow(false)
    val isEmailPreFilled: StateFlow<Boolean> = _isEmailPreFilled.asStateFlow()

    // Callbacks
    var onComplete: ((nextStep: SessionCurrentStep) -> Unit)? = null
    /**
     * When set, this takes precedence over onComplete after a successful code check and receives
     * the whole response; sendCode never calls it.
     */
    var onResponse: ((NextStepResponse) -> Unit)? = null

    /**
     * Holds the single running timer, replaced on each start and cancelled by cleanup, a
     * successful check, or recovery moving past the email step.
     */
    private var countdownJob: Job? = null
    /**
     * SupervisorJob keeps one failing coroutine from cancelling siblings such as the timer; API
     * calls switch to IO, so all flow writes happen on Main.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Validate email format. */
    fun isValidEmail(): Boolean {
        val regex = Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}")
        return regex.matches(_email.value)
    }

    /** Handle errors from the API with localized messages. */
    private fun handleError(e: Throwable) {
        val ctx = DiditSdk.applicationContext
        // Order matters: forbidden wins first, then case-insensitive message substrings, then
        // status 400. A 400 whose message mentions "expired" shows the code-expired text. Any
        // other ApiException shows its raw, possibly null, message. Without a context, English
        // literals are used.
        _errorMessage.value = when (e) {
            is ApiException -> when {
                e.isForbidden -> ctx?.getString(R.string.verification_error_session_expired)
                    ?: "Session expired"
                e.message?.lowercase()?.contains("invalid") == true ->
                    ctx?.getString(R.string.email_error_invalid) ?: "Invalid email"
                e.message?.lowercase()?.contains("undeliverable") == true ->
                    ctx?.getString(R.string.email_error_undeliverable) ?: "Email undeliverable"
                e.message?.lowercase()?.contains("expired") == true ->
                    ctx?.getString(R.string.email_error_code_expired) ?: "Code expired"
                e.statusCode == 400 -> ctx?.getString(R.string.email_error_code_invalid) ?: "Invalid code"
                else -> e.message
            }
            else -> e.message ?: ctx?.getString(R.string.error_unknown) ?: "Unknown error"
        }
    }

    /**
     * Errors that StepRecovery does not mark as recoverable are shown as-is. Otherwise the current
     * step is refetched, and the error is shown only if the session still sits on an email step.
     */
    private suspend fun handlePostFailure(error: Throwable, operation: String) {
        if (!StepRecovery.shouldRecoverAfterPostFailure(error)) {
            handleError(error)
            return
        }

        val stepData = StepRecovery.refreshCurrentStepUntilSuccess(operation)
        val step = stepData.currentStep
        if (step == SessionCurrentStep.EMAIL || step == SessionCurrentStep.EMAIL_VERIFICATION) {
            handleError(error)
            return
        }

        // The session has advanced elsewhere, so the timer is stopped and the new step is handed
        // on instead of an error.
        countdownJob?.cancel()
        onComplete?.invoke(step)
    }

    /** Start the resend countdown timer. */
    private fun startCountdownTimer(duration: Int = 60) {
        // The count is set before the loop starts, so a duration of 60 gives sixty one-second
        // ticks before resend is allowed again.
        _countdown.value = duration
        _isResendAllowed.value = false

        // Cancelling first prevents two loops from decrementing the same counter at double speed
        // after a quick resend.
        countdownJob?.cancel()
        countdownJob = scope.launch {
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value -= 1
            }
            _isResendAllowed.value = true
        }
    }

    /** Clean up timers. */
    fun cleanup() {
        countdownJob?.cancel()
    }

    /** Update the email value. */
    fun updateEmail(email: String) {
        _email.value = email
        // Clearing the error on each edit keeps an old message from sticking to a new address.
        _errorMessage.value = null
    }

    /**
     * Start the coordinator.
     * Pre-fills the email from the session step data when available.
     */
    fun start() {
        // Check if email is pre-filled from session verifications
        val prefillEmail = DiditSdk.sessionStepData?.email
        if (!prefillEmail.isNullOrEmpty() && prefillEmail.length > 4) {
            _email.value = prefillEmail
            _isEmailPreFilled.value = true
            if (SdkLogger.isEnabled) {
                Log.i("DiditSDK", "[EmailCoordinator] Pre-filled email from session")
            }
        }
    }

    /** Send the email verification code. */
    fun sendCode(isResend: Boolean = false) {
        // The format is not checked here, so callers rely on isValidEmail separately.
        if (_email.value.isEmpty() || _isLoading.value) return

        scope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            EventService.buttonClicked(
                component = if (isResend) SessionEventComponent.SECONDARY_BUTTON
                else SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.EMAIL_ENTER_CODE,
                buttonText = if (isResend) "Resend" else "Send code",
            )

            // A missing token gives a fixed English message rather than a localized one.
            val sessionToken = ApiClient.getSessionToken() ?: run {
                _errorMessage.value = "Session expired"
                _isLoading.value = false
                return@launch
            }

            // A missing context ends the attempt with no error message at all.
            val ctx = DiditSdk.applicationContext ?: run { _isLoading.value = false; return@launch }
            val deviceId = DeviceIdentifier.getDeviceId(ctx)
            val language = DiditSdk.getLanguageCode()
            val result = withContext(Dispatchers.IO) {
                VerificationApi.emailVerify(
                    sessionToken = sessionToken,
                    email = _email.value,
                    language = language,
                    deviceId = deviceId,
                )
            }

            // If the response neither reports a sent code nor names a next step, nothing changes
            // besides loading being cleared below.
            result.onSuccess { response ->
                if (response.isCodeSent) {
                    _codeSize.value = response.codeSize ?: 6
                    _showOTPInput.value = true
                    startCountdownTimer()
                    if (SdkLogger.isEnabled) {
                        Log.i("DiditSDK", "[EmailCoordinator] Code sent, codeSize=${_codeSize.value}")
                    }
                } else if (response.nextStep != null) {
                    // Already verified
                    val step = SessionCurrentStep.from(response.nextStep)
                    if (SdkLogger.isEnabled) {
                        Log.i("DiditSDK", "[EmailCoordinator] Already verified, next step: $step")
                    }
                    onComplete?.invoke(step)
                }
            }

            // onFailure is inline, which is why the suspending recovery call can run inside it.
            result.onFailure { error ->
                handlePostFailure(error, "email_verify")
            }

            // This runs after both outcomes, including after onComplete has already been invoked.
            _isLoading.value = false
        }
    }

    /** Verify the OTP code entered by the user. */
    fun verifyCode(code: String) {
        // For example, with a size of 6 the input "12345" is ignored without any message.
        if (code.length != _codeSize.value || _isLoading.value) return

        scope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            EventService.buttonClicked(
                component = SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.EMAIL_VERIFY_CODE,
                buttonText = "Verify",
            )

            val sessionToken = ApiClient.getSessionToken() ?: run {
                _errorMessage.value = "Session expired"
                _isLoading.value = false
                return@launch
            }

            val ctx = DiditSdk.applicationContext ?: run { _isLoading.value = false; return@launch }
            val deviceId = DeviceIdentifier.getDeviceId(ctx)
            val language = DiditSdk.getLanguageCode()
            val result = withContext(Dispatchers.IO) {
                VerificationApi.emailVerifyCheck(
                    sessionToken = sessionToken,
                    email = _email.value,
                    code = code,
                    language = language,
                    deviceId = deviceId,
                )
            }

            result.onSuccess { response ->
                val nextStep = response.nextStepEnum
                if (SdkLogger.isEnabled) {
                    Log.i("DiditSDK", "[EmailCoordinator] Code verified, next step: $nextStep")
                }
                countdownJob?.cancel()
                // Exactly one callback fires: onResponse if present, otherwise onComplete with the
                // parsed next step.
                if (onResponse != null) {
                    onResponse?.invoke(response)
                } else {
                    onComplete?.invoke(nextStep)
                }
            }

            // A failure that arrives after the user went back to email input is dropped without an
            // error.
            result.onFailure { error ->
                if (_showOTPInput.value) {
                    handlePostFailure(error, "email_verify_check")
                }
            }

            _isLoading.value = false
        }
    }

    /** Resend code (60s cooldown). */
    fun resendCode() {
        // The cooldown is not enforced here, so callers consult isResendAllowed.
        sendCode(isResend = true)
    }

    /** Go back to email input. */
    fun goBackToInput() {
        // The timer and the address are left untouched, so the cooldown keeps running while the
        // user edits the address.
        _showOTPInput.value = false
        _errorMessage.value = null
    }

    /** Dismiss error. */
    fun dismissError() {
        _errorMessage.value = null
    }

    /** Format countdown as MM:SS. */
    fun formattedCountdown(): String {
        // Integer division and remainder split the seconds, so 75 becomes "01:15".
        val mins = _countdown.value / 60
        val secs = _countdown.value % 60
        return "%02d:%02d".format(mins, secs)
    }
}
