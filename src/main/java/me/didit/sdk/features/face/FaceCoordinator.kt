package me.didit.sdk.features.face

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.face.models.ActiveLivenessErrorCode
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.LivenessMethod
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * Shared ViewModel and state coordinator for the face verification flow.
 */
class FaceCoordinator : ViewModel() {

    // Navigation state
    private val _currentScreen = MutableStateFlow(FaceScreen.INTRO)
    val currentScreen: StateFlow<FaceScreen> = _currentScreen.asStateFlow()

    // Active liveness state
    private val _isActiveLivenessInProgress = MutableStateFlow(false)
    val isActiveLivenessInProgress: StateFlow<Boolean> = _isActiveLivenessInProgress.asStateFlow()

    var livenessMethod: LivenessMethod = LivenessMethod.PASSIVE
        private set

    /**
     * Created on first access, which throws if the SDK has no application context at that point.
     */
    val uploadManager: FaceUploadManager by lazy {
        val context = DiditSdk.applicationContext
            ?: throw IllegalStateException("DiditSdk not initialized")
        FaceUploadManager(context)
    }

    // WebView ready state for active liveness
    private val _isWebViewReady = MutableStateFlow(false)
    val isWebViewReady: StateFlow<Boolean> = _isWebViewReady.asStateFlow()

    // Error toast message shown to the user
    private val _errorToastMessage = MutableStateFlow<String?>(null)
    val errorToastMessage: StateFlow<String?> = _errorToastMessage.asStateFlow()

    // Most recently captured face image
    var capturedImage: Bitmap? = null
        private set

    // Video segments from active 3D liveness recording
    var videoSegmentPaths: List<String> = emptyList()
        private set

    /**
     * Callbacks are held until replaced; setting one again overwrites the previous callback.
     */
    private var onResponse: ((NextStepResponse) -> Unit)? = null
    private var onComplete: ((SessionCurrentStep) -> Unit)? = null

    // ==================== Flow Control ====================

    /**
     * Start the face flow, using the given session step data or the SDK's current one.
     */
    internal fun start(data: SessionStepData? = null) {
        val sessionData = data ?: DiditSdk.sessionStepData
        // Falls back to PASSIVE when there is no session data or it names no method.
        val method = sessionData?.faceLivenessMethod ?: LivenessMethod.PASSIVE
        livenessMethod = method
        // Always resets to INTRO, so calling start again restarts the flow from the beginning.
        _currentScreen.value = FaceScreen.INTRO
        if (SdkLogger.isEnabled) {
            Log.i("DiditSDK", "[FaceCoordinator] Started: livenessMethod=${livenessMethod.value}")
        }
    }

    // ==================== Intro Actions ====================

    fun proceedFromIntro() {
        _currentScreen.value = FaceScreen.CAPTURE
    }

    // ==================== Callback Setters ====================

    fun setOnComplete(callback: (SessionCurrentStep) -> Unit) {
        this.onComplete = callback
    }

    // Show a permission denied error
    fun setPermissionDeniedError(message: String) {
        _errorToastMessage.value = message
    }

    // Clear error toast after it's been shown
    fun clearErrorToast() {
        _errorToastMessage.value = null
    }

    // ==================== Capture Actions ====================

    // Store the captured face image
    fun didCaptureFace(image: Bitmap) {
        capturedImage = image
    }

    // ==================== Back Navigation ====================

    fun goBack() {
        // Only CAPTURE has a previous screen here; back on any other screen does nothing.
        when (_currentScreen.value) {
            FaceScreen.CAPTURE -> {
                // Clearing first means returning from capture never keeps a stale image or stale
                // video segments.
                clearCapturedData()
                _currentScreen.value = FaceScreen.INTRO
            }
            else -> { /* no-op */ }
        }
    }

    // ==================== Clear Captured Data ====================

    fun clearCapturedData() {
        capturedImage = null
        videoSegmentPaths = emptyList()
    }

    // Set video segment paths from active 3D liveness recording
    fun setVideoSegments(paths: List<String>) {
        videoSegmentPaths = paths
    }

    // ==================== Active Liveness Lifecycle ====================

    fun onWebViewReady() {
        _isWebViewReady.value = true
    }

