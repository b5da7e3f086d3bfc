/*
 * Drives the proof-of-address step under Robolectric against a stub API server, feeding it
 * generated images and PDFs through a test content provider. A test starts the workflow, picks the
 * country and document type with select, then hands a file over with pick. pick answers the system
 * picker with a content URI under TestFilesProvider's authority and registers the file's stream
 * for that URI. The stub server's recorded documents (type, country, format, encryption, page
 * count, size) and the flow's step are then checked. The image and pdf helpers write their files
 * to temporary files, which the provider resolves by their path.
 */
package me.didit.sdk

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.StubPoaDocument
import me.didit.stubserver.poaDocuments
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The proof-of-address step: selection, upload of an image or a PDF (also password-protected), its errors, and its repeat. */
@RunWith(RobolectricTestRunner::class)
class PoaStepTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        FeatureTrackingState.reset()
        // The provider is registered before each test under the same authority pick builds its
        // URIs with, so the content resolver can answer getType for a picked file.
        Robolectric.setupContentProvider(TestFilesProvider::class.java, TestFilesProvider.AUTHORITY)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Only Continue is pressed here; callers follow with select or assertShown, which wait on
     * their own.
     */
    private fun start(workflow: String = "poa-basic"): SdkRun =
        SdkRun(server).startWorkflow(workflow).also { it.click("Continue") }

    /** Picks the country through the modal's search, then the document type. */
    private fun SdkRun.select(query: String, country: String, type: String) {
        click("Select country")
        scene.setText(query)
        // Waiting for the country to appear keeps the click from landing before the search has
        // filtered the list.
        awaitText(country)
        click(country)
        click(type)
        click("Continue")
        // Returns once the upload screen's heading shows, so the caller can pick a file right
        // away.
        awaitText("Upload your proof of address")
    }

    /** Chooses [file] in the picker that [source] ("Photo library" or "Files") opens. */
    private fun SdkRun.pick(source: String, file: File) {
        click("Upload document")
        click(source)
        val request = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://${TestFilesProvider.AUTHORITY}${file.path}")
        // The stream is handed over as it is: closing a provider's file descriptor fails under
        // Robolectric on Java 17 (java.io is not opened to it).
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("the pick to settle") { true }
    }

    /** Types [password] into the PDF password dialog and unlocks, then confirms the upload. */
    private fun SdkRun.unlockAndConfirm(password: String) {
        // The password goes into the dialog's field, and Confirm is pressed after Unlock because
        // the upload still needs confirming once the file opens.
        scene.setText(password)
        click("Unlock")
        click("Confirm")
    }

    private fun SdkRun.awaitStep(step: SessionCurrentStep) =
        waitFor("the flow at $step") { (coordinator.flowState.value as? FlowState.Step)?.takeIf { it.step == step } }

    /**
     * Read from the server on every access, so it reflects uploads made since the last read.
     */
    private val taken get() = server.poaDocuments(DiditSdk.getSessionId()!!)

    /**
     * Draws a light page with eight dark bars so the image is not blank; for 1200 by 1600 each bar
     * starts at x 120, is 900 wide and 40 tall, at y 160, 293, 426 and so on.
     */
    private fun image(width: Int, height: Int, format: String = "png"): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(250, 250, 250); fillRect(0, 0, width, height)
            color = Color(60, 60, 60); repeat(8) { fillRect(width / 10, height / 10 + it * height / 12, width * 3 / 4, height / 40) }
        }
        // The format is used both as the file suffix and as the ImageIO writer name, so "tif"
        // writes a TIFF named with a .tif suffix.
        return File.createTempFile("bill", ".$format").also { ImageIO.write(image, format, it) }
    }

    /** A PDF made for the run; with [password] it opens only with that password. */
    private fun pdf(pages: Int, password: String? = null): File {
        // Pages are blank; with a password the user password is that string and the owner password
        // is "owner-" plus it, and use closes the document after saving.
        val file = File.createTempFile("statement", ".pdf")
        PDDocument().use { document ->
            repeat(pages) { document.addPage(PDPage()) }
            password?.let { document.protect(StandardProtectionPolicy("owner-$it", it, AccessPermission())) }
            document.save(file)
        }
        return file
    }

    @Test
    fun choosingTypeAndCountryThenAnImageMovesTheFlowOn() {
        val run = start()
        // The accepted languages are shown before any selection is made.
        run.assertShown("The document must be in one of these languages: English, Spanish.")
        run.select("spa", "Spain", "Bank statement")
        run.assertShown("Spain", "Bank statement")
        run.pick("Photo library", image(1200, 1600))
        run.click("Confirm")
        run.awaitStep(SessionCurrentStep.LIVENESS)
        val document = taken.single()
        // An image picked from the photo library reaches the server as jpeg, even though the file
        // was written as PNG.
        assertEquals(listOf("bank_statement", "ESP", "jpeg"), listOf(document.documentType, document.country, document.format))
        val session = server.session(DiditSdk.getSessionId()!!)!!
        // The upload event is awaited rather than asserted, since it need not be recorded by the
        // time the step changes.
        run.waitFor("the upload event") { session.events.firstOrNull { it.component == "poa_upload_input" } }
    }

    @Test
    fun repeatedProofOfAddressShowsTheTransitionScreen() {
        // The camera permission is granted up front because the first document in this workflow is
        // captured with the shutter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val run = start("poa-repeat")
        run.click("Select country")
        run.scene.setText("spa")
        run.click("Spain")
        run.click("Passport")
        run.click("Continue")
        run.shutter()
        run.select("spa", "Spain", "Bank statement")
        run.pick("Photo library", image(1200, 1600))
        run.click("Confirm")
        // After the first proof of address, the transition screen numbers the next one as 2.
        run.awaitText("Next proof of address (2)")
        run.click("Continue")
        // The flow stays on proof of address, and a fresh selection begins.
        run.awaitStep(SessionCurrentStep.PROOF_OF_ADDRESS)
        run.awaitText("Select country")
    }

    @Test
    fun plainPdfIsSentAsItIs() {
        val run = start()
        run.select("united k", "United Kingdom", "Utility bill")
        val file = pdf(pages = 2)
        run.pick("Files", file)
        // The "PDF" label shows the file was taken as a PDF before it is confirmed.
        run.awaitText("PDF")
        run.click("Confirm")
        run.awaitStep(SessionCurrentStep.LIVENESS)
        // The recorded size equals the file's length, so the two-page PDF reached the server byte
        // for byte, unencrypted.
        assertEquals(StubPoaDocument("utility_bill", "GBR", "pdf", false, 2, file.length().toInt()), taken.single())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform's own decoder, which reads no TIFF
    fun tiffFromFilesIsSentAsItIs() {
        val run = start()
        run.select("spa", "Spain", "Bank statement")
        // The provider types the .tif file as image/tiff; it is recorded as tiff with its own
        // length rather than re-encoded as jpeg like the photo-library image.
        val file = image(1200, 1600, "tif")
        run.pick("Files", file)
        run.click("Confirm")
        run.awaitStep(SessionCurrentStep.LIVENESS)
        assertEquals(StubPoaDocument("bank_statement", "ESP", "tiff", false, 1, file.length().toInt()), taken.single())
    }

    @Test
    fun protectedPdfAsksForItsPasswordUntilTheRightOne() {
        val run = start()
        run.select("united s", "United States", "Bank statement")
        run.pick("Files", pdf(pages = 1, password = "s3cret"))
        run.click("Confirm")
        run.awaitText("Enter the password to open this PDF.")
        // A wrong password shows an error and keeps the dialog open, so the right one can be tried
        // next.
        run.unlockAndConfirm("wrong")
        run.awaitText("Incorrect password. Please try again.")
        run.unlockAndConfirm("s3cret")
        run.awaitStep(SessionCurrentStep.LIVENESS)
        // The document is recorded as encrypted.
        assertEquals(true, taken.single().encrypted)
    }

    @Test
    fun fileOverTheSizeLimitShowsTheSizeError() {
        val run = start()
        run.select("spa", "Spain", "Utility bill")
        // A 9-byte PDF header followed by 15 × 1024 × 1024 zero bytes makes 15,728,649 bytes, just
        // past the 15 MB limit.
        val big = File.createTempFile("big", ".pdf").apply { writeBytes("%PDF-1.7\n".toByteArray() + ByteArray(15 * 1024 * 1024)) }
        run.pick("Files", big)
        run.awaitText("The file is too large. The maximum size is 15 MB.")
        run.click("OK")
        // After the error is dismissed no Confirm is offered and nothing reaches the server.
        assertFalse("Confirm" in run.scene.texts())
        assertEquals(0, taken.size)
    }

    @Test
    fun selectionKeepsOnlyTypesOfTheCountryAndBackReturnsToIt() {
        val run = start()
        run.select("united k", "United Kingdom", "Tax document")
        run.click("Back")
        run.awaitText("Choose the country of your address and the document you will upload.")
        // Clicking the chosen country reopens the picker, where the search can change it.
        run.click("United Kingdom")
        run.scene.setText("spa")
        run.awaitText("Spain")
        run.click("Spain")
        // Spain takes no tax documents: the choice is dropped and Continue waits for another one
        assertFalse("Tax document" in run.scene.texts())
        // With no document type chosen, Continue keeps the selection screen, which offers Spain's
        // utility bill.
        run.click("Continue")
        run.assertShown("Choose the country of your address and the document you will upload.", "Spain", "Utility bill")
    }

    @Test
    fun refusedUploadShowsTheServerMessageAndTryAgainClearsTheFile() {
        val run = start()
        run.select("spa", "Spain", "Utility bill")
        // The file starts with a PDF header but holds no document, so it is picked like any PDF
        // and fails only on upload.
        run.pick("Files", File.createTempFile("broken", ".pdf").apply { writeText("%PDF-1.7\nnot a document") })
        run.click("Confirm")
        run.awaitText("Try again")
        // The message is matched by its opening words only.
        assertTrue(run.scene.texts().any { it.startsWith("The PDF could not be read") })
        run.click("Try again")
        run.awaitText("Upload document")
        // Try again brings back the upload button, and no document is recorded.
        assertEquals(0, taken.size)
    }
}

/**
 * Names the MIME type of the test's files at `content://AUTHORITY/<absolute path>` and opens them,
 * as a document provider does.
 */
class TestFilesProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * The type comes from the text after the path's last dot; any other extension, or a path with
     * no dot, yields null.
     */
    override fun getType(uri: Uri): String? = when (uri.path.orEmpty().substringAfterLast('.')) {
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        "tif" -> "image/tiff"
        else -> null
    }

    /**
     * The file is opened read-only whatever mode is asked for, and a URI with no path throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    /**
     * The provider serves files only, so queries return no cursor and writes change nothing.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        /**
         * Must match both the registration in setUp and the URIs pick builds.
         */
        const val AUTHORITY = "me.didit.sdk.test.files"
    }
}
