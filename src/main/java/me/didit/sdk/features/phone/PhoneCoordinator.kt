package me.didit.sdk.features.phone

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
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.network.VerificationApi
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.PhoneAllowedChannels
import me.didit.sdk.models.session.SessionCurrentStep
import java.util.Locale

/**
 * Coordinator for the phone verification flow.
 *
 * Holds the number (country, calling code and national digits) and the channel the code goes
 * through, sends the code, checks it, and allows a resend after a 60 s countdown.
 */
class PhoneCoordinator {
    // State
    /** The national number: digits only, without the calling code. */
    private val _phoneNumber = MutableStateFlow("")
    val phoneNumber: StateFlow<String> = _phoneNumber.asStateFlow()

    /** The calling code of the selected country, without "+". */
    private val _countryCallingCode = MutableStateFlow("")
    val countryCallingCode: StateFlow<String> = _countryCallingCode.asStateFlow()

    private val _countryAlpha2Code = MutableStateFlow("")
    val countryAlpha2Code: StateFlow<String> = _countryAlpha2Code.asStateFlow()

    private val _selectedChannel = MutableStateFlow(PhoneChannel.SMS)
    val selectedChannel: StateFlow<PhoneChannel> = _selectedChannel.asStateFlow()

    private val _availableChannels = MutableStateFlow(listOf(PhoneChannel.SMS))
    val availableChannels: StateFlow<List<PhoneChannel>> = _availableChannels.asStateFlow()

    private val _showOTPInput = MutableStateFlow(false)
    val showOTPInput: StateFlow<Boolean> = _showOTPInput.asStateFlow()

    /**
     * Six digits until a send answer reports another size.
     */
    private val _codeSize = MutableStateFlow(6)
    val codeSize: StateFlow<Int> = _codeSize.asStateFlow()

    private val _isSendingCode = MutableStateFlow(false)
    val isSendingCode: StateFlow<Boolean> = _isSendingCode.asStateFlow()

    private val _isVerifyingCode = MutableStateFlow(false)
    val isVerifyingCode: StateFlow<Boolean> = _isVerifyingCode.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Countdown timer: 60s, resend allowed when it hits 0
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    /**
     * True before any code is sent; false from the start of a countdown until it reaches 0.
     */
    private val _canResend = MutableStateFlow(true)
    val canResend: StateFlow<Boolean> = _canResend.asStateFlow()

    // Whether the number was pre-filled from the session (then it cannot be changed)
    private val _isPhonePreFilled = MutableStateFlow(false)
    val isPhonePreFilled: StateFlow<Boolean> = _isPhonePreFilled.asStateFlow()

    // Callbacks
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null
    private var onResponse: ((NextStepResponse) -> Unit)? = null