    /**
     * Handle successful active liveness completion.
     * Revalidates the session step with a GET request to the backend.
     */
    fun handleActiveLivenessComplete() {
        // The in-progress flag is cleared before the request starts, so it is already false while
        // the revalidation is still running and whichever branch runs.
        _isActiveLivenessInProgress.value = false

        // Every failure path (error status, empty body, thrown exception) shows a toast and
        // returns to INTRO, and onComplete is not called.
        viewModelScope.launch {
            try {
                val apiService = DiditSdk.apiService
                    ?: throw Exception("API not initialized")
                val langCode = DiditSdk.getLanguageCode()

                val response = apiService.getSessionStep(langCode)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        val stepData = SessionStepData.from(body)
                        DiditSdk.updateSessionStepData(stepData)

                        // If the session reached a final status, finish the flow
                        val targetStep = if (stepData.status.isFinal) {
                            if (SdkLogger.isEnabled) {
                                Log.i("DiditSDK", "[FaceCoordinator] Session is ${stepData.status} after active liveness — finishing")
                            }
                            SessionCurrentStep.FINISHED
                        } else {
                            stepData.currentStep
                        }

                        complete(targetStep)
                    } else {
                        if (SdkLogger.isEnabled) {
                            Log.e("DiditSDK", "[FaceCoordinator] Active liveness revalidation - empty response")
                        }
                        _errorToastMessage.value = "Verification failed"
                        _currentScreen.value = FaceScreen.INTRO
                    }
                } else {
                    if (SdkLogger.isEnabled) {
                        Log.e("DiditSDK", "[FaceCoordinator] Active liveness revalidation failed: ${response.code()}")
                    }
                    _errorToastMessage.value = "Verification failed"
                    _currentScreen.value = FaceScreen.INTRO
                }
            } catch (e: Exception) {
                if (SdkLogger.isEnabled) {
                    Log.e("DiditSDK", "[FaceCoordinator] Active liveness revalidation error: ${e.message}")
                }
                // A thrown exception's own message is shown when present, including "API not
                // initialized" when the API service is missing.
                _errorToastMessage.value = e.message ?: "Verification failed"
                _currentScreen.value = FaceScreen.INTRO
            }
        }
    }

    /**
     * Handle active liveness cancellation.
     * Returns to the intro screen and shows a cancellation message.
     */
    fun handleActiveLivenessCancelled() {
        _isActiveLivenessInProgress.value = false
        // This value is a key-like string rather than user-facing text, unlike the other toast
        // messages set here.
        _errorToastMessage.value = "face_verification_cancelled"
        _currentScreen.value = FaceScreen.INTRO
    }

    /**
     * Handle active liveness error.
     * Parses the error code, logs it, shows toast, and returns to intro.
     */
    fun handleActiveLivenessError(code: String, message: String?) {
        val errorCode = ActiveLivenessErrorCode.from(code)
        if (SdkLogger.isEnabled) {
            Log.e("DiditSDK", "[FaceCoordinator] Active liveness error: ${errorCode.code} - ${message ?: "no message"}")
        }
        _isActiveLivenessInProgress.value = false
        // The parsed error code is only logged; the toast shows the caller's message or a generic
        // fallback.
        _errorToastMessage.value = message ?: "Verification failed. Please try again."
        _currentScreen.value = FaceScreen.INTRO
    }

    fun startActiveLiveness() {
        _isActiveLivenessInProgress.value = true
        // Readiness is reset on every start, so a WebView from an earlier attempt does not count
        // as ready until onWebViewReady is called again.
        _isWebViewReady.value = false
    }

    /**
     * Build the active liveness URL with session token and language code.
     */
    fun buildActiveLivenessURL(): String? {
        val sessionToken = DiditSdk.sessionToken
        if (sessionToken == null) {
            if (SdkLogger.isEnabled) {
                Log.e("DiditSDK", "[FaceCoordinator] Cannot build active liveness URL - no session token")
            }
            // Null means the WebView cannot be opened; callers must handle it rather than load a
            // partial URL.
            return null
        }
        val langCode = DiditSdk.getLanguageCode() ?: DiditSdk.getBaseLanguageCode()
        // The session token and language code are inserted into the path as given, without URL
        // encoding.
        return "${ApiConfig.getWebUrl()}/$langCode/session/$sessionToken?client=didit-sdk"
    }

    // ==================== Upload Actions ====================

    fun handleUploadSuccess(nextStep: SessionCurrentStep) {
        complete(nextStep)
    }

    fun handleUploadContinue(nextStep: SessionCurrentStep) {
        complete(nextStep)
    }

    // ==================== Helpers ====================

    private fun updateSessionFromResponse(response: NextStepResponse) {
        // Does nothing when the SDK holds no session data, since there is nothing to apply the
        // response to.
        val sessionData = DiditSdk.sessionStepData ?: return
        val updated = response.applyTo(sessionData)
        DiditSdk.updateSessionStepData(updated)
    }

    private fun complete(nextStep: SessionCurrentStep) {
        if (SdkLogger.isEnabled) {
            Log.i("DiditSDK", "[FaceCoordinator] Face step complete, next step: $nextStep")
        }
        // Does nothing if no onComplete callback has been set.
        onComplete?.invoke(nextStep)
    }

    fun isActiveLiveness(): Boolean {
        val method = livenessMethod
        // Only these two methods count as active; every other method, including PASSIVE, is
        // handled as non-active.
        return method == LivenessMethod.ACTIVE_3D || method == LivenessMethod.FLASHING
    }

    // ==================== WebView Response Callbacks ====================

    fun setOnResponse(callback: (NextStepResponse) -> Unit) {
        this.onResponse = callback
    }

    /**
     * Complete the step with a NextStepResponse.
     */
    fun handleUploadSuccess(response: NextStepResponse) {
        complete(response)
    }

    /**
     * Forward the response to onResponse, falling back to onComplete with the next step.
     */
    private fun complete(response: NextStepResponse) {
        if (SdkLogger.isEnabled) {
            Log.i("DiditSDK", "[FaceCoordinator] Face step complete, next step: ${response.nextStepEnum}")
        }

        val callback = onResponse
        if (callback != null) {
            callback(response)
        } else {
            onComplete?.invoke(response.nextStepEnum)
        }
    }
}
