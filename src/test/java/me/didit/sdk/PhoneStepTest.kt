/*
 * Drives the SDK's phone verification step end to end under Robolectric against a stub API server,
 * checking the screen through Compose semantics nodes and the server through the codes it records
 * for the session. Each test gets a fresh server with feature tracking reset, opens the phone step
 * through start, then types, clicks and waits on an SdkRun. Sent codes are read back from the
 * server's per-session list, and send counts that list before clicking so it picks out only the
 * code the click produced. Main-looper time is advanced by hand wherever a resend countdown has to
 * run out.
 */
package me.didit.sdk

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.StubCode
import me.didit.stubserver.phoneCodes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The phone step: country, channel, number, its code, resend, and their errors. */
@RunWith(RobolectricTestRunner::class)
class PhoneStepTest {
    /**
     * Created in setUp and stopped in tearDown, so each test talks to its own stub server.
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
     * Read from the SDK on every use; the non-null assertion throws until a workflow has started,
     * so it is only valid after start.
     */
    private val sessionId get() = DiditSdk.getSessionId()!!

    /** Starts [workflow] and opens its phone step. */
    private fun start(workflow: String = "phone-basic"): SdkRun =
        SdkRun(server).startWorkflow(workflow).also {
            // Continue leaves the workflow's first screen, and the wait on the phone step's
            // heading makes every test begin on that step.
            it.click("Continue")
            it.awaitText("Verify your phone")
        }

    /** Presses [button]; answers the code the server sent, once the code input shows. */
    private fun SdkRun.send(button: String): String {
        // Counting the codes already sent lets the wait below take only the new one: with one
        // earlier code, sent is 1 and index 1 is polled until the server records a second code.
        val sent = server.phoneCodes(sessionId).size
        click(button)
        val code = waitFor("a code") { server.phoneCodes(sessionId).getOrNull(sent) }.code
        // The wait on "Verify" ensures the code input is on screen before the caller types the
        // returned code.
        awaitText("Verify")
        return code
    }

    /** The number field's node. */
    private fun SdkRun.field(): SemanticsNode =
        scene.nodes().first { it.config.getOrNull(SemanticsProperties.EditableText) != null }

    /** Whether the node showing [text] is enabled (the scene's clickText does not ask). */
    private fun SdkRun.isEnabled(text: String): Boolean =
        scene.nodes().first { text in scene.labels(it) }.config.getOrNull(SemanticsProperties.Disabled) == null

    /**
     * Any flow state that is not a Step at the given step yields null, so waitFor keeps polling
     * until the coordinator reaches it.
     */
    private fun SdkRun.awaitStep(step: SessionCurrentStep) =
        waitFor("the flow at $step") { (coordinator.flowState.value as? FlowState.Step)?.takeIf { it.step == step } }

    @Test
    fun pickedCountryAndChannelGetTheCodeAndTheFlowMovesOn() {
        val run = start()
        run.click("Select country")
        run.click("Mexico")
        // The calling code showing confirms the country was applied before the number is typed.
        run.awaitText("+52")
        run.scene.setText("5512345678")
        run.awaitText("Send code via WhatsApp")
        run.click("Choose another method")
        run.assertShown("WhatsApp", "SMS", "Telegram")
        run.click("Telegram")
        val code = run.send("Send code via Telegram")
        // The stub records the number as the calling code joined to the digits with no spaces,
        // together with the chosen channel and the code it sent.
        assertEquals(StubCode("+525512345678", "telegram", code), server.phoneCodes(sessionId).single())
        run.assertShown("+52 5512345678")
        // No button is pressed: typing the right code is enough for the flow to reach liveness,
        // and the server's session step moves with it.
        run.scene.setText(code)
        run.awaitStep(SessionCurrentStep.LIVENESS)
        assertEquals("LIVENESS", server.session(sessionId)!!.currentStep)
    }

