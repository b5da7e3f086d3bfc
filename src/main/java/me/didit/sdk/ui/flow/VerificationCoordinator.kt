package me.didit.sdk.ui.flow

import android.util.Log
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.DiditSdk
import me.didit.sdk.SessionData
import me.didit.sdk.VerificationError
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.SessionEventType
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Central coordinator for verification flow.
 *
 * Manages flow state, feature progress, and transitions between steps.
 */
class VerificationCoordinator : ViewModel() {

    // Flow control
    private val _flowState = MutableStateFlow<FlowState>(FlowState.Start)
    val flowState: StateFlow<FlowState> = _flowState.asStateFlow()

    private val _currentApiStep = MutableStateFlow(SessionCurrentStep.OCR)
    val currentApiStep: StateFlow<SessionCurrentStep> = _currentApiStep.asStateFlow()

    // Feature tracking
    private val _features = MutableStateFlow<List<FeatureType>>(emptyList())
    val features: StateFlow<List<FeatureType>> = _features.asStateFlow()

    private val _currentFeatureIndex = MutableStateFlow(0)
    val currentFeatureIndex: StateFlow<Int> = _currentFeatureIndex.asStateFlow()

    // Session state
    private val _sessionStatus = MutableStateFlow(SessionStatus.IN_PROGRESS)
    val sessionStatus: StateFlow<SessionStatus> = _sessionStatus.asStateFlow()

    // Error handling
    private val _errorConfig = MutableStateFlow<ErrorConfig?>(null)
    val errorConfig: StateFlow<ErrorConfig?> = _errorConfig.asStateFlow()

    // Completion tracking
    private val _isComplete = MutableStateFlow(false)
    val isComplete: StateFlow<Boolean> = _isComplete.asStateFlow()

    // Final result (set when flow ends)
    private val _result = MutableStateFlow<VerificationResult?>(null)
    val result: StateFlow<VerificationResult?> = _result.asStateFlow()

    // Track if start screen was shown at least once (for initial flow control)
    private val _startScreenShown = MutableStateFlow(false)
    val startScreenShown: StateFlow<Boolean> = _startScreenShown.asStateFlow()

    private var stepCounter = 0
    private var pendingApiStep: SessionCurrentStep? = null

    init {
        initializeFromSessionState()
    }

    /**
     * Build a SessionData from the coordinator's current state.
     */
    private fun buildSessionData(): SessionData {
        // Only APPROVED and DECLINED map directly; every other session status is reported as
        // PENDING.
        val status = when (_sessionStatus.value) {
            SessionStatus.APPROVED -> VerificationStatus.APPROVED
            SessionStatus.DECLINED -> VerificationStatus.DECLINED
            else -> VerificationStatus.PENDING
        }
        return SessionData(
            sessionId = DiditSdk.sessionStepData?.sessionId ?: "",
            status = status
        )
    }

