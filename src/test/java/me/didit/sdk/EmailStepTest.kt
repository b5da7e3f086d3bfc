/*
 * Drives the email verification step end to end through SdkRun against a StubApiServer started
 * fresh for each test, and checks both what the screen shows and what the server recorded. Each
 * test calls start to reach the step. Most then call send, which counts the codes already stored
 * for the session before tapping the button, so it waits for exactly the next code. Screen checks
 * read Compose semantics nodes through the scene, and server checks read emailCodes and session.
 * FeatureTrackingState is reset in setUp so tracking left by an earlier test does not carry over.
 */
package me.didit.sdk

import android.os.Looper
import java.time.Duration
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.emailCodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The email step: the address, its code, resend, edit, and their errors. */
@RunWith(RobolectricTestRunner::class)
class EmailStepTest {
    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        FeatureTrackingState.reset()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Read again on each use, because a session id exists only once a workflow has started; the !!
     * fails the test if there is none.
     */
    private val sessionId get() = DiditSdk.getSessionId()!!

    /** Starts [workflow] and opens its email step. */
    private fun start(workflow: String = "email-basic"): SdkRun =
        SdkRun(server).startWorkflow(workflow).also {
            // Passes the start screen, then blocks until the email screen's heading shows.
            it.click("Continue")
            it.awaitText("Verify your email")
        }

    /** Types [email] (unless null) and sends; answers the code the server sent, once the code input shows. */
    private fun SdkRun.send(email: String? = "ana@example.com"): String {
        if (email != null) scene.setText(email)
        // The count taken before sending is the index the new code will get. With one code already
        // stored (after a resend or an edit), sent is 1, and getOrNull(1) stays null until the
        // second code arrives, so an older code is never returned.
        val sent = server.emailCodes(sessionId).size
        click("Send code")
        val code = waitFor("a code") { server.emailCodes(sessionId).getOrNull(sent) }.code
        // Waiting for the Verify label makes the caller go on only once the code input is on
        // screen.
        awaitText("Verify")
        return code
    }

    /** The text of the first text field on screen. */
    private fun SdkRun.fieldText(): String? =
        scene.nodes().firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

    /** Whether the node showing [text] is enabled (the scene's clickText does not ask). */
    private fun SdkRun.isEnabled(text: String): Boolean =
        scene.nodes().first { text in scene.labels(it) }.config.getOrNull(SemanticsProperties.Disabled) == null

    /**
     * Matched by prefix so the label is found both while counting down ("Resend code in …") and
     * once it is ready; null when neither is shown.
     */
    private fun SdkRun.resendLabel() = scene.texts().firstOrNull { it.startsWith("Resend code") }

    @Test
    fun prefilledEmailSendsACodeAndShowsTheCodeWithItsCountdown() {
        val run = start("email-prefilled")
        // The email-prefilled workflow fills the field itself, so send is called with null and
        // leaves the field untouched.
        assertEquals("ana@example.com", run.fieldText())
        run.send(email = null)
        run.awaitText("Enter the 6-character code we sent to your email.")
        assertEquals("ana@example.com", server.emailCodes(sessionId).single().to)
        // The regex accepts 00:00 to 01:59, so the countdown may already have run a little before
        // the check.
        run.waitFor("the countdown") { run.resendLabel()?.takeIf { it.matches(Regex("Resend code in 0[01]:[0-9]{2}")) } }
    }

    @Test
    fun rightCodeMovesTheFlowOn() {
        val run = start()
        val code = run.send()
        // Typing the code is enough to submit it; no button is tapped.
        run.scene.setText(code)
        run.waitFor("the next step") {
            (run.coordinator.flowState.value as? FlowState.Step)?.takeIf { it.step == SessionCurrentStep.LIVENESS }
        }
        // The server must also have moved the session on, not just the screen.
        assertEquals("LIVENESS", server.session(sessionId)!!.currentStep)
    }

    @Test
    fun wrongCodeShowsTheErrorAndKeepsTheCodeInput() {
        val run = start()
        val code = run.send()
        // Moves each character up by one and wraps 9 to 0, so every position differs from the real
        // code and the length stays the same; for example 409 becomes 510.
        run.scene.setText(code.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        run.awaitText("The code is not correct. Please try again.")
        // Dismissing the error must leave the code screen in place, with the address still shown.
        run.click("OK")
        assertFalse("The code is not correct. Please try again." in run.scene.texts())
        run.assertShown("ana@example.com", "Verify")
        assertEquals("EMAIL_VERIFICATION", server.session(sessionId)!!.currentStep)
    }

    @Test
    fun invalidAddressIsRefusedBeforeSending() {
        val run = start()
        // An address the step treats as invalid, so the Send code button must stay disabled.
        run.scene.setText("ana@example")
        // setText takes effect through recomposition, so the test waits until the field holds the
        // text before it checks the button.
        run.waitFor("the field") { run.fieldText()?.takeIf { it == "ana@example" } }
        assertFalse(run.isEnabled("Send code"))
        // The keyboard's Done sends only a valid address
        run.scene.nodes().first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
            .config[SemanticsActions.OnImeAction].action?.invoke()
        // Nothing should happen, so there is no event to wait for; the lambda returns null until
        // the half-second deadline passes, which keeps waitFor polling while any send would reach
        // the server.
        val end = System.currentTimeMillis() + 500
        run.waitFor("half a second") { (System.currentTimeMillis() > end).takeIf { it } }
        // Sent, the server would have refused it and the step would show its error
        assertTrue(server.emailCodes(sessionId).isEmpty())
        assertFalse("This email address is not valid." in run.scene.texts())
        run.scene.setText("ana@example.com")
        // Completing the address enables the button again.
        run.waitFor("the button enabled") { run.isEnabled("Send code").takeIf { it } }
    }

    @Test
    fun resendAfterTheCountdownSendsANewCode() {
        val run = start()
        run.send()
        val waiting = run.resendLabel()!!
        assertTrue(waiting.startsWith("Resend code in"))
        // While the countdown runs, the resend label is disabled.
        assertFalse(run.isEnabled(waiting))
        // Advances the main looper's clock by sixty seconds, so the countdown runs out without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        run.awaitText("Resend code")
        run.click("Resend code")
        // Index 1 is the second code stored for the session.
        run.waitFor("a second code") { server.emailCodes(sessionId).getOrNull(1) }
        run.waitFor("a new countdown") { run.resendLabel()?.takeIf { it.startsWith("Resend code in") } }
        assertEquals(2, server.emailCodes(sessionId).size)
    }

    @Test
    fun editGoesBackToTheAddress() {
        val run = start()
        run.send()
        run.click("Edit email")
        // Edit returns to the address screen and keeps the earlier address in the field.
        run.awaitText("Send code")
        assertEquals("ana@example.com", run.fieldText())
        run.send("bob@example.com")
        // One code for each address, stored in the order they were sent.
        assertEquals(listOf("ana@example.com", "bob@example.com"), server.emailCodes(sessionId).map { it.to })
    }
}
