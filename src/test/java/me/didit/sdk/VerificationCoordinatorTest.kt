/*
 * Tests VerificationCoordinator directly, with no activity or server. Each coordinator takes its
 * starting state from the session that DiditSdk.updateSessionStepData stored, so coordinatorFor
 * stores the data before it constructs one. The tests then call the coordinator's proceed, handle,
 * finish, cancel, retry and showError methods and read the flowState, errorConfig, sessionStatus,
 * result, feature index and API step it exposes. DiditSdk's session data, FeatureTrackingState and
 * ThemeManager are shared, so the tracking and the theme are reset before each test.
 */
package me.didit.sdk

import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.session.ResubmitReasonRaw
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.WhiteLabelCustomizationRaw
import me.didit.sdk.ui.flow.ErrorConfig
import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.flow.VerificationCoordinator
import me.didit.sdk.ui.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The coordinator's routing rules, from the session it starts with and the steps that follow. */
@RunWith(RobolectricTestRunner::class)
class VerificationCoordinatorTest {

    @Before
    fun setUp() {
        // Both objects are process-wide, so state left by another test class would otherwise leak
        // in.
        FeatureTrackingState.reset()
        ThemeManager.applyWhiteLabel(null)
    }

    /**
     * resubmit adds one OCR reason, and that reason is what separates the resubmit screen from a
     * plain start; skipWelcome sets only skipWelcomeScreen in the white label.
     */
    private fun coordinatorFor(step: String, status: String, features: String = "OCR + LIVENESS", resubmit: Boolean = false, skipWelcome: Boolean = false): VerificationCoordinator {
        DiditSdk.updateSessionStepData(
            sessionData(
                step, status, features,
                resubmitReasons = if (resubmit) mapOf("OCR" to ResubmitReasonRaw("blurry")) else null,
                whiteLabel = if (skipWelcome) WhiteLabelCustomizationRaw(skipWelcomeScreen = true) else null
            )
        )
        // The constructor reads the session stored just above, so the store call must come first.
        return VerificationCoordinator()
    }

    /**
     * This is null when the flow is not on a step screen, so asserting a step also asserts that
     * the state is Step.
     */
    private val VerificationCoordinator.stepShown: SessionCurrentStep?
        get() = (flowState.value as? FlowState.Step)?.step

    @Test
    fun initialRouting() {
        // An expired status overrides the OCR step, leading to the error screen with the
        // expired-session config.
        coordinatorFor("OCR", "Expired").let {
            assertEquals(FlowState.Error, it.flowState.value)
            assertEquals(ErrorConfig.SESSION_EXPIRED, it.errorConfig.value)
        }
        // Awaiting users wins over the finished step.
        assertEquals(SessionCurrentStep.KYB_KEY_PEOPLE, coordinatorFor("FINISHED", "Awaiting User").stepShown)
        // An approved status goes straight to Done even though the step is still OCR, and the
        // status is exposed as sessionStatus.
        coordinatorFor("OCR", "Approved").let {
            assertEquals(FlowState.Done, it.flowState.value)
            assertEquals(SessionStatus.APPROVED, it.sessionStatus.value)
        }
        // IP_ANALYSIS gets no step screen, so an in-progress session on it is shown as Done.
        assertEquals(FlowState.Done, coordinatorFor("IP_ANALYSIS", "In Progress").flowState.value)
        assertEquals(FlowState.ResubmitInfo, coordinatorFor("OCR", "Resubmitted", resubmit = true).flowState.value)
        // Without reasons a resubmitted session starts as usual.
        assertEquals(FlowState.Start, coordinatorFor("OCR", "Resubmitted").flowState.value)
        // Skipping the welcome screen opens the session's step directly instead of Start.
        assertEquals(SessionCurrentStep.LIVENESS, coordinatorFor("LIVENESS", "In Progress", skipWelcome = true).stepShown)
    }

    @Test
    fun startAndResubmitLeadToTheSessionsStep() {
        val coordinator = coordinatorFor("LIVENESS", "Resubmitted", resubmit = true)
        // The resubmit info screen leads to Start, not straight to the step.
        coordinator.proceedFromResubmitInfo()
        assertEquals(FlowState.Start, coordinator.flowState.value)
        coordinator.proceedFromStart()
        assertEquals(SessionCurrentStep.LIVENESS, coordinator.stepShown)
        // The index is the step's position in the features list: with OCR + LIVENESS, LIVENESS is
        // at index 1.
        assertEquals(1, coordinator.currentFeatureIndex.value)
    }

