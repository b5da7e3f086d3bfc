/*
 * Exercises the face step: passive capture through the camera, and active liveness in a WebView
 * that the PageWebView shadow replaces. The camera picture is a PNG drawn by cameraImage, whose
 * path the tests put in the CAMERA_IMAGE system property; the upload sizes asserted below match
 * the picture written. PageWebView keeps the last instance that loaded a URL in its companion, and
 * its post method calls the page bridge's postMessage by reflection so a test can play the page's
 * events. Tests follow the flow through coordinator state, toasts and the stub server's face
 * record.
 */
package me.didit.sdk

import android.Manifest
import android.webkit.WebView
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.features.face.webview.ACTIVE_LIVENESS_BRIDGE
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.face
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/** The face step: passive selfie capture and its upload, active liveness in the WebView, and their rules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FaceStepTest.PageWebView::class])
class FaceStepTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        FeatureTrackingState.reset()
        // Cleared before each test so awaitPage cannot return a page opened by an earlier test.
        PageWebView.loaded = null
        // The default picture; refusedSelfieShowsTheErrorWithRetry writes a smaller one over it.
        cameraImage(720, 960)
    }

    @After
    fun tearDown() {
        server.stop()
        // Clears the path so the next test does not pick up this picture.
        System.clearProperty(CAMERA_IMAGE)
    }

    /** A face-like picture the stand-in camera shows: a lit oval with eyes and a mouth. */
    private fun cameraImage(width: Int, height: Int) {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(70, 90, 110); fillRect(0, 0, width, height)
            // For 720 by 960 the oval starts at (144, 160) and is 432 wide and 640 tall.
            color = Color(224, 182, 150); fillOval(width / 5, height / 6, width * 3 / 5, height * 2 / 3)
            color = Color(40, 30, 30)
            // Each eye is a tenth of the width wide, shifted left by half of that from 2/5 and 3/5
            // of the width; for 720 they start at x 252 and 396 and are 72 wide.
            fillOval(width * 2 / 5 - width / 20, height * 2 / 5, width / 10, height / 20)
            fillOval(width * 3 / 5 - width / 20, height * 2 / 5, width / 10, height / 20)
            // The mouth is a bar a fifth of the width wide, at three fifths of the height.
            fillRect(width * 2 / 5, height * 3 / 5, width / 5, height / 40)
        }
        val file = File.createTempFile("face", ".png")
        ImageIO.write(image, "png", file)
        System.setProperty(CAMERA_IMAGE, file.path)
    }

    private fun start(workflow: String, camera: Boolean = true): SdkRun {
        // The permission is granted on the shadow application; with camera false it is left
        // ungranted, which deniedCameraKeepsTheIntroWithItsToast relies on.
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return SdkRun(server).startWorkflow(workflow).also {
            it.click("Continue")
            // Passes the start screen and waits for the face intro.
            it.awaitText("Take a selfie")
        }
    }

    /**
     * Returns the Step state once the flow reaches step; any other state keeps waitFor polling.
     */
    private fun SdkRun.awaitStep(step: SessionCurrentStep) =
        waitFor("the flow at $step") { (coordinator.flowState.value as? FlowState.Step)?.takeIf { it.step == step } }

    private val session get() = server.session(DiditSdk.getSessionId()!!)!!

    /**
     * Waits until some toast exists and returns the text of the latest one.
     */
    private fun SdkRun.awaitToast(): String = waitFor("a toast") { ShadowToast.getTextOfLatestToast() }

    /** The liveness page the SDK opened, once it differs from [previous]. */
    private fun SdkRun.awaitPage(previous: PageWebView? = null) =
        waitFor("the liveness page") { PageWebView.loaded?.takeIf { it !== previous } }

    @Test
    fun passiveSelfieWithTheCaptureButtonMovesTheFlowOn() {
        val run = start("face-passive")
        run.click("Start")
        run.click("Capture")
        run.awaitText("Selfie accepted")
        run.awaitStep(SessionCurrentStep.EMAIL_VERIFICATION)
        val upload = session.face.uploads.single()
        // The upload keeps the full 720 by 960 size of the picture.
        assertEquals(720 to 960, upload.width to upload.height)
        // Tapping Capture is a manual capture, so the auto-capture flag is false.
        assertFalse(upload.isAutoCapture)
    }

    @Test
    fun refusedSelfieShowsTheErrorWithRetry() {
        // A 160 by 200 picture is refused as too small: no upload is stored and the session stays
        // at LIVENESS.
        cameraImage(160, 200)
        val run = start("face-passive")
        run.click("Start")
        run.click("Capture")
        run.awaitText("Retry")
        assertTrue(run.scene.texts().any { it.startsWith("The photo is too small") })
        assertEquals("LIVENESS", session.currentStep)
        assertTrue(session.face.uploads.isEmpty())
    }

    @Test
    fun activeLivenessCancelReturnsToTheIntroAndCompletionMovesTheFlowOn() {
        val run = start("face-active")
        run.click("Start")
        val page = run.awaitPage()
        // The page URL is built from the server's base URL, the session token and the client
        // query.
        assertEquals("${server.baseUrl}/en/session/${DiditSdk.sessionToken}?client=didit-sdk", page.lastLoadedUrl)
        // Fetches the page from the stub server and checks that it names the bridge, so the page
        // and the SDK use the same interface name.
        assertTrue(URL(page.lastLoadedUrl).readText().contains(ACTIVE_LIVENESS_BRIDGE))
        // The page reports ready before it cancels, in the order its script would send them.
        page.post("ready")
        page.post("cancelled")
        run.awaitText("Take a selfie")
        // Cancelling ends with a toast whose text is the cancellation key.
        assertEquals("face_verification_cancelled", run.awaitToast())

        run.click("Start")
        // Passing the first page makes awaitPage wait for a new WebView instead of returning the
        // old one.
        val again = run.awaitPage(page)
        again.post("ready")
        // The page's script reports the completion with the session's token, then tells the SDK.
        val completion = URL("${server.baseUrl}/v1/face/active-liveness/complete/").openConnection() as HttpURLConnection
        completion.requestMethod = "POST"
        completion.setRequestProperty("Session-Token", DiditSdk.sessionToken)
        // The stub server accepts the completion for this token with a 200.
        assertEquals(200, completion.responseCode)
        again.post("completed")
        // The flow moves to email verification only after the completed message; the session flag
        // shows the server saw the completion.
        run.awaitStep(SessionCurrentStep.EMAIL_VERIFICATION)
        assertTrue(session.face.activeLivenessCompleted)
    }

    // Rules the jobs rest on

    @Test
    fun deniedCameraKeepsTheIntroWithItsToast() {
        val run = start("face-passive", camera = false)
        run.click("Start")
        // A denied camera gives a toast, not a dialog, and the intro stays on screen.
        assertEquals("Camera access is needed to verify your face. Allow it in Settings.", run.awaitToast())
        run.assertShown("Take a selfie")
    }

    @Test
    fun backFromTheCaptureReturnsToTheIntro() {
        val run = start("face-passive")
        run.click("Start")
        run.awaitText("Capture")
        // onBackPressed is called directly to act as the system back button.
        @Suppress("DEPRECATION") run.activity.onBackPressed()
        run.awaitText("Take a selfie")
        // Going back from the capture screen returns to the intro without the exit confirmation.
        assertFalse("Exit verification?" in run.scene.texts())
    }

    @Test
    fun livenessPageErrorReturnsToTheIntroWithTheGenericToast() {
        val run = start("face-active")
        run.click("Start")
        // An error event from the page returns to the intro with the generic toast and leaves the
        // server step unchanged.
        run.awaitPage().post("error:camera_permission_denied")
        run.awaitText("Take a selfie")
        assertEquals("Verification failed. Please try again.", run.awaitToast())
        assertEquals("LIVENESS", session.currentStep)
    }

    @Test
    fun selfieAfterTheSessionMovedOnAdvancesTheFlow() {
        val run = start("face-passive")
        run.click("Start")
        run.awaitText("Capture")
        // Another device finished the face step meanwhile.
        session.advance()
        run.click("Capture")
        run.awaitStep(SessionCurrentStep.EMAIL_VERIFICATION)
        // The flow advances without any upload being stored.
        assertTrue(session.face.uploads.isEmpty())
    }

    /** ShadowWebView that keeps the last WebView given a URL, and posts bridge messages as its page would. */
    @Implements(WebView::class)
    class PageWebView : ShadowWebView() {
        @Implementation
        public override fun loadUrl(url: String) {
            super.loadUrl(url)
            loaded = this
        }

        fun post(event: String) {
            // The object the SDK registered under ACTIVE_LIVENESS_BRIDGE.
            val bridge = getJavascriptInterface(ACTIVE_LIVENESS_BRIDGE)
            // Looked up by reflection because the test does not know the bridge's class;
            // isAccessible lets it be called even if that class is not public.
            val postMessage = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            // The message is JSON holding only an event field, for example {"event":"ready"}.
            postMessage.invoke(bridge, """{"event":"$event"}""")
        }

        companion object {
            /**
             * Volatile so a write made on the thread running loadUrl is seen by the test thread
             * that polls it.
             */
            @Volatile
            var loaded: PageWebView? = null
        }
    }

    private companion object {
        /**
         * The property name shared by cameraImage and tearDown.
         */
        const val CAMERA_IMAGE = "didit.camera.image"
    }
}
