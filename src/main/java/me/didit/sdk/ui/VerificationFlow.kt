/*
 * Renders the whole verification session as one composable driven by a VerificationCoordinator
 * view model. It collects the coordinator's state flows and uses a when over FlowState to pick the
 * screen to show. Each screen reports back through coordinator calls such as proceedFromStart,
 * handleStepComplete, handleStepResponse, retry, cancel and finishWithSuccess. Steps with their
 * own coordinators (document, proof of address, face, KYB) get an instance remembered in their
 * branch, started and wired in a LaunchedEffect keyed on flowState. Every user exit path goes
 * through a shared requestExit lambda. The final result reaches the caller through onComplete once
 * the coordinator marks the flow complete.
 */
package me.didit.sdk.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.UUID
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
import me.didit.sdk.VerificationResult
import me.didit.sdk.core.nfc.NfcStepRegistry
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.ui.DocumentStepView
import me.didit.sdk.features.email.EmailStepView
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.ui.FaceStepView
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.ui.KybStepView
import me.didit.sdk.features.phone.PhoneStepView
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.features.poa.ui.PoaStepView
import me.didit.sdk.features.questionnaire.ui.QuestionnaireStepView
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.components.ExitConfirmationDialog
import me.didit.sdk.ui.flow.ErrorConfig
import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.flow.VerificationCoordinator
import me.didit.sdk.ui.screens.FeatureTransitionScreen
import me.didit.sdk.ui.screens.ResubmitInfoScreen
import me.didit.sdk.ui.screens.StartKYCScreen
import me.didit.sdk.ui.screens.VerificationDoneScreen
import me.didit.sdk.ui.screens.VerificationErrorScreen
import me.didit.sdk.ui.theme.DiditTheme
import me.didit.sdk.ui.theme.ThemeManager
import android.util.Log

/**
 * Main verification flow composable.
 * Orchestrates all verification steps based on the feature set.
 */