    /**
     * Initialize flow from existing session state.
     */
    private fun initializeFromSessionState() {
        val sessionState = DiditSdk.sessionStepData

        // Without session data, the features list stays empty, the step stays OCR and the start
        // screen is shown.
        if (sessionState == null) {
            SdkLogger.w { "[Coordinator] No session data available" }
            _flowState.value = FlowState.Start
            return
        }

        SdkLogger.i { "[Coordinator] Initializing from session: step=${sessionState.currentStep}, status=${sessionState.status}" }

        // Parse features from session state
        _features.value = FeatureType.parseFeatures(sessionState.features)
        SdkLogger.d { "[Coordinator] Parsed features: ${_features.value.map { it.label }}" }

        // Set current step
        _currentApiStep.value = sessionState.currentStep

        // Determine which feature we're on based on the current step
        updateFeatureIndex(sessionState.currentStep)

        // Apply white label settings
        ThemeManager.applyWhiteLabel(sessionState.whiteLabel)

        // Handle special session statuses
        when {
            sessionState.status.isExpired -> {
                SdkLogger.w { "[Coordinator] Session is expired" }
                _errorConfig.value = ErrorConfig.SESSION_EXPIRED
                _flowState.value = FlowState.Error
            }

            // Order matters: a FINISHED session that is still awaiting users or has pending key
            // people must reach KYB before the final-state branch below, which would otherwise end
            // the flow as Done.
            sessionState.currentStep == SessionCurrentStep.FINISHED &&
            (sessionState.status == SessionStatus.AWAITING_USER ||
             !sessionState.keyPeoplePending.isNullOrEmpty()) -> {
                SdkLogger.i { "[Coordinator] Session is awaiting users, routing to KYB" }
                // stepCounter increments on every Step emission. Re-entering the same step then
                // yields a distinct FlowState, so StateFlow still emits it instead of dropping an
                // equal value.
                _flowState.value = FlowState.Step(SessionCurrentStep.KYB_KEY_PEOPLE, stepCounter++)
                _startScreenShown.value = true
            }

            // Backend-only steps have no screen in the SDK, so reaching one ends the client flow
            // just like FINISHED.
            sessionState.status.isFinal ||
            sessionState.currentStep == SessionCurrentStep.FINISHED ||
            sessionState.currentStep.isBackendOnly -> {
                SdkLogger.i { "[Coordinator] Session is in final state: ${sessionState.status}" }
                _sessionStatus.value = sessionState.status
                _flowState.value = FlowState.Done
            }

            else -> {
                // Check for resubmit status
                if (sessionState.status == SessionStatus.RESUBMITTED &&
                    !sessionState.resubmitReasons.isNullOrEmpty()) {
                    SdkLogger.i { "[Coordinator] Session is resubmitted, showing resubmit info" }
                    pendingApiStep = sessionState.currentStep
                    _flowState.value = FlowState.ResubmitInfo
                    return
                }

                // Normal flow - check if we should skip welcome screen
                if (ThemeManager.skipWelcomeScreen) {
                    SdkLogger.i { "[Coordinator] Skipping start screen, going to ${sessionState.currentStep}" }
                    _flowState.value = FlowState.Step(sessionState.currentStep, stepCounter++)
                    _startScreenShown.value = true
                } else {
                    _flowState.value = FlowState.Start
                    pendingApiStep = sessionState.currentStep
                }
            }
        }
    }

    /**
     * Map API step to its feature.
     */
    private fun mapApiStepToFeature(step: SessionCurrentStep): FeatureType? {
        return when (step) {
            SessionCurrentStep.OCR,
            SessionCurrentStep.OCR_BACK -> {
                FeatureType.ID_VERIFICATION
            }
            SessionCurrentStep.NFC -> {
                FeatureType.NFC
            }
            SessionCurrentStep.LIVENESS,
            SessionCurrentStep.FACE,
            SessionCurrentStep.FACE_MATCH,
            SessionCurrentStep.AGE_ESTIMATION -> {
                FeatureType.LIVENESS
            }
            SessionCurrentStep.PHONE,
            SessionCurrentStep.PHONE_VERIFICATION -> {
                FeatureType.PHONE_VERIFICATION
            }
            SessionCurrentStep.EMAIL,
            SessionCurrentStep.EMAIL_VERIFICATION -> {
                FeatureType.EMAIL_VERIFICATION
            }
            SessionCurrentStep.PROOF_OF_ADDRESS -> {
                FeatureType.PROOF_OF_ADDRESS
            }
            SessionCurrentStep.QUESTIONNAIRE -> {
                FeatureType.QUESTIONNAIRE
            }
            SessionCurrentStep.KYB_REGISTRY,
            SessionCurrentStep.KYB_COMPANY_AML -> {
                FeatureType.KYB_REGISTRY
            }
            SessionCurrentStep.KYB_DOCUMENTS -> {
                FeatureType.KYB_DOCUMENTS
            }
            SessionCurrentStep.KYB_KEY_PEOPLE -> {
                FeatureType.KYB_KEY_PEOPLE
            }
            SessionCurrentStep.FINISHED,
            SessionCurrentStep.UNKNOWN,
            SessionCurrentStep.AML,
            SessionCurrentStep.DATABASE_VALIDATION,
            SessionCurrentStep.IP_ANALYSIS -> {
                // Backend-only steps or terminal step - don't map to a feature
                null
            }
        }
    }

    /**
     * Navigate to a step, checking if transition screen should be shown first.
     */
    private fun navigateToStepWithTransitionCheck(step: SessionCurrentStep) {
        // FeatureTrackingState decides whether a repeated feature gets an interstitial screen.
        // Transition carries the instance number for display, and proceedFromTransition
        // acknowledges it later.
        if (FeatureTrackingState.shouldShowTransitionScreen(step)) {
            val instanceNum = FeatureTrackingState.getUpcomingInstanceNumber(step)
            SdkLogger.i { "[Coordinator] Showing transition screen for $step (instance $instanceNum)" }
            _flowState.value = FlowState.Transition(step, instanceNum)
        } else {
            _flowState.value = FlowState.Step(step, stepCounter++)
        }
    }

