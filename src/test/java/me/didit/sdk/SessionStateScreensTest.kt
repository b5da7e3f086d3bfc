/*
 * Runs the whole SDK through SdkRun against a fresh StubApiServer for each test. A workflow id
 * chooses the session the server hands out, and each test checks the screen that appears and the
 * result that reaches the host callback. FeatureTrackingState is reset before each test because it
 * outlives any single run.
 */
package me.didit.sdk

import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Screens the session's own state leads to: done, error and resubmit. */
@RunWith(RobolectricTestRunner::class)
class SessionStateScreensTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        // The tracking state is a shared object, so counts left by an earlier test could change
        // which screens appear here.
        FeatureTrackingState.reset()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun finishedSessionShowsDoneAndItsButtonHandsTheHostCompleted() {
        val run = SdkRun(server).startWorkflow("finished")
        run.awaitText("Your identity has been verified.")
        run.click("Done")
        val result = run.waitFor("a result") { run.results.firstOrNull() }
        // The session id is read back from DiditSdk after the start, because the server assigns
        // it.
        assertEquals(VerificationResult.Completed(SessionData(DiditSdk.getSessionId()!!, VerificationStatus.APPROVED)), result)
    }

    @Test
    fun backendOnlyStepShowsDone() {
        val run = SdkRun(server).startWorkflow("aml-only")
        run.awaitText("Verification submitted")
        // The coordinator comes from the activity's ViewModelStore, so this is the same instance
        // that drives the screen.
        assertEquals(FlowState.Done, run.coordinator.flowState.value)
    }

    @Test
    fun expiredSessionShowsTheErrorScreenWithRetryAndClose() {
        val run = SdkRun(server).startWorkflow("expired")
        run.awaitText("Session expired")
        run.assertShown("Try again")
        run.click("Close")
        // Close on the error screen yields Cancelled straight away, with no confirmation dialog in
        // between.
        assertTrue(run.waitFor("a result") { run.results.firstOrNull() } is VerificationResult.Cancelled)
    }

    @Test
    fun resubmittedSessionShowsTheResubmitScreenFirst() {
        val run = SdkRun(server).startWorkflow("resubmit")
        run.awaitText("We need a few more details")
        run.click("Continue")
        run.awaitText("Verify your identity")
        run.click("Continue")
        // The first Continue leaves the resubmit screen for the start screen, and the second opens
        // the session's step.
        assertEquals(SessionCurrentStep.OCR, (run.coordinator.flowState.value as FlowState.Step).step)
    }
}
