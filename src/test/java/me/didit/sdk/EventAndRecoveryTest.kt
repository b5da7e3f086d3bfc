/*
 * Checks the session events sent by EventService and the step recovery in StepRecovery against a
 * StubApiServer, with a kyc-basic session started in setUp. Events reach the server
 * asynchronously, so tests poll the stored session's events with waitFor before asserting. The
 * recovery tests call StepRecovery directly: one reads the current step back from the server and
 * stores it in DiditSdk, and the other classifies failures.
 */
package me.didit.sdk

import java.io.IOException
import kotlinx.coroutines.runBlocking
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.DeviceIdentifier
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.stubserver.StubApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Events sent to the session's log, and the recovery of the current step. */
@RunWith(RobolectricTestRunner::class)
class EventAndRecoveryTest {
    private lateinit var server: StubApiServer
    private lateinit var run: SdkRun

    @Before
    fun setUp() {
        server = StubApiServer.start()
        run = SdkRun(server).startWorkflow("kyc-basic")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Looked up on each use, so each assertion sees the server's latest copy of the session.
     */
    private val session get() = server.session(DiditSdk.getSessionId()!!)!!

    @Test
    fun eventsCarryDetailsAndDeviceInfoAndNeedAToken() {
        val token = ApiClient.getSessionToken()
        // With the token removed, this first event must not arrive; the size check below proves
        // that only the second one did.
        ApiClient.setSessionToken(null)
        EventService.stepRendered(SessionEventStep.QUESTIONNAIRE_VIEW)
        // Gives the tokenless event time to reach the server, if it were sent, before the token is
        // restored.
        Thread.sleep(500)
        ApiClient.setSessionToken(token)
        EventService.attemptFailed(
            SessionEventStep.DOCUMENT_CAPTURE_FRONT, SessionEventComponent.DOCUMENT_CAMERA, "blurry",
            mapOf("error" to "glare", "attempt" to 2)
        )
        val event = run.waitFor("the event") { session.events.firstOrNull() }
        assertEquals(1, session.events.size)
        assertEquals("attempt_failed", event.eventType)
        // An event for the front document capture is filed under the OCR feature step.
        assertEquals("OCR", event.featureStep)
        // A caller's key replaces the message.
        assertEquals("glare", event.details["error"])
        assertEquals("3.5.5", event.details["sdk_version"])
        assertEquals("Android", event.deviceInfo["platform"])
        // The device id matches what DeviceIdentifier gives for the same app.
        assertEquals(DeviceIdentifier.getDeviceId(run.app), event.deviceInfo["device_id"])
    }

    @Test
    fun cameraErrorDetailsAreCutAt600Characters() {
        // 1000 characters go in; the stored string is the first 600 followed by three dots, 603
        // characters in all.
        EventService.cameraErrorLog("CAMERA_FAILED", SessionEventStep.FACE_PASSIVE_LIVENESS, SessionEventComponent.FACE_CAMERA, "x".repeat(1000), mapOf("camera" to "front"))
        // A second event in the same test; events are found by their type, not by their order.
        EventService.documentCaptured(isFront = true, imageData = ByteArray(10), fileHash = EventService.sha256Hash(ByteArray(10)))
        val log = run.waitFor("the log event") { session.events.firstOrNull { it.eventType == "log" } }
        assertEquals("x".repeat(600) + "...", log.details["errorDetailsString"])
        assertEquals("front", log.details["camera"])
        assertEquals("face_camera", log.component)
        val capture = run.waitFor("the capture event") { session.events.firstOrNull { it.eventType == "file_uploaded" } }
        assertEquals(10, capture.fileSize)
        // 64 characters is the length of a SHA-256 digest written in hex.
        assertEquals(64, (capture.details["file_hash"] as String).length)
    }

    @Test
    fun recoveryReadsAndStoresTheCurrentStep() = runBlocking {
        // Sets the local step to UNKNOWN, so the recovered step can only come from the server.
        DiditSdk.updateSessionStepData(DiditSdk.sessionStepData!!.copy(currentStep = SessionCurrentStep.UNKNOWN))
        val data = StepRecovery.refreshCurrentStepUntilSuccess("test")
        assertEquals(SessionCurrentStep.OCR, data.currentStep)
        assertEquals(data, DiditSdk.sessionStepData)
    }

    @Test
    fun onlyClientErrorsSkipRecovery() {
        // 400 and 499 are the two ends of the 4xx range, and both skip recovery; a 500 or an I/O
        // failure leads to recovery.
        assertFalse(StepRecovery.shouldRecoverAfterPostFailure(ApiException(400, "bad")))
        assertFalse(StepRecovery.shouldRecoverAfterPostFailure(ApiException(499, "bad")))
        assertTrue(StepRecovery.shouldRecoverAfterPostFailure(ApiException(500, "down")))
        assertTrue(StepRecovery.shouldRecoverAfterPostFailure(IOException("reset")))
    }
}
