/*
 * Covers how a verification begins: starting by workflow id or by session token, a start that
 * fails, and the first Continue press with the event it posts to the server. It also covers the
 * ways out, by back press or Close, with and without exit confirmation. Results reach the test
 * through the callback that SdkRun adds to its results list, and waitFor polls that list while it
 * runs the main looper.
 */
package me.didit.sdk

import androidx.compose.ui.graphics.Color
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.theme.ThemeManager
import me.didit.stubserver.StubApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start of a verification, from the host's call to the first step. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        FeatureTrackingState.reset()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun workflowStartShowsItsFeaturesAndWhiteLabel() {
        val run = SdkRun(server).startWorkflow("kyc-branded")
        run.awaitText("Verify your identity with Acme Bank")
        run.assertShown("ID verification", "Face verification", "Continue")
        // The workflow's branding is applied to the process-wide ThemeManager, so it is checked
        // there rather than on screen.
        assertEquals(Color(0xFF0F766E), ThemeManager.button1)
        assertEquals(Color(0xFF1B1F3B), ThemeManager.primary)
        // The server keeps each session it created, so the test can confirm which workflow the SDK
        // asked for.
        assertEquals(server.session(DiditSdk.getSessionId()!!)!!.workflowId, "kyc-branded")
    }

    @Test
    fun tokenStartOpensThatSession() {
        // The session is created on the server first, and only its token is passed to the SDK.
        val session = server.createSession("kyc-basic")
        val run = SdkRun(server).startToken(session.token)
        run.awaitText("Verify your identity")
        run.assertShown("ID verification", "Face verification", "Email verification")
        assertEquals(session.id, DiditSdk.getSessionId())
    }

    @Test
    fun unknownWorkflowHandsTheHostFailed() {
        // The SDK is started by hand rather than through startWorkflow, because a failed start
        // opens no activity and openStartedActivity would time out waiting for one.
        val run = SdkRun(server)
        DiditSdk.startVerificationWithWorkflow(run.app, "no-such-workflow") { run.results += it }
        val result = run.waitFor("a result") { run.results.firstOrNull() }
        assertTrue(result is VerificationResult.Failed)
        assertTrue((result as VerificationResult.Failed).error is VerificationError.SessionUnavailable)
    }

    @Test
    fun continuePostsItsEventAndOpensTheFirstStep() {
        val run = SdkRun(server).startWorkflow("kyc-basic")
        run.click("Continue")
        assertEquals(SessionCurrentStep.OCR, (run.coordinator.flowState.value as FlowState.Step).step)
        val session = server.session(DiditSdk.getSessionId()!!)!!
        // The event may reach the server after the click has settled, so the test polls for it
        // instead of reading the list once.
        val event = run.waitFor("the button event") {
            session.events.firstOrNull { it.eventType == "button_clicked" }
        }
        assertEquals("start_kyc", event.step)
        assertEquals("primary_button", event.component)
        assertEquals("Continue", event.details["button_text"])
        // The details map carries the button's text and the integration type alongside the step
        // and component.
        assertEquals("sdk-android", event.details["integration_type"])
    }

    @Test
    fun backAsksForConfirmationAndExitHandsTheHostCancelled() {
        val run = SdkRun(server).startWorkflow("kyc-basic")
        // onBackPressed goes to the last enabled back callback registered on the activity, and
        // here that callback opens the exit dialog.
        @Suppress("DEPRECATION") run.activity.onBackPressed()
        run.awaitText("Exit verification?")
        run.click("Continue verification")
        // Continue verification closes the dialog and produces no result.
        assertTrue(run.results.isEmpty())
        // Close opens the same confirmation, and Exit confirms it.
        run.click("Close")
        run.click("Exit")
        val result = run.waitFor("a result") { run.results.firstOrNull() }
        assertTrue(result is VerificationResult.Cancelled)
        // A Cancelled result still carries the session, so the host learns which session was left.
        assertEquals(DiditSdk.getSessionId(), result.session.sessionId)
        assertTrue(run.activity.isFinishing)
    }

    @Test
    fun closeWithoutConfirmationCancelsAtOnce() {
        // With showExitConfirmation off, Close skips the dialog that the default configuration
        // shows.
        val run = SdkRun(server).startWorkflow("kyc-basic", Configuration(showExitConfirmation = false))
        run.click("Close")
        assertTrue(run.waitFor("a result") { run.results.firstOrNull() } is VerificationResult.Cancelled)
    }

    @Test
    fun nfcStepShowsNotSupportedWithClose() {
        val run = SdkRun(server).startWorkflow("nfc-passport")
        run.click("Continue")
        run.awaitText("NFC reading is not supported")
        run.click("Close")
        // Close on the NFC screen leads to the exit confirmation rather than cancelling at once.
        run.awaitText("Exit verification?")
    }
}
