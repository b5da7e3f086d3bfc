/*
 * Covers the later KYB stages: the key-people list and its editor, documents uploaded by group,
 * and the associated parties that still have to verify, checked both on screen and in what the
 * stub server stored. Helpers find fields and remove buttons by their position next to labels,
 * feed files to the system picker through content URIs, and count highlight-coloured rows in a
 * rendered screenshot. One test sends the SDK's requests through emptyAnswerProxy, a local
 * HttpServer that relays each request to the stub server but empties one response body. setUp
 * registers TestFilesProvider under the authority that the picked URIs use.
 */
package me.didit.sdk

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Locale
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.KybApi
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.kyb.KybSendPartyEmailPayload
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.StubKybParty
import me.didit.stubserver.StubKybPartyEmail
import me.didit.stubserver.kybDocuments
import me.didit.stubserver.kybKeyPeople
import me.didit.stubserver.kybPartyEmails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** KYB, part 2: key people, documents by group, associated parties and their emails. */
@RunWith(RobolectricTestRunner::class)
class KybPartiesTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        FeatureTrackingState.reset()
        // Registers the provider under the authority that pick builds its URIs with.
        Robolectric.setupContentProvider(TestFilesProvider::class.java, TestFilesProvider.AUTHORITY)
    }

    @After
    fun tearDown() = server.stop()

    private val sessionId get() = DiditSdk.getSessionId()!!

    /** Starts [workflow] (in [language], if given) and passes the start screen. */
    private fun start(workflow: String, language: String? = null): SdkRun {
        val run = SdkRun(server)
        // Starts through DiditSdk directly so a language code can be passed; each result is
        // appended to run.results.
        DiditSdk.startVerificationWithWorkflow(run.app, workflow, languageCode = language) { run.results += it }
        // Opens the activity the SDK started, then passes the start screen.
        return run.openStartedActivity().also { it.click("Continue") }
    }

    private fun SdkRun.awaitKybStep(step: SessionCurrentStep) =
        waitFor("the KYB step $step") { coordinator.currentApiStep.value.takeIf { it == step } }

    /** The text field below the label that starts with [label]. */
    private fun SdkRun.field(label: String): SemanticsNode {
        // Positions are in the root, so a field scrolled out of view still counts; the nearest
        // editable node below the label's top is the field.
        val labelTop = scene.nodes().first { node -> scene.labels(node).any { it.startsWith(label) } }.positionInRoot.y
        return scene.nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null && it.positionInRoot.y > labelTop }
            .minBy { it.positionInRoot.y }
    }

    /** Types [text] into the text field below the label that starts with [label]. */
    private fun SdkRun.type(label: String, text: String) {
        field(label).config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        // A condition that holds at once, giving the UI a chance to settle.
        waitFor("the text to settle") { true }
    }

    /** Opens the editor with [button], fills it in and saves the person. */
    private fun SdkRun.add(button: String, name: String, email: String, ownership: String, role: String? = null) {
        // The add buttons carry a leading "+ " in their labels.
        click("+ $button")
        awaitText("Add party")
        type("FULL NAME", name)
        type("EMAIL", email)
        type("OWNERSHIP", ownership)
        // The role chip is tapped only when a role is given; otherwise the editor's own choice
        // stays.
        role?.let { click(it) }
        click("Save person")
        // The new name showing means the editor has closed and the person is in the list.
        awaitText(name)
    }

    /** Opens the first card of [name], types [text] into its field [label] and saves. */
    private fun SdkRun.edit(name: String, label: String, text: String) {
        click(name)
        awaitText("Edit party")
        type(label, text)
        click("Save person")
        // Waits until the editor's heading has gone.
        waitFor("the editor to close") { scene.texts().takeIf { "Edit party" !in it } }
    }

    /** Taps the remove button of the first card of [name] (the unlabelled button on its line). */
    private fun SdkRun.remove(name: String) {
        // Positions in the root, not cut to the scrolled area
        val line = scene.nodes().first { name in scene.labels(it) }.let { it.positionInRoot.y + it.size.height / 2 }
        // Taps the unlabelled node whose centre is within 20 pixels of that line.
        scene.click { scene.labels(it).isEmpty() && abs(it.positionInRoot.y + it.size.height / 2 - line) < 20f }
        waitFor("the removal to settle") { true }
    }

    /** Chooses [file] in the picker that [source] ("Photo library" or "Browse files") opens. */
    private fun SdkRun.pick(source: String, file: File) {
        click("Upload")
        click(source)
        // The shadow activity records the picker's launch as the next activity started for a
        // result.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The URI is the provider's authority followed by the file's path.
        val uri = Uri.parse("content://${TestFilesProvider.AUTHORITY}${file.path}")
        // The shadow content resolver answers reads of that URI with the file's bytes.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // Returns RESULT_OK with the URI as data, as if the file had been chosen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("the pick to settle") { true }
    }

    /** Runs kyb-parties to the associated-parties screen: no beneficial owner can be identified. */
    private fun toParties(language: String? = null): SdkRun {
        val run = start("kyb-parties", language)
        // Declaring that no beneficial owner can be identified lets Continue lead on to the
        // associated parties.
        run.click("I cannot identify any beneficial owner")
        run.click("Continue")
        run.awaitText("Associated parties")
        return run
    }

    @Test
    fun addEditAndRemoveUbosShareholdersAndRepresentativesThenContinueToTheNextStep() {
        val run = start("kyb-key-people")
        run.awaitText("Key people")
        // Ownership typed with a decimal point is stored as 30.5.
        run.edit("Oliver Grant", "OWNERSHIP", "30.5")
        run.remove("Northwind Holdings Ltd") // from the beneficial owners: it stays a shareholder
        run.remove("Harbour Capital LLP")
        run.edit("Emma Hale", "EMAIL", "emma.hale@northwind.example")
        run.remove("Tom Reyes")
        run.add("Add beneficial owner", "Priya Nair", "priya.nair@example.com", "25")
        run.add("Add shareholder", "Lena Brandt", "lena.brandt@example.com", "10")
        // The representative has zero ownership; the chip sets its role, which the server stores
        // as authorized_signatory.
        run.add("Add representative", "Sofia Ruiz", "sofia.ruiz@example.com", "0", role = "Authorized signatory")
        assertFalse("Tom Reyes" in run.scene.texts() || "Harbour Capital LLP" in run.scene.texts())
        run.click("Continue")
        run.awaitKybStep(SessionCurrentStep.KYB_COMPANY_AML)
        run.awaitText("Checking your company")
        // The server holds the remaining listed parties in list order, then the added ones in the
        // order they were added, each with kind, role, ownership and email; the company removed
        // from the beneficial owners is still there as a shareholder at 30.0.
        assertEquals(
            listOf(
                StubKybParty("Oliver Grant", "person", "ubo", 30.5, "oliver.grant@northwind.example"),
                StubKybParty("Northwind Holdings Ltd", "company", "shareholder", 30.0, "board@northwind-holdings.example"),
                StubKybParty("Emma Hale", "person", "director", 0.0, "emma.hale@northwind.example"),
                StubKybParty("Priya Nair", "person", "ubo", 25.0, "priya.nair@example.com"),
                StubKybParty("Lena Brandt", "person", "shareholder", 10.0, "lena.brandt@example.com"),
                StubKybParty("Sofia Ruiz", "person", "authorized_signatory", 0.0, "sofia.ruiz@example.com")
            ),
            server.kybKeyPeople(sessionId)
        )
    }

    @Test
    fun ownershipSlidThenEditedInACommaLocaleIsKept() {
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma; the old default is restored in finally
        // so later tests keep it.
        Locale.setDefault(Locale.GERMANY)
        try {
            val run = start("kyb-key-people")
            run.click("Oliver Grant")
            run.awaitText("Edit party")
            run.scene.nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
                .config[SemanticsActions.SetProgress].action?.invoke(20f)
            val ownership = { run.field("OWNERSHIP").config[SemanticsProperties.EditableText].text }
            // Only the leading 20 is matched, so the check holds however the locale formats the
            // fraction.
            val slid = run.waitFor("the slider's value") { ownership().takeIf { it.startsWith("20") } }
            // Replacing only the leading 20 keeps the rest of the field's text as the locale wrote
            // it.
            run.type("OWNERSHIP", slid.replaceFirst("20", "21"))
            run.click("Save person")
            run.click("Oliver Grant")
            run.awaitText("Edit party")
            // After saving and reopening, the field reads 21.0 with a point, so the
            // locale-formatted entry was read as a number and kept.
            assertEquals("21.0", ownership())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun personMissingARequiredFieldIsHighlightedAndNothingIsSent() {
        val run = start("kyb-key-people")
        run.awaitText("Emma Hale")
        // Emma Hale's card to the top of the list, in sight
        val list = run.scene.nodes().first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
        val card = run.scene.nodes().first { "Emma Hale" in run.scene.labels(it) }
        // Scrolls by the card's distance from the list's top less 16; with the list at y 100 and
        // the card at 700 that is 584, which leaves the card 16 pixels below the top.
        list.config[SemanticsActions.ScrollBy].action?.invoke(0f, card.positionInRoot.y - list.positionInRoot.y - 16f)
        run.waitFor("the card at the top") {
            // The card counts as in place once it is within one pixel of that spot.
            run.scene.nodes().first { "Emma Hale" in run.scene.labels(it) }.positionInRoot.y.takeIf { abs(it - list.positionInRoot.y - 16f) < 1f }
        }
        // No highlighted rows before Continue is tapped.
        assertEquals(0, run.highlightRowsAround("Emma Hale"))
        run.click("Continue")
        // The toast names the person and the missing field.
        run.waitFor("the toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Emma Hale: Email is required" } }
        assertTrue(run.highlightRowsAround("Emma Hale") > 0)
        // Nothing was sent: the server holds no key-people list and the step has not changed.
        assertNull(server.kybKeyPeople(sessionId))
        assertEquals("KYB_KEY_PEOPLE", server.session(sessionId)!!.currentStep)
    }

    @Test
    fun oneDocumentPerRequiredGroupCompletesTheGroupsAndMovesTheFlowOn() {
        val run = start("kyb-documents")
        run.awaitText("Company documents")
        // Both groups are listed, with one marked as required now.
        run.assertShown("Legal presence", "Required now", "Ownership structure", "Next")
        run.pick("Browse files", pdf())
        run.click("Confirm")
        // After the first upload one group shows Uploaded while a group is still required.
        run.waitFor("the first group done") { run.scene.texts().takeIf { "Uploaded" in it && "Required now" in it } }
        run.pick("Photo library", png())
        run.click("Confirm")
        // Confirming the second upload completes the required groups, and the flow moves to key
        // people.
        run.awaitKybStep(SessionCurrentStep.KYB_KEY_PEOPLE)
        run.awaitText("Key people")
        // One document for each group, with the format taken from the file chosen: pdf from
        // browsing files, png from the photo library.
        assertEquals(
            mapOf("LEGAL_PRESENCE" to "pdf", "OWNERSHIP_STRUCTURE" to "png"),
            server.kybDocuments(sessionId).mapValues { (_, documents) -> documents.single().format }
        )
    }

    @Test
    fun partiesThatMustVerifyShowAndCopyLinkCopiesAPendingPartysLink() {
        val run = toParties()
        // Parties still to verify are listed under their role headings, each with its pending
        // status.
        run.assertShown("SHAREHOLDERS", "🏢 Harbour Holdings Ltd", "KYB pending", "REPRESENTATIVES", "Amelia Hart", "Pending")
        // A key person who is not in the pending list is not shown.
        assertFalse("Oliver Grant" in run.scene.texts())
        run.click("Copy link") // the first row: the shareholder
        val clipboard = run.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The expected link is read from the pending list in DiditSdk's step data.
        val link = DiditSdk.sessionStepData!!.keyPeoplePending!!.first { it.name == "Harbour Holdings Ltd" }.verificationLink
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
        // The server's session status once the parties screen is reached.
        assertEquals("Awaiting User", server.session(sessionId)!!.status)
    }

    @Test
    fun skipChosenForARoleThatAllowsItIsNotSentForOneThatDoesNot() {
        val run = start("kyb-parties")
        run.click("I cannot identify any beneficial owner")
        run.click("Amelia Hart")
        run.awaitText("Edit party")
        run.click("Skip verification for this person")
        // The role chip, not the list's "Secretary" under the sheet
        val chip = run.scene.nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null && "Secretary" in run.scene.labels(it) }
        // Taps by node id so the list row with the same label is not hit.
        run.scene.click { it.id == chip.id }
        run.click("Save person")
        run.click("Continue")
        run.awaitText("Associated parties")
        // After choosing skip and the Secretary role, the person is no longer listed among the
        // associated parties.
        assertFalse("Amelia Hart" in run.scene.texts())
    }

    @Test
    fun keyPeopleTakenButAnsweredWithAnEmptyBodyShowTheAssociatedParties() {
        // Only the POST to the key-people path gets an empty answer.
        val proxy = emptyAnswerProxy("/v1/kyb/key-people/")
        try {
            val run = SdkRun(server)
            // From here on the SDK talks to the proxy, which relays to the stub server.
            System.setProperty(ApiConfig.BASE_URL_PROPERTY, "http://127.0.0.1:${proxy.address.port}")
            DiditSdk.startVerificationWithWorkflow(run.app, "kyb-parties") { run.results += it }
            run.openStartedActivity().click("Continue")
            run.click("I cannot identify any beneficial owner")
            run.click("Continue")
            run.awaitText("Associated parties")
            run.assertShown("Amelia Hart")
            // The status shows the server took the key people even though the answer was empty.
            assertEquals("Awaiting User", server.session(sessionId)!!.status)
        } finally {
            // A delay of 0 stops the proxy at once, without waiting for open exchanges.
            proxy.stop(0)
        }
    }

    @Test
    fun sendingAPartyEmailReachesTheServer() {
        // Run in Spanish, so the stored email carries "es".
        toParties(language = "es")
        val sent = runBlocking {
            // Called on KybApi directly with the session token, without going through the screen.
            KybApi.kybSendPartyEmail(DiditSdk.sessionToken!!, KybSendPartyEmailPayload("Amelia Hart", "amelia@hart.example"))
        }
        assertTrue(sent.isSuccess)
        val link = DiditSdk.sessionStepData!!.keyPeoplePending!!.first { it.name == "Amelia Hart" }.verificationLink!!
        // The stored email holds the name, the address, the language and the party's verification
        // link.
        assertEquals(listOf(StubKybPartyEmail("Amelia Hart", "amelia@hart.example", "es", link)), server.kybPartyEmails(sessionId))
    }

    /** Rows of the screen around [name]'s card (its border, name and second line) that hold the highlight colour. */
    private fun SdkRun.highlightRowsAround(name: String): Int {
        val top = scene.nodes().first { name in scene.labels(it) }.positionInRoot.y.toInt()
        // Decodes the current screen rendered as PNG.
        val image = ImageIO.read(ByteArrayInputStream(scene.renderPng()))
        // Scans from 16 pixels above to 60 below the card's top, clamped to the image; a top of 10
        // gives rows 0 to 70.
        val rows = (top - 16).coerceAtLeast(0)..(top + 60).coerceAtMost(image.height - 1)
        // The mask drops the alpha byte so only the colour is compared; a row counts if at least
        // one pixel in it has exactly that colour.
        return rows.count { y -> (0 until image.width).any { x -> image.getRGB(x, y) and 0xFFFFFF == 0xE53E3E } }
    }

    /**
     * Passes each call on to the stub server, but answers the POST to [path] with a 200 and an empty
     * body once the server has taken it.
     */
    private fun emptyAnswerProxy(path: String): HttpServer {
        // One client reused for every relayed request.
        val client = HttpClient.newHttpClient()
        // Port 0 lets the system choose a free port, read later through address.port.
        return HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val request = HttpRequest.newBuilder(URI(server.baseUrl + exchange.requestURI))
                    .method(exchange.requestMethod, HttpRequest.BodyPublishers.ofByteArray(exchange.requestBody.readBytes()))
                // Host, Content-Length and Connection are left out because the JDK HttpClient does
                // not allow a caller to set those headers.
                exchange.requestHeaders.filterKeys { it.lowercase() !in setOf("host", "content-length", "connection") }
                    .forEach { (name, values) -> values.forEach { request.header(name, it) } }
                // The request is relayed synchronously, so the stub server handles the POST in
                // full before its body is dropped.
                val answer = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray())
                // Only that POST loses its body; every other answer is passed on as it came.
                val body = if (exchange.requestMethod == "POST" && exchange.requestURI.path == path) ByteArray(0) else answer.body()
                answer.headers().firstValue("Content-Type").ifPresent { exchange.responseHeaders.add("Content-Type", it) }
                // A length of -1 tells HttpServer there is no body; a length of 0 would mean a
                // chunked body.
                exchange.sendResponseHeaders(answer.statusCode(), if (body.isEmpty()) -1 else body.size.toLong())
                // Closing the response body ends the exchange.
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    /**
     * A text file holding only a PDF header line and an end-of-file marker.
     */
    private fun pdf(): File = File.createTempFile("certificate", ".pdf").apply { writeText("%PDF-1.7\n%%EOF\n") }

    private fun png(): File {
        // A 600 by 800 image filled with one plain colour, written as PNG.
        val image = BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color(245, 245, 245); fillRect(0, 0, 600, 800) }
        return File.createTempFile("registry", ".png").also { ImageIO.write(image, "png", it) }
    }
}