    @Test
    fun stepResponsesRouteAndAreStored() {
        val coordinator = coordinatorFor("OCR", "In Progress")
        coordinator.proceedFromStart()
        // The response is also merged into DiditSdk's stored session, as the next assertion reads
        // back.
        coordinator.handleStepResponse(NextStepResponse(nextStep = "LIVENESS", status = "In Progress"))
        assertEquals(SessionCurrentStep.LIVENESS, coordinator.stepShown)
        assertEquals(SessionCurrentStep.LIVENESS, DiditSdk.sessionStepData!!.currentStep)
        assertEquals(1, coordinator.currentFeatureIndex.value)

        // FINISHED together with Awaiting User routes to KYB_KEY_PEOPLE, the same rule that
        // initial routing follows.
        coordinator.handleStepResponse(NextStepResponse(nextStep = "FINISHED", status = "Awaiting User"))
        assertEquals(SessionCurrentStep.KYB_KEY_PEOPLE, coordinator.stepShown)

        // A backend-only next step ends the flow with the stored session's status.
        coordinator.handleStepResponse(NextStepResponse(nextStep = "AML", status = "Declined"))
        assertEquals(FlowState.Done, coordinator.flowState.value)
        assertEquals(SessionStatus.DECLINED, coordinator.sessionStatus.value)
    }

    @Test
    fun stepCompletionRoutesByTheStoredSession() {
        val coordinator = coordinatorFor("OCR", "In Progress")
        coordinator.proceedFromStart()
        // Routing here reads the status from DiditSdk's stored session, which is still In
        // Progress, so FINISHED below leads to Done.
        coordinator.handleStepComplete(SessionCurrentStep.LIVENESS)
        assertEquals(SessionCurrentStep.LIVENESS, coordinator.stepShown)
        coordinator.handleStepComplete(SessionCurrentStep.FINISHED)
        assertEquals(FlowState.Done, coordinator.flowState.value)

        // Changing only the stored status changes where the same FINISHED step leads.
        DiditSdk.updateSessionStepData(DiditSdk.sessionStepData!!.copy(status = SessionStatus.AWAITING_USER))
        coordinator.handleStepComplete(SessionCurrentStep.FINISHED)
        assertEquals(SessionCurrentStep.KYB_KEY_PEOPLE, coordinator.stepShown)
    }

    @Test
    fun resultsCarryTheMappedStatus() {
        val approved = coordinatorFor("OCR", "Approved")
        approved.finishWithSuccess()
        // Completed wraps the stored session id and the host-facing status mapped from the session
        // status.
        assertEquals(VerificationResult.Completed(SessionData("session-1", VerificationStatus.APPROVED)), approved.result.value)
        assertTrue(approved.isComplete.value)

        val inReview = coordinatorFor("OCR", "In Review")
        inReview.finishWithSuccess()
        // In Review maps to PENDING in the status the host sees.
        assertEquals(VerificationStatus.PENDING, inReview.result.value!!.session.status)

        val cancelled = coordinatorFor("OCR", "In Progress")
        cancelled.cancel()
        // cancel gives a Cancelled result whatever the session status.
        assertTrue(cancelled.result.value is VerificationResult.Cancelled)
    }

    @Test
    fun retryLeavesTheErrorForTheStartScreen() {
        val coordinator = coordinatorFor("OCR", "Expired")
        // retry clears the error config and returns to Start, even for an expired session.
        coordinator.retry()
        assertEquals(FlowState.Start, coordinator.flowState.value)
        assertNull(coordinator.errorConfig.value)

        // From the start screen again, the flow goes on at the step it had reached.
        val resumed = coordinatorFor("OCR", "In Progress")
        resumed.proceedFromStart()
        resumed.handleStepComplete(SessionCurrentStep.LIVENESS)
        // The error is shown after the flow has moved to LIVENESS, so retrying must not lose that
        // progress.
        resumed.showError(ErrorConfig.DEFAULT)
        resumed.retry()
        resumed.proceedFromStart()
        assertEquals(SessionCurrentStep.LIVENESS, resumed.stepShown)
        // currentApiStep keeps LIVENESS across the error and the retry, which is what lets
        // proceedFromStart resume there rather than at OCR.
        assertEquals(SessionCurrentStep.LIVENESS, resumed.currentApiStep.value)
    }
}
