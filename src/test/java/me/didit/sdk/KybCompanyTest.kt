/*
 * Covers the first KYB stage: choosing a country, searching a company registry, choosing a company
 * or typing one in, and the company screening screen. It also tests the plain form checks
 * validateCompanyData and firstErrorField. Each test starts a stub server and points the ApiConfig
 * base URL property at it. The flow is followed both by on-screen text and by
 * coordinator.currentApiStep, because KYB moves through its own sub-steps inside one flow step.
 * Fields are found by their position below their labels, since a label and its input are separate
 * nodes.
 */
package me.didit.sdk

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.features.kyb.components.CompanyFormState
import me.didit.sdk.features.kyb.components.firstErrorField
import me.didit.sdk.features.kyb.components.validateCompanyData
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.stubserver.StubApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** KYB, part 1: company search, results, selection, confirmation or manual entry, processing. */
@RunWith(RobolectricTestRunner::class)
class KybCompanyTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        // Points the SDK's API base URL at this test's server.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        FeatureTrackingState.reset()
    }

    @After
    fun tearDown() = server.stop()

    private val session get() = server.session(DiditSdk.getSessionId()!!)!!

    /** Starts kyb-basic and searches [query] among the companies of [country]. */
    private fun search(country: String, query: String): SdkRun {
        val run = SdkRun(server).startWorkflow("kyb-basic")
        run.click("Continue")
        run.click("Select country")
        run.click(country)
        run.scene.setText(query)
        // The search result is not awaited here; callers wait for the texts they expect.
        run.click("Search")
        return run
    }

    /** KYB moves between its own steps inside the flow's KYB step, reporting each to the flow. */
    private fun SdkRun.awaitKybStep(step: SessionCurrentStep) =
        waitFor("the KYB step $step") { coordinator.currentApiStep.value.takeIf { it == step } }

    /** The values of the text fields shown, in layout order. */
    private fun SdkRun.fieldValues(): List<String> =
        scene.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

    /** Types [text] into the text field whose label (upper case, shown above it) is [label]. */
    private fun SdkRun.type(label: String, text: String) {
        // Positions in the root, not cut to the scrolled area
        val labelTop = scene.nodes().first { node -> scene.labels(node).any { it.startsWith(label) } }.positionInRoot.y
        // Of the editable nodes below the label's top, the nearest one is taken as its field; with
        // a label at y 300 and fields at 320 and 420, the field at 320 is used.
        val field = scene.nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null && it.positionInRoot.y > labelTop }
            .minBy { it.positionInRoot.y }
        // Sets the whole text through the semantics action, as typing would.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        // A condition that holds at once, used to give the UI a chance to settle before returning.
        waitFor("the text to settle") { true }
    }

    @Test
    fun searchByNameThenSelectPrefillsTheConfirmationAndSubmitMovesToTheNextKybStep() {
        val run = search("United Kingdom", "northwind")
        // The still-searching hint shows before the results arrive.
        run.awaitText("Still searching the registry, more results may appear…")
        run.awaitText("Northwind Trading Ltd")
        run.assertShown("ACTIVE")
        run.click("Northwind Trading Ltd")
        run.click("Check company")
        run.awaitText("Confirm company details")
        val values = run.fieldValues()
        // Each value of the chosen company must appear in some field; only membership is checked,
        // not order.
        listOf("Northwind Trading Ltd", "04567321", "2009-03-17", "+44", "2079460018", "office@northwind.example")
            .forEach { assertTrue("$it not in $values", it in values) }
        run.assertShown("United Kingdom")
        run.click("Confirm")
        // The KYB sub-step as reported to the coordinator.
        run.awaitKybStep(SessionCurrentStep.KYB_DOCUMENTS)
        run.awaitText("Company documents")
        assertEquals("KYB_DOCUMENTS", session.currentStep)
    }

    @Test
    fun searchWithNoMatchShowsTheEmptyResultAndManualEntry() {
        val run = search("Spain", "Zzyzx Holdings")
        run.awaitText("No companies found")
        run.click("Enter it manually")
        run.awaitText("Enter company details")
        run.assertShown("Spain")
    }

    @Test
    fun manualEntryShowsTheMissingFieldAndScrollsToItThenSubmits() {
        val run = search("United Kingdom", "northwind")
        run.click("Enter it manually")
        // Only the company name is filled, so the registration number stays empty.
        run.type("COMPANY NAME", "Thames Widgets Ltd")
        // Down to the bottom of the form, where the registration number is out of sight
        run.scene.nodes().first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            .config[SemanticsActions.ScrollBy].action?.invoke(0f, 10_000f)
        // Holds only when the bottom label is wholly shown and the registration label is not;
        // otherwise takeIf gives null and waitFor keeps polling.
        run.waitFor("the form at its bottom") { run.shown("CONTROL SCHEME").takeIf { !run.shown("REGISTRATION NUMBER *") } }
        run.click("Submit")
        // After Submit, the form must scroll back so that the field and its error are both in
        // sight.
        run.waitFor("the field and its error in sight") {
            (run.shown("REGISTRATION NUMBER *") && run.shown("Registration number is required")).takeIf { it }
        }
        // The invalid submit does not move the server's session on.
        assertEquals("KYB_REGISTRY", session.currentStep)
        run.type("REGISTRATION NUMBER", "09988776")
        run.click("Submit")
        run.awaitKybStep(SessionCurrentStep.KYB_DOCUMENTS)
        assertEquals("KYB_DOCUMENTS", session.currentStep)
    }

    @Test
    fun companyAmlStepShowsTheProcessingScreen() {
        // In kyb-aml the screening screen follows right after the start screen.
        val run = SdkRun(server).startWorkflow("kyb-aml")
        run.click("Continue")
        run.awaitText("Checking your company")
        run.assertShown("We are screening the company. This can take a moment.", "Company screening")
    }

    @Test
    fun formRulesNameTheRequiredFieldsAndPickTheFirstInFormOrder() {
        // Only the email is set, to a bad address, so each empty required field gets the lambda's
        // message built from its display name, and the email gets the invalid message.
        val errors = validateCompanyData(CompanyFormState(email = "not-an-email"), { "$it is required" }, "Invalid email")
        assertEquals(
            mapOf(
                "companyName" to "Company name is required",
                "registrationNumber" to "Registration number is required",
                "countryCode" to "Country code is required",
                "email" to "Invalid email"
            ),
            errors
        )
        // firstErrorField picks by form order, not by map order: the map lists email first, yet
        // the registration number is returned.
        assertEquals("registrationNumber", firstErrorField(mapOf("email" to "x", "registrationNumber" to "y")))
        val filled = CompanyFormState(companyName = "Acme", registrationNumber = "1", countryCode = "GB")
        // With the three required fields filled and the email left at its default, there are no
        // errors.
        assertEquals(emptyMap<String, String>(), validateCompanyData(filled, { it }, "Invalid email"))
    }

    /** Whether a node with [text] is wholly in sight, not cut off by the edge of a scrolled area. */
    private fun SdkRun.shown(text: String): Boolean = scene.nodes().any { node ->
        text in scene.labels(node) && node.boundsInRoot.height > 0f && node.boundsInRoot.height >= node.size.height - 0.5f
    }
}
