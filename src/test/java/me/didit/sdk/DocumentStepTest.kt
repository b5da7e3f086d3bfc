package me.didit.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.features.document.camera.ImageProcessor
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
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
import org.robolectric.annotation.GraphicsMode

/** The document step: selection, camera capture, upload from the device, and their errors. */
@RunWith(RobolectricTestRunner::class)
class DocumentStepTest {
    /**
     * A new stub server is started for every test, so sessions and uploads never carry over
     * between tests.
     */
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        // Feature tracking is process-wide state, so it is reset here to stop an earlier test's
        // progress from steering this flow.
        FeatureTrackingState.reset()
        // The default camera picture is set before any test runs. A test that needs another size
        // calls cameraImage again before start, which replaces the property.
        cameraImage(1200, 760)
    }

    @After
    fun tearDown() {
        server.stop()
        // The property is cleared so a later test class does not point its camera at this test's
        // temporary file.
        System.clearProperty(CAMERA_IMAGE)
    }

    /** An ID-card-like image the stand-in camera shows, and the path of its file. */
    private fun cameraImage(width: Int, height: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(230, 236, 245); fillRect(0, 0, width, height)
            // The dark block stands in for a photo. For 1200×760 it sits at (60, 76) and measures
            // 300×380.
            color = Color(30, 60, 120); fillRect(width / 20, height / 10, width / 4, height / 2)
            // These are five grey bars standing in for text lines. For 1200×760 they start at x
            // 400, are 600×38, and sit at y 126, 221, 316, 411 and 506, since it * height / 8 is
            // integer maths.
            color = Color(90, 90, 90); repeat(5) { fillRect(width / 3, height / 6 + it * height / 8, width / 2, height / 20) }
        }
        return File.createTempFile("document", ".png").also {
            ImageIO.write(image, "png", it)
            System.setProperty(CAMERA_IMAGE, it.path)
        }
    }

    private fun start(workflow: String = "kyc-basic", camera: Boolean = true): SdkRun {
        // Without this grant the camera permission stays ungranted, which the denied-camera test
        // relies on.
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Tapping Continue once leaves each test at the document selection.
        return SdkRun(server).startWorkflow(workflow).also { it.click("Continue") }
    }

    /** Picks the country through the modal's search, then the document type. */
    private fun SdkRun.select(query: String, country: String, type: String) {
        click("Select country")
        scene.setText(query)
        // The filtered list shows up asynchronously, so the test waits for the country before
        // clicking it.
        awaitText(country)
        click(country)
        click(type)
        click("Continue")
    }

    private fun SdkRun.awaitStep(step: SessionCurrentStep) =
        waitFor("the flow at $step") { (coordinator.flowState.value as? FlowState.Step)?.takeIf { it.step == step } }

    /**
     * This throws until a workflow has started a session.
     */
    private val session get() = server.session(DiditSdk.getSessionId()!!)!!

    @Test
    fun searchNarrowsTheCountriesAndTheChoiceOpensTheCamera() {
        val run = start()
        run.click("Select country")
        run.assertShown("Spain", "France", "United States")
        run.scene.setText("spa")
        run.awaitText("Spain")
        assertFalse("France" in run.scene.texts())
        run.click("Spain")
        run.assertShown("Passport", "ID card")
        // For Spain, the choices in this workflow leave out the driver's license.
        assertFalse("Driver's license" in run.scene.texts())
        run.click("ID card")
        run.click("Continue")
        run.awaitText("Front of your document")
    }

    @Test
    fun cameraCaptureOfFrontAndBackMovesTheFlowOn() {
        val run = start()
        run.select("spa", "Spain", "ID card")
        run.shutter()
        // After the front, the flow waits for the user to choose the back instead of moving on by
        // itself.
        run.click("Continue with the back")
        run.awaitText("Back of your document")
        run.shutter()
        run.awaitText("Document accepted")
        run.awaitStep(SessionCurrentStep.LIVENESS)
        assertEquals(listOf("front", "back"), session.documents.map { it.side })
        val captures = session.events.filter { it.eventType == "file_uploaded" && it.component == "document_camera" }
        assertEquals(listOf("document_capture_front", "document_capture_back"), captures.map { it.step })
    }

    @Test
    fun passportNeedsNoBack() {
        val run = start()
        run.select("spa", "Spain", "Passport")
        run.shutter()
        run.awaitStep(SessionCurrentStep.LIVENESS)
        // A passport is stored with type "P" and, with no back side, is the only document.
        assertEquals(listOf("P"), session.documents.map { it.documentType })
    }

    @Test
    fun tooSmallImageShowsTheErrorAndTryAgain() {
        // A 200×120 picture replaces the default before start. It is refused before any upload, so
        // no document is stored.
        cameraImage(200, 120)
        val run = start()
        run.select("spa", "Spain", "ID card")
        run.shutter()
        run.awaitText("Try again")
        assertEquals(0, session.documents.size)
        run.click("Try again")
        // Try again leads back to the front capture, not to the selection.
        run.awaitText("Front of your document")
    }

    @Test
    fun deniedCameraShowsThePermissionViewAndGoBackReturnsToTheSelection() {
        val run = start(camera = false)
        run.select("spa", "Spain", "ID card")
        run.awaitText("Camera access was denied. Allow it in Settings, or try again.")
        run.assertShown("Try again", "Go back")
        run.click("Go back")
        run.awaitText("Select your document")
    }

    @Test
    fun uploadFromTheDeviceOfFrontAndBack() {
        // kyc-upload takes files from the device. No camera permission is granted, to show the
        // upload path does not need one.
        val run = start("kyc-upload", camera = false)
        run.select("spa", "Spain", "ID card")
        run.awaitText("Upload the front of your document")
        // The returned file is picked. The property it also sets plays no part on this path.
        pick(run, cameraImage(1200, 760))
        run.click("Upload")
        run.awaitText("Upload the back of your document")
        pick(run, cameraImage(1200, 760))
        run.click("Upload")
        run.awaitStep(SessionCurrentStep.LIVENESS)
        assertEquals(listOf("upload", "upload"), session.documents.map { it.captureMethod })
    }

    /**
     * Native graphics mode makes BitmapFactory decode real pixels, so the pixel colours read below
     * are the ones written.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uploadedImageIsTurnedByItsExifOrientation() {
        // Stored 40×80 with a red corner at the top left; a transpose (5) keeps it there, and a
        // transverse (7) moves it to the bottom right.
        val stored = BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB)
        stored.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, 40, 80); color = Color.RED; fillRect(0, 0, 16, 16) }
        // Each pair is an orientation and a pixel inside the red square once the picture is turned
        // to 80×40. With 5 the square stays at x 0–15, y 0–15. With 7 it covers x 64–79, y 24–39.
        for ((orientation, redCorner) in listOf("5" to (4 to 4), "7" to (75 to 35))) {
            val file = File.createTempFile("turned", ".jpg").also { ImageIO.write(stored, "jpg", it) }
            // saveAttributes rewrites the file, so the bytes read next carry the orientation tag.
            ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation); saveAttributes() }
            val upright = ImageProcessor.processForUpload(file.readBytes()).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            // Both 5 and 7 turn the picture by a quarter, so its width and height swap.
            assertEquals(80 to 40, upright.width to upright.height)
            val (x, y) = redCorner
            // The colour is checked against thresholds, not compared exactly, because JPEG
            // compression shifts pixel values.
            assertTrue("orientation $orientation", Color(upright.getPixel(x, y)).let { it.red > 200 && it.green < 80 })
        }
    }

    @Test
    fun backReturnsToThePreviousScreen() {
        val run = start("kyc-upload", camera = false)
        run.select("spa", "Spain", "ID card")
        run.click("Back")
        run.awaitText("Select your document")
    }

    /** Chooses [file] in the photo picker the upload screen opens. */
    private fun pick(run: SdkRun, file: File) {
        run.click("Choose from device")
        // This is the intent the upload screen started for the picker. It is null if no picker was
        // launched.
        val request = shadowOf(run.activity).nextStartedActivityForResult
        // A RESULT_OK carrying the file's Uri is fed back, as the photo picker would return it.
        shadowOf(run.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // "Remove" only appears once the chosen file's preview is shown.
        run.waitFor("the preview") { run.scene.texts().takeIf { "Remove" in it } }
    }

    private companion object {
        const val CAMERA_IMAGE = "didit.camera.image"
    }
}