    /**
     * Update feature index based on current step.
     */
    private fun updateFeatureIndex(step: SessionCurrentStep) {
        // Steps with no feature, including FINISHED, return here. The FINISHED branch below
        // therefore never runs, and the index stays where it was.
        val feature = mapApiStepToFeature(step) ?: return
        val index = _features.value.indexOf(feature)
        if (index >= 0) {
            _currentFeatureIndex.value = index
            SdkLogger.d { "[Coordinator] Feature index updated to $index (${feature.label})" }
        } else if (step == SessionCurrentStep.FINISHED) {
            // Mark all features as complete
            _currentFeatureIndex.value = _features.value.size
        }
    }

    /**
     * Check if a feature is the current one.
     */
    fun isCurrentFeature(feature: FeatureType): Boolean {
        val index = _currentFeatureIndex.value
        // The index can equal the feature count, so it is bounds-checked before the list lookup.
        return index < _features.value.size && _features.value[index] == feature
    }

    /**
     * Check if a feature is completed.
     */
    fun isFeatureCompleted(feature: FeatureType): Boolean {
        val index = _features.value.indexOf(feature)
        // Completion is positional: a feature is done only if it sits before the current index.
        // Features that are not in the list are never completed.
        return index >= 0 && index < _currentFeatureIndex.value
    }

    /**
     * Get progress percentage (0.0 to 1.0).
     */
    fun getProgressPercentage(): Float {
        val total = _features.value.size
        if (total == 0) return 0f

        val perFeature = 1f / total
        // Each feature contributes equally; the current one counts as half done
        return (perFeature * _currentFeatureIndex.value) + (perFeature / 2)
    }

    /**
     * Handle step completion and navigate to next step.
     */
    fun handleStepComplete(nextStep: SessionCurrentStep) {
        val currentStep = _currentApiStep.value

        // Record feature completion for tracking
        FeatureTrackingState.incrementCompleted(currentStep)

        // Track if flow moved to a different step
        if (nextStep != currentStep) {
            val sessionState = DiditSdk.sessionStepData
            EventService.sendEvent(
                eventType = SessionEventType.STEP_CHANGED,
                component = SessionEventComponent.PRIMARY_BUTTON,
                step = SessionEventStep.START_KYC,
                details = mapOf(
                    "step" to nextStep.value,
                    "previousStep" to currentStep.value,
                    "sessionId" to (sessionState?.sessionId ?: "")
                )
            )
        }

        _currentApiStep.value = nextStep
        updateFeatureIndex(nextStep)

        SdkLogger.i { "[Coordinator] Step complete, next step: $nextStep" }

        // Check if session is AWAITING_USER
        val sessionState = DiditSdk.sessionStepData
        if (sessionState?.status == SessionStatus.AWAITING_USER) {
            SdkLogger.i { "[Coordinator] Awaiting users after step completion, routing to KYB" }
            _flowState.value = FlowState.Step(SessionCurrentStep.KYB_KEY_PEOPLE, stepCounter++)
            return
        }

        // Check if we need to show transition screen before next step
        if (nextStep == SessionCurrentStep.FINISHED || nextStep.isBackendOnly) {
            // Status should come from the actual session state, not from the step
            sessionState?.let { _sessionStatus.value = it.status }
            _flowState.value = FlowState.Done
        } else {
            navigateToStepWithTransitionCheck(nextStep)
        }
    }

    /**
     * Handle successful step response from API.
     */
    fun handleStepResponse(response: NextStepResponse) {
        // Merge step response into existing state
        val sessionState = DiditSdk.sessionStepData
        // Without existing session data, the response is not stored. Only the coordinator's own
        // step and status reflect it.
        if (sessionState != null) {
            val merged = response.applyTo(sessionState)
            DiditSdk.updateSessionStepData(merged)
        }

        // Record feature completion for tracking
        FeatureTrackingState.incrementCompleted(_currentApiStep.value)

        val nextStep = response.nextStepEnum
        _currentApiStep.value = nextStep
        updateFeatureIndex(nextStep)

        val status = response.status?.let { SessionStatus.fromJsonValue(it) }

        SdkLogger.i { "[Coordinator] Step response, next step: $nextStep, status: $status" }

        // Check if session is AWAITING_USER
        if (nextStep == SessionCurrentStep.FINISHED && status == SessionStatus.AWAITING_USER) {
            // A finished step with AWAITING_USER status does not end the flow. It reopens
            // key-people collection, so this check must come before the FINISHED/backend-only
            // branch below.
            _flowState.value = FlowState.Step(SessionCurrentStep.KYB_KEY_PEOPLE, stepCounter++)
            return
        }

        if (nextStep == SessionCurrentStep.FINISHED || nextStep.isBackendOnly) {
            // Status should come from the actual session state, not from the step
            val finalStatus = DiditSdk.sessionStepData?.status ?: status ?: _sessionStatus.value
            _sessionStatus.value = finalStatus
            _flowState.value = FlowState.Done
        } else {
            navigateToStepWithTransitionCheck(nextStep)
        }
    }