@Composable
fun VerificationFlow(
    onComplete: (VerificationResult) -> Unit
) {
    // viewModel() ties the coordinator to the nearest ViewModelStoreOwner, so the same instance
    // and its state survive recomposition and configuration changes. collectAsState without an
    // initial value is defined on StateFlow, so each of these reads the flow's current value and
    // recomposes this function when it changes.
    val coordinator: VerificationCoordinator = viewModel()
    val flowState by coordinator.flowState.collectAsState()
    val features by coordinator.features.collectAsState()
    val currentFeatureIndex by coordinator.currentFeatureIndex.collectAsState()
    val sessionStatus by coordinator.sessionStatus.collectAsState()
    val errorConfig by coordinator.errorConfig.collectAsState()
    val isComplete by coordinator.isComplete.collectAsState()
    val result by coordinator.result.collectAsState()

    // Read on every recomposition rather than remembered, so the settings set on DiditSdk apply at
    // once; when none are set the defaults apply.
    val configuration = DiditSdk.configuration ?: Configuration.DEFAULT

    // Plain remember keeps the flag across recompositions but not across activity recreation.
    var showExitConfirmationDialog by remember { mutableStateOf(false) }

    // Back presses, close buttons and the phone, email and questionnaire back actions all call
    // this lambda, so every exit path honours showExitConfirmation the same way.
    val requestExit = {
        if (configuration.showExitConfirmation) {
            showExitConfirmationDialog = true
        } else {
            coordinator.cancel()
        }
    }

    // Back is intercepted in every state except Done; there the press falls through to the next
    // registered handler.
    BackHandler(enabled = flowState !is FlowState.Done) {
        requestExit()
    }

    // Deliver the result once the flow is complete
    LaunchedEffect(isComplete) {
        // The effect is keyed only on isComplete, so it runs when that flag changes and reads
        // result at that moment. result is a delegated property, so Kotlin cannot smart-cast it
        // after the null check, which is why the non-null assertion is needed.
        if (isComplete && result != null) {
            onComplete(result!!)
        }
    }

    // Exit confirmation dialog
    if (showExitConfirmationDialog) {
        // The dialog is emitted before DiditTheme, so it is not inside that theme wrapper.
        // Confirming clears the flag before cancelling, so the dialog closes even while the cancel
        // is handled.
        ExitConfirmationDialog(
            onConfirm = {
                showExitConfirmationDialog = false
                coordinator.cancel()
            },
            onDismiss = {
                showExitConfirmationDialog = false
            }
        )
    }

    DiditTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = ThemeManager.background
        ) {
            // Copying flowState into a local val lets each branch smart-cast it and read subtype
            // fields such as step and instanceNumber, which the delegated property alone would not
            // allow.
            when (val state = flowState) {

                // Resubmit info screen
                is FlowState.ResubmitInfo -> {
                    ResubmitInfoScreen(
                        onProceed = { coordinator.proceedFromResubmitInfo() }
                    )
                }

                // Start screen
                is FlowState.Start -> {
                    // Passing null instead of requestExit is how the showCloseButton setting
                    // reaches each screen; the same pattern repeats for every step view below.
                    StartKYCScreen(
                        features = features,
                        currentFeatureIndex = currentFeatureIndex,
                        onContinue = { coordinator.proceedFromStart() },
                        onClose = if (configuration.showCloseButton) requestExit else null
                    )
                }

                // Transition between features
                is FlowState.Transition -> {
                    // onProceed captures the step of this Transition state, so the coordinator is
                    // told which step the user is moving into.
                    FeatureTransitionScreen(
                        step = state.step,
                        instanceNumber = state.instanceNumber,
                        currentFeatureIndex = currentFeatureIndex,
                        totalFeatures = features.size,
                        onClose = if (configuration.showCloseButton) requestExit else null,
                        onProceed = { coordinator.proceedFromTransition(state.step) }
                    )
                }

                // Feature step
                is FlowState.Step -> {
                    when (state.step) {
                        // Document verification (OCR / OCR_BACK)
                        SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> {
                            // The remembered instance belongs to this branch's place in the
                            // composition. It is kept while consecutive states stay in the
                            // OCR/OCR_BACK branch and discarded once another branch renders, so
                            // going from OCR through a Transition to OCR_BACK creates a new one.
                            val documentCoordinator = remember { DocumentCoordinator() }
                            // Keyed on flowState, so each new Step state reruns start with that
                            // state's step. The effect runs only after composition, so
                            // DocumentStepView first composes before start and the callbacks are
                            // set. start is called before the callbacks are attached.
                            LaunchedEffect(flowState) {
                                documentCoordinator.start(state.step, DiditSdk.sessionStepData)
                                documentCoordinator.setOnComplete { step ->
                                    coordinator.handleStepComplete(step)
                                }
                                documentCoordinator.setOnResponse { response ->
                                    coordinator.handleStepResponse(response)
                                }
                            }
                            DocumentStepView(
                                coordinator = documentCoordinator,
                                totalFeatures = features.size,
                                currentFeatureIndex = currentFeatureIndex,
                                onClose = if (configuration.showCloseButton) requestExit else null,
                                onBack = { }
                            )
                        }

                        // Phone verification (direct or multi-step)
                        SessionCurrentStep.PHONE,
                        SessionCurrentStep.PHONE_VERIFICATION -> {
                            // Phone has no separate coordinator; completion and responses go
                            // straight to the flow coordinator. Its back action is requestExit, so
                            // backing out of the step asks to leave the whole flow.
                            PhoneStepView(
                                totalFeatures = features.size,
                                currentFeatureIndex = currentFeatureIndex,
                                onClose = if (configuration.showCloseButton) requestExit else null,
                                onComplete = { step -> coordinator.handleStepComplete(step) },
                                onResponse = { response -> coordinator.handleStepResponse(response) },
                                onBack = requestExit
                            )
                        }

                        // Email verification
                        SessionCurrentStep.EMAIL,
                        SessionCurrentStep.EMAIL_VERIFICATION -> {
                            // Email is wired the same way as phone: direct callbacks, with back
                            // treated as an exit request.
                            EmailStepView(
                                totalFeatures = features.size,
                                currentFeatureIndex = currentFeatureIndex,
                                onClose = if (configuration.showCloseButton) requestExit else null,
                                onComplete = { step -> coordinator.handleStepComplete(step) },
                                onResponse = { response -> coordinator.handleStepResponse(response) },
                                onBack = requestExit
                            )
                        }

                        // NFC verification
                        SessionCurrentStep.NFC -> {
                            // NFC rendering is delegated to NfcStepRegistry; only completion is
                            // passed in, with no response callback.
                            NfcStepRegistry.Render(
                                currentFeatureIndex = currentFeatureIndex,
                                totalFeatures = features.size,
                                onClose = if (configuration.showCloseButton) requestExit else null,
                                onComplete = { step -> coordinator.handleStepComplete(step) }
                            )
                        }

                        // Proof of Address verification
                        SessionCurrentStep.PROOF_OF_ADDRESS -> {
                            // Follows the same remember-then-start pattern as the document branch,
                            // but start takes only the session data, not the step.
                            val poaCoordinator = remember { PoaCoordinator() }
                            LaunchedEffect(flowState) {
                                poaCoordinator.start(DiditSdk.sessionStepData)
                                poaCoordinator.setOnComplete { step ->
                                    coordinator.handleStepComplete(step)
                                }
                                poaCoordinator.setOnResponse { response ->
                                    coordinator.handleStepResponse(response)
                                }
                            }
                            PoaStepView(
                                coordinator = poaCoordinator,
                                totalFeatures = features.size,
                                currentFeatureIndex = currentFeatureIndex,
                                onClose = if (configuration.showCloseButton) requestExit else null,
                                onBack = { }
                            )
                        }

                        // Questionnaire
                        SessionCurrentStep.QUESTIONNAIRE -> {
                            // Read straight from DiditSdk at composition time, not from the
                            // coordinator's flows, so a change to it does not by itself trigger
                            // recomposition here.
                            val sessionStepData = DiditSdk.sessionStepData
                            // When the session data has no questionnaire id, a random UUID is used
                            // instead. It is remembered, so recompositions keep the same value.
                            val questionnaireId = sessionStepData?.questionnaire?.questionnaireId
                                ?: remember { UUID.randomUUID().toString() }
                            QuestionnaireStepView(
                                questionnaireId = questionnaireId,
                                totalFeatures = features.size,
                                currentFeatureIndex = currentFeatureIndex,
                                onClose = if (configuration.showCloseButton) requestExit else null,
                                onComplete = { step -> coordinator.handleStepComplete(step) },
                                onResponse = { response -> coordinator.handleStepResponse(response) },
                                onBack = requestExit
                            )
                        }

                        // Face verification (FACE, LIVENESS, FACE_MATCH, AGE_ESTIMATION)
                        SessionCurrentStep.FACE,
                        SessionCurrentStep.LIVENESS,
                        SessionCurrentStep.FACE_MATCH,
                        SessionCurrentStep.AGE_ESTIMATION -> {
                            // One coordinator serves all four face-related steps, and start
                            // receives no step value, so moving between them while staying in this
                            // branch only reruns start with the current session data.
                            val faceCoordinator = remember { FaceCoordinator() }
                            LaunchedEffect(flowState) {
                                faceCoordinator.start(DiditSdk.sessionStepData)
                                faceCoordinator.setOnComplete { step ->
                                    coordinator.handleStepComplete(step)
                                }
                                faceCoordinator.setOnResponse { response ->
                                    coordinator.handleStepResponse(response)
                                }
                            }
                            FaceStepView(
                                coordinator = faceCoordinator,
                                currentFeatureIndex = currentFeatureIndex,
                                totalFeatures = features.size,
                                onClose = if (configuration.showCloseButton) requestExit else null
                            )
                        }

                        // KYB verification
                        SessionCurrentStep.KYB_REGISTRY,
                        SessionCurrentStep.KYB_COMPANY_AML,
                        SessionCurrentStep.KYB_DOCUMENTS,
                        SessionCurrentStep.KYB_KEY_PEOPLE -> {
                            // Same lifecycle as the document branch, with start receiving the KYB
                            // step.
                            val kybCoordinator = remember { KybCoordinator() }
                            LaunchedEffect(flowState) {
                                kybCoordinator.start(state.step, DiditSdk.sessionStepData)
                                kybCoordinator.setOnComplete { step ->
                                    coordinator.handleStepComplete(step)
                                }
                                kybCoordinator.setOnResponse { response ->
                                    coordinator.handleStepResponse(response)
                                }
                                // KYB also reports its internal sub-step changes back to the flow
                                // coordinator, a callback no other step registers.
                                kybCoordinator.setOnStepChanged { kybStep ->
                                    coordinator.handleKybStepChanged(kybStep)
                                }
                            }
                            KybStepView(
                                coordinator = kybCoordinator,
                                totalFeatures = features.size,
                                currentFeatureIndex = currentFeatureIndex,
                                onClose = if (configuration.showCloseButton) requestExit else null
                            )
                        }

                        // Monitoring steps (AML, DATABASE_VALIDATION, IP_ANALYSIS)
                        SessionCurrentStep.AML,
                        SessionCurrentStep.DATABASE_VALIDATION,
                        SessionCurrentStep.IP_ANALYSIS -> {
                            // Monitoring steps show the done screen while the state is still Step
                            // and finish directly through finishWithSuccess, without passing
                            // through FlowState.Done.
                            VerificationDoneScreen(
                                sessionStatus = sessionStatus,
                                onComplete = { coordinator.finishWithSuccess() }
                            )
                        }

                        // Unknown step - log warning
                        else -> {
                            // An unmatched step renders nothing inside the Surface; a warning is
                            // logged under the "DiditSDK" tag only when SdkLogger is enabled.
                            if (SdkLogger.isEnabled) {
                                Log.w("DiditSDK", "[VerificationFlow] Unknown step type: ${state.step.value}")
                            }
                        }
                    }
                }

                // Done state
                is FlowState.Done -> {
                    // With closeOnComplete, the Unit key makes finishWithSuccess run once while
                    // this branch stays composed, and no done screen is drawn.
                    if (configuration.closeOnComplete) {
                        LaunchedEffect(Unit) {
                            coordinator.finishWithSuccess()
                        }
                    } else {
                        VerificationDoneScreen(
                            sessionStatus = sessionStatus,
                            onComplete = {
                                coordinator.finishWithSuccess()
                            }
                        )
                    }
                }

                // Error state
                is FlowState.Error -> {
                    // Falls back to ErrorConfig.DEFAULT when the coordinator has no error config.
                    // Close here calls cancel directly, so it skips the exit confirmation dialog
                    // that requestExit would show.
                    VerificationErrorScreen(
                        errorConfig = errorConfig ?: ErrorConfig.DEFAULT,
                        onRetry = { coordinator.retry() },
                        onClose = { coordinator.cancel() }
                    )
                }

                // Any other state shows nothing
                else -> {
                }
            }
        }
    }
}