    @Test
    fun wrongCodeShowsTheErrorAndKeepsTheCodeInput() {
        val run = start()
        run.scene.setText("600111222")
        val code = run.send("Send code via SMS")
        // A wrong code of the same length is built by changing every digit: 9 becomes 0 and any
        // other digit its successor, so "123459" becomes "234560" and no digit matches.
        run.scene.setText(code.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        run.awaitText("The code does not match")
        run.assertShown("Error")
        run.click("OK")
        // Dismissing the error removes its message but keeps the number and the code input, and
        // the server's step does not advance.
        assertFalse("The code does not match" in run.scene.texts())
        run.assertShown("+34 600111222", "Verify")
        assertEquals("PHONE_VERIFICATION", server.session(sessionId)!!.currentStep)
    }

    @Test
    fun backFromTheCodeDropsTheTypedDigits() {
        val run = start()
        run.scene.setText("600111222")
        val code = run.send("Send code via SMS")
        run.scene.setText(code.take(3))
        // The wait ensures the partial code reached the field before Back is pressed.
        run.waitFor("the digits") { run.field().config[SemanticsProperties.EditableText].text.takeIf { it.isNotEmpty() } }
        run.click("Back")
        // Sixty seconds of main-looper time pass so that any resend countdown has run out before
        // the code is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        run.send("Send code via SMS")
        // After sending again, the code field must start empty rather than holding the three
        // digits typed before Back.
        assertEquals("", run.field().config[SemanticsProperties.EditableText].text)
    }

    @Test
    fun invalidNumberIsRefusedBeforeSending() {
        val run = start()
        run.scene.setText("123")
        run.waitFor("the field") { run.field().config[SemanticsProperties.EditableText].text.takeIf { it == "123" } }
        // A three-digit number leaves the send button disabled.
        assertFalse(run.isEnabled("Send code via SMS"))
        // The keyboard's Done sends only a valid number
        run.field().config[SemanticsActions.OnImeAction].action?.invoke()
        // There is no state change to wait on, so half a second of wall-clock polling gives the
        // Done action time to send if it were going to; no code may be recorded.
        val end = System.currentTimeMillis() + 500
        run.waitFor("half a second") { (System.currentTimeMillis() > end).takeIf { it } }
        assertTrue(server.phoneCodes(sessionId).isEmpty())
        run.assertShown("Send code via SMS")
        run.scene.setText("600111222")
        run.waitFor("the button enabled") { run.isEnabled("Send code via SMS").takeIf { it } }
    }

    @Test
    fun resendAfterTheCountdownSendsANewCode() {
        val run = start()
        run.scene.setText("600111222")
        run.send("Send code via SMS")
        // The countdown text changes over time, so it is found by its prefix and its exact current
        // text is used for the enabled check.
        val waiting = run.waitFor("the countdown") { run.scene.texts().firstOrNull { it.startsWith("Resend code in") } }
        assertFalse(run.isEnabled(waiting))
        // Advancing sixty seconds of main-looper time runs the countdown out and brings back the
        // "Resend code" button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        run.click("Resend code")
        run.waitFor("a second code") { server.phoneCodes(sessionId).getOrNull(1) }
        assertEquals(listOf("+34600111222", "+34600111222"), server.phoneCodes(sessionId).map { it.to })
    }

    @Test
    fun anotherMethodSwitchesAmongTheCountrysChannels() {
        val run = start()
        run.scene.setText("600111222")
        run.click("Choose another method")
        // With the default country, whose calling code is +34, only SMS and WhatsApp are offered.
        run.assertShown("SMS", "WhatsApp")
        assertFalse("Telegram" in run.scene.texts())
        run.click("WhatsApp")
        run.awaitText("Send code via WhatsApp")
        // The United States allow SMS only: no other method to choose
        run.click("Select country")
        run.click("United States")
        run.awaitText("Send code via SMS")
        assertFalse("Choose another method" in run.scene.texts())
    }

    @Test
    fun prefilledNumberIsLocked() {
        // The prefilled workflow supplies +34 and the number; the field and the country picker
        // stay disabled, yet sending still reaches the server.
        val run = start("phone-prefilled")
        run.assertShown("+34")
        val field = run.field()
        assertEquals("600111222", field.config[SemanticsProperties.EditableText].text)
        assertTrue(field.config.getOrNull(SemanticsProperties.Disabled) != null)
        assertFalse(run.isEnabled("Select country"))
        run.send("Send code via SMS")
        assertEquals("+34600111222", server.phoneCodes(sessionId).single().to)
    }
}