    /**
     * Handle KYB step changed.
     * Alternative to handleStepComplete for sub-flow step changes.
     */
    fun handleKybStepChanged(kybStep: SessionCurrentStep) {
        _currentApiStep.value = kybStep
        updateFeatureIndex(kybStep)

        SdkLogger.i { "[Coordinator] KYB step changed to: ${kybStep.value}" }

        // Session status is not updated here
    }

    /**
     * Proceed from welcome/start screen to first step.
     */
    fun proceedFromStart() {
        _startScreenShown.value = true
        // Navigate to the pending step or current API step
        val targetStep = pendingApiStep ?: _currentApiStep.value
        // Cleared once used, so a later return to Start goes on at the current step.
        pendingApiStep = null
        _currentApiStep.value = targetStep
        SdkLogger.i { "[Coordinator] Proceeding from start to step: $targetStep" }
        navigateToStepWithTransitionCheck(targetStep)
    }

    /**
     * Proceed from resubmit info screen to start screen.
     */
    fun proceedFromResubmitInfo() {
        SdkLogger.i { "[Coordinator] Proceeding from resubmit info to start" }
        // Keep a step already deferred by initialization; only fill it if empty.
        pendingApiStep = pendingApiStep ?: _currentApiStep.value
        _flowState.value = FlowState.Start
    }

    /**
     * Proceed from transition screen to the next step.
     */
    fun proceedFromTransition(step: SessionCurrentStep) {
        // Acknowledge before emitting Step so the tracking state no longer asks for this
        // transition screen.
        FeatureTrackingState.acknowledgeTransition(step)
        SdkLogger.i { "[Coordinator] Proceeding from transition to step: $step" }
        _flowState.value = FlowState.Step(step, stepCounter++)
    }

    /**
     * Show error screen with configuration.
     */
    fun showError(config: ErrorConfig) {
        SdkLogger.e { "[Coordinator] Showing error: ${config.title}" }
        _errorConfig.value = config
        _flowState.value = FlowState.Error
    }

    /**
     * Go back to start screen for retry.
     */
    fun retry() {
        SdkLogger.i { "[Coordinator] Retrying from error" }
        // Clear the error so the error screen does not reappear with stale config.
        _errorConfig.value = null
        _flowState.value = FlowState.Start
    }

    /**
     * Complete verification successfully.
     */
    fun completeVerification(status: SessionStatus = SessionStatus.APPROVED) {
        _sessionStatus.value = status
        _flowState.value = FlowState.Done
    }

    /**
     * Finish verification with success result.
     */
    fun finishWithSuccess() {
        val sessionData = buildSessionData()
        SdkLogger.i { "[Coordinator] Finishing with success: ${sessionData.status}" }
        _result.value = VerificationResult.Completed(sessionData)
        _isComplete.value = true
    }

    /**
     * Finish verification with failure result.
     */
    fun finishWithError(error: VerificationError) {
        val sessionData = buildSessionData()
        SdkLogger.e { "[Coordinator] Finishing with error: ${error.message}" }
        _result.value = VerificationResult.Failed(error, sessionData)
        _isComplete.value = true
    }

    /**
     * Cancel verification.
     */
    fun cancel() {
        val sessionData = buildSessionData()
        SdkLogger.i { "[Coordinator] Verification cancelled" }
        _result.value = VerificationResult.Cancelled(sessionData)
        _isComplete.value = true
    }

    /**
     * Update session status.
     */
    fun updateSessionStatus(status: SessionStatus) {
        _sessionStatus.value = status
    }

    override fun onCleared() {
        super.onCleared()
        SdkLogger.d { "[Coordinator] ViewModel cleared" }
        // Feature tracking is global state, so it is reset when this ViewModel goes away. This
        // stops counts from one session carrying into the next.
        FeatureTrackingState.reset()
    }
}