    private var allowedChannels: PhoneAllowedChannels? = null
    private var countdownJob: Job? = null
    /** Main, so every StateFlow write happens on the main thread; one failed launch cancels no other. */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Sets the callback that gets the step the session moved to. */
    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        onComplete = callback
    }

    /** Sets the callback that gets a successful check's answer; when set, onComplete is not called for it. */
    fun setOnResponse(callback: ((NextStepResponse) -> Unit)?) {
        onResponse = callback
    }

    /**
     * Start the coordinator.
     * Takes the allowed countries and channels from the session step data, and pre-fills the
     * number when the session has one (E.164, e.g. "+34600111222"); otherwise selects the first
     * allowed country, or the device's country when the session allows every country.
     */
    fun start() {
        val stepData = DiditSdk.sessionStepData
        allowedChannels = stepData?.phoneAllowedChannels
        // Keeps only '+' and digits, e.g. "+34 600-111-222" becomes "+34600111222". A number
        // without a leading "+" is not pre-filled.
        val prefill = stepData?.phoneNumber?.filter { it == '+' || it.isDigit() }
        val split = prefill?.takeIf { it.startsWith("+") }?.let { splitInternational(it.drop(1)) }
        if (split != null) {
            selectCountry(split.first)
            _phoneNumber.value = split.second
            _isPhonePreFilled.value = true
            if (SdkLogger.isEnabled) {
                Log.i("DiditSDK", "[PhoneCoordinator] Pre-filled phone from session")
            }
        } else {
            // An empty restricted list also falls back to the default country.
            selectCountry(restrictedCountries()?.firstOrNull() ?: defaultCountry())
        }
    }

    /** The countries the session allows numbers of; null when it allows every country. */
    private fun restrictedCountries(): List<String>? =
        allowedChannels?.takeIf { it.hasCountryRestrictions }?.allowedCountryCodes()

    /** The device's country when it has a calling code, else the United States. */
    private fun defaultCountry(): String {
        val deviceCountry = Locale.getDefault().country
        // A locale with no region, or with no known calling code, gives "US".
        return if (CountryUtils.alpha2ToCallingCode(deviceCountry) != null) deviceCountry else "US"
    }

    /**
     * Splits international digits into (country, national number) by the longest calling code
     * that starts them, taking for a shared code the allowed country that uses it (when the
     * session lists countries) or the code's own country; null when no code fits.
     */
    private fun splitInternational(digits: String): Pair<String, String>? {
        val allowed = restrictedCountries()
        // The longest code is tried first, and at least one national digit is always left. For
        // "34600111222", lengths 3, 2 and 1 are tried and the first that resolves wins; a single
        // digit gives null.
        for (length in minOf(MAX_CALLING_CODE_LENGTH, digits.length - 1) downTo 1) {
            val code = digits.take(length)
            val country = if (allowed != null) {
                // With restrictions, only allowed countries can match, in the session's order. A
                // shared code therefore resolves to the first allowed country that uses it.
                allowed.firstOrNull { CountryUtils.alpha2ToCallingCode(it) == code }
            } else {
                CountryUtils.callingCodeToAlpha2(code)
            }
            if (country != null) return country to digits.drop(length)
        }
        return null
    }

    /** Selects the country [alpha2]: its calling code, the channels it allows and the first of them. */
    fun selectCountry(alpha2: String) {
        // Locale.ROOT keeps the upper-casing independent of the device language, so "es" always
        // becomes "ES".
        val code = alpha2.uppercase(Locale.ROOT)
        _countryAlpha2Code.value = code
        // An unknown country leaves the calling code empty, which makes isValidPhone false.
        _countryCallingCode.value = CountryUtils.alpha2ToCallingCode(code) ?: ""
        // The session lists a country's channels in its order of preference. Without channels
        // named for the country, SMS is the one channel offered.
        val channels = allowedChannels?.channelsFor(code).orEmpty().mapNotNull { PhoneChannel.from(it) }
            .distinct().ifEmpty { listOf(PhoneChannel.SMS) }
        _availableChannels.value = channels
        // Changing country resets the channel to that country's first one; an earlier pick is not
        // kept.
        _selectedChannel.value = channels.first()
        _errorMessage.value = null
    }

    /** Selects the channel the next code goes through. */
    fun selectChannel(channel: PhoneChannel) {
        _selectedChannel.value = channel
        _errorMessage.value = null
    }

    /** Update the number; only its digits are kept. */
    fun updatePhoneNumber(number: String) {
        // E.g. "600 11-12-22" becomes "6001112 22" without spaces, i.e. "600111222".
        _phoneNumber.value = number.filter { it.isDigit() }
        // Editing the number clears any stale error for the previous value.
        _errorMessage.value = null
    }

    /**
     * A number is valid with a calling code and MIN_NATIONAL_DIGITS or more national digits, and
     * at most 15 digits with the calling code (the E.164 limit).
     */
    fun isValidPhone(): Boolean {
        // E.g. code "34" with 9 digits is 11 digits in all and valid. A 3-digit code with 13
        // digits is 16 and rejected, as are fewer than 4 national digits.
        val callingCode = _countryCallingCode.value
        val length = _phoneNumber.value.length
        return callingCode.isNotEmpty() && length >= MIN_NATIONAL_DIGITS &&
            callingCode.length + length <= MAX_E164_DIGITS
    }

    /** The number in E.164 form, e.g. "+34600111222". */
    private fun internationalNumber(): String = "+${_countryCallingCode.value}${_phoneNumber.value}"

    /** Handle errors from the API: a forbidden answer is an expired session, else its message. */
    private fun handleError(e: Throwable) {
        val ctx = DiditSdk.applicationContext
        // A forbidden answer always reads as an expired session. The literal texts are used only
        // when no context is available.
        _errorMessage.value = if (e is ApiException && e.isForbidden) {
            ctx?.getString(R.string.verification_error_session_expired) ?: "Session expired"
        } else {
            e.message ?: ctx?.getString(R.string.error_unknown) ?: "Unknown error"
        }
    }

    private suspend fun handlePostFailure(error: Throwable, operation: String) {
        // A rejected request (4xx) is shown; any other failure may have reached the server, so
        // the current step is fetched to see whether the session moved on.
        if (!StepRecovery.shouldRecoverAfterPostFailure(error)) {
            handleError(error)
            return
        }

        val stepData = StepRecovery.refreshCurrentStepUntilSuccess(operation)
        val step = stepData.currentStep
        // Still being on a phone step means the request did not move the session, so its error is
        // shown and the user can retry.
        if (step == SessionCurrentStep.PHONE || step == SessionCurrentStep.PHONE_VERIFICATION) {
            handleError(error)
            return
        }

        // The server has moved past phone: stop the resend timer and hand the step to the host.
        countdownJob?.cancel()
        // Only the step is handed over here; onResponse is not called, even when it is set.
        onComplete?.invoke(step)
    }

    /** Start the resend countdown timer. */
    private fun startCountdownTimer(duration: Int = 60) {
        _countdown.value = duration
        _canResend.value = false

        // Any earlier timer is cancelled, so two loops never count down the same value.
        countdownJob?.cancel()
        countdownJob = scope.launch {
            while (_countdown.value > 0) {
                delay(1000)
                // Ticks about once a second. From 60 it reaches 0 after 60 ticks, shown as "01:00"
                // down to "00:00", and only then re-enables resend.
                _countdown.value -= 1
            }
            _canResend.value = true
        }
    }

    /** Clean up timers. */
    fun cleanup() {
        // Stopping the timer mid-count leaves canResend false and the countdown at its last value.
        countdownJob?.cancel()
    }

    /** Send a code to the number through the selected channel. */
    fun sendCode() {
        // An invalid number returns without a request, and so does a call while a send is running.
        if (!isValidPhone() || _isSendingCode.value) return

        scope.launch {
            _isSendingCode.value = true
            _errorMessage.value = null

            // Without a token, a fixed English message is shown rather than the string resource
            // handleError uses.
            val sessionToken = ApiClient.getSessionToken() ?: run {
                _errorMessage.value = "Session expired"
                _isSendingCode.value = false
                return@launch
            }
            // Without a context, the send stops and no message is shown.
            val ctx = DiditSdk.applicationContext ?: run {
                _isSendingCode.value = false
                return@launch
            }
            val deviceId = DeviceIdentifier.getDeviceId(ctx)
            val language = DiditSdk.getLanguageCode()
            // The request runs on IO. The result is handled back on Main, where the StateFlows are
            // written.
            val result = withContext(Dispatchers.IO) {
                VerificationApi.phoneVerify(
                    sessionToken = sessionToken,
                    phoneNumber = internationalNumber(),
                    countryCode = _countryAlpha2Code.value,
                    channel = _selectedChannel.value.value,
                    language = language,
                    deviceId = deviceId,
                )
            }

            result.onSuccess { response ->
                if (response.isCodeSent) {
                    _codeSize.value = response.codeSize ?: 6
                    // The server may send through another channel than the one asked for
                    response.preferredChannel?.let { PhoneChannel.from(it) }?.let { _selectedChannel.value = it }
                    _showOTPInput.value = true
                    startCountdownTimer()
                    if (SdkLogger.isEnabled) {
                        Log.i("DiditSDK", "[PhoneCoordinator] Code sent, codeSize=${_codeSize.value}")
                    }
                } else if (response.nextStep != null) {
                    // Already verified
                    onComplete?.invoke(SessionCurrentStep.from(response.nextStep))
                }
            }

            // onFailure is inline, so the suspending recovery runs inside this coroutine and
            // isSendingCode stays true until it ends.
            result.onFailure { error ->
                handlePostFailure(error, "phone_verify")
            }

            _isSendingCode.value = false
        }
    }

    /** Verify the code entered by the user. */
    fun verifyCode(code: String) {
        // The code must have exactly codeSize characters, e.g. 6; shorter or longer input is
        // ignored, as is a call during a check.
        if (code.length != _codeSize.value || _isVerifyingCode.value) return

        scope.launch {
            _isVerifyingCode.value = true
            _errorMessage.value = null

            val sessionToken = ApiClient.getSessionToken() ?: run {
                _errorMessage.value = "Session expired"
                _isVerifyingCode.value = false
                return@launch
            }
            val ctx = DiditSdk.applicationContext ?: run {
                _isVerifyingCode.value = false
                return@launch
            }
            val deviceId = DeviceIdentifier.getDeviceId(ctx)
            val language = DiditSdk.getLanguageCode()
            val result = withContext(Dispatchers.IO) {
                VerificationApi.phoneVerifyCheck(
                    sessionToken = sessionToken,
                    phoneNumber = internationalNumber(),
                    code = code,
                    language = language,
                    deviceId = deviceId,
                )
            }

            result.onSuccess { response ->
                if (SdkLogger.isEnabled) {
                    Log.i("DiditSDK", "[PhoneCoordinator] Code verified, next step: ${response.nextStepEnum}")
                }
                // A successful check stops the resend timer before the host is told.
                countdownJob?.cancel()
                // A host that registers onResponse gets the full response and takes over navigation.
                if (onResponse != null) {
                    onResponse?.invoke(response)
                } else {
                    onComplete?.invoke(response.nextStepEnum)
                }
            }

            result.onFailure { error ->
                if (_showOTPInput.value) {
                    handlePostFailure(error, "phone_verify_check")
                }
            }

            _isVerifyingCode.value = false
        }
    }

    /** Resend the code (after the 60s countdown). */
    fun resendCode() {
        // Same guards as sendCode; canResend is not checked here.
        sendCode()
    }

    /** Go back to the number input. */
    fun goBackToInput() {
        // The number and the running countdown are kept.
        _showOTPInput.value = false
        _errorMessage.value = null
    }

    /** Dismiss error. */
    fun dismissError() {
        _errorMessage.value = null
    }

    /** Format countdown as MM:SS. */
    fun formattedCountdown(seconds: Int = _countdown.value): String {
        // E.g. 75 seconds gives "01:15", and 5 gives "00:05".
        val mins = seconds / 60
        val secs = seconds % 60
        return "%02d:%02d".format(mins, secs)
    }

    /** The number as shown above the code input, e.g. "+34 600111222". */
    fun formatPhoneForDisplay(): String = "+${_countryCallingCode.value} ${_phoneNumber.value}"

    private companion object {
        const val MIN_NATIONAL_DIGITS = 4
        const val MAX_E164_DIGITS = 15
        /**
         * Calling codes are at most three digits, so longer prefixes are never tried.
         */
        const val MAX_CALLING_CODE_LENGTH = 3
    }
}
