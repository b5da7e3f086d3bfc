/*
 * Drives the questionnaire step under Robolectric against a stub API server and checks the answers
 * it records, plus the model that turns raw questions into typed ones. UI tests start the workflow
 * and wait for its heading, then fill fields with type and chooseCountry, which find them through
 * Compose semantics SetText actions. They then submit and check the server's stored answers,
 * session step and questionnaire_view events. The model test builds a Questionnaire straight from
 * raw data, with no server involved.
 */
package me.didit.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.nio.file.Files
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.Questionnaire
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireQuestionRaw
import me.didit.sdk.models.session.QuestionnaireRaw
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.FlowState
import me.didit.stubserver.StubApiServer
import me.didit.stubserver.questionnaireAnswers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The questionnaire step: answering each type of question, the server's refusals, and the models. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireStepTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = StubApiServer.start()
        FeatureTrackingState.reset()
    }

    @After
    fun tearDown() = server.stop()

    private fun start() = SdkRun(server).startWorkflow("questionnaire-basic").also {
        it.click("Continue")
        it.awaitText("A few questions")
    }

    /** Types [text] into the first text field at or after the node showing [near]. */
    private fun SdkRun.type(near: String, text: String) {
        // Waiting for the label first ensures it is found; otherwise indexOfFirst would give -1
        // and drop would throw.
        awaitText(near)
        val nodes = scene.nodes()
        // The field is the first text-taking node from the label onward, which relies on the
        // semantics order following the screen order.
        val field = nodes.drop(nodes.indexOfFirst { near in scene.labels(it) })
            .first { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Invoking this field's own SetText action targets exactly that field among the several
        // text fields on the screen.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        waitFor("the text to settle") { true }
    }

    /** Opens the first empty country field and picks [country] through the picker's search. */
    private fun SdkRun.chooseCountry(country: String) {
        click("Select country")
        // The picker's search field comes after the screen's own fields
        scene.nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action?.invoke(AnnotatedString(country))
        // The country is clicked in the list the search has filtered.
        click(country)
    }

    private fun SdkRun.awaitStep(step: SessionCurrentStep) =
        waitFor("the flow at $step") { (coordinator.flowState.value as? FlowState.Step)?.takeIf { it.step == step } }

    /**
     * Read from the server on every access; it throws if no session exists.
     */
    private val session get() = server.session(DiditSdk.getSessionId()!!)!!

    private fun SdkRun.awaitSubmittedEvent(isError: Boolean) = waitFor("the questionnaire_view event") {
        // The is_error detail is compared with a Boolean, so the event must hold the same type for
        // the match to succeed.
        session.events.firstOrNull { it.step == "questionnaire_view" && it.details["is_error"] == isError }
    }

    @Test
    fun answeringEveryKindOfQuestionMovesTheFlowOn() {
        val run = start()
        run.type("Full name", "Ana García")
        // Each chooseCountry fills the first empty country field, so the calls follow the question
        // order: phone country, then nationality, then address country.
        run.chooseCountry("Spain")
        run.type("Phone number", "612 345 678")
        run.chooseCountry("France")
        run.type("Street and number", "Calle Mayor 5")
        run.type("City", "Madrid")
        run.type("Postal code", "28013")
        run.chooseCountry("Germany")
        run.click("Choose a file")
        // A minimal PDF named income.pdf is passed as a file URI, and its name on screen shows the
        // pick was taken.
        val pdf = File(Files.createTempDirectory("questionnaire").toFile(), "income.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        val request = shadowOf(run.activity).nextStartedActivityForResult
        shadowOf(run.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        run.awaitText("income.pdf")
        run.click("Submit")

        run.awaitStep(SessionCurrentStep.LIVENESS)
        val answers = server.questionnaireAnswers(session.id)!!
        assertEquals("Ana García", answers.values.getValue("full_name").asString)
        // The phone answer is stored as an object with the two-letter country code, the calling
        // code and the number as typed.
        assertEquals("""{"countryCode":"ES","callingCode":"34","number":"612 345 678"}""", answers.values.getValue("contact_phone").toString())
        // Nationality is stored as a three-letter code, unlike the phone answer's two-letter one.
        assertEquals("FRA", answers.values.getValue("nationality").asString)
        val address = answers.values.getValue("home_address").asJsonObject
        assertEquals(listOf("Calle Mayor 5", "Madrid", "28013", "DEU"), listOf("street", "city", "postalCode", "country").map { address.get(it).asString })
        // File answers are kept apart from values, each with its MIME type.
        assertEquals(listOf("application/pdf"), answers.files.getValue("income_proof").map { it.mimeType })
        run.awaitSubmittedEvent(isError = false)
    }

    @Test
    fun aMissingRequiredAnswerShowsTheServersMessageAndStays() {
        val run = start()
        // Submitting with nothing filled in is refused, and the message names the required
        // question.
        run.click("Submit")
        run.awaitText("An answer to \"Full name\" is required")
        run.awaitSubmittedEvent(isError = true)
        // The flow stays on the questionnaire, and the server stores no answers.
        run.awaitStep(SessionCurrentStep.QUESTIONNAIRE)
        assertEquals("QUESTIONNAIRE", session.currentStep)
        assertNull(server.questionnaireAnswers(session.id))
    }

    @Test
    fun questionnaireModels() {
        val questionnaire = Questionnaire.from(
            QuestionnaireRaw(
                "qn", listOf(
                    QuestionnaireQuestionRaw("a", "file_upload", "A", true),
                    QuestionnaireQuestionRaw("b", "SIGNATURE", null, null),
                    QuestionnaireQuestionRaw(null, "TEXT", "No id", true)
                )
            )
        )
        // The lowercase type is still read as FILE_UPLOAD, SIGNATURE reads as TEXT, and the
        // question with no id is left out.
        assertEquals(listOf(QuestionType.FILE_UPLOAD, QuestionType.TEXT), questionnaire.questions.map { it.type })
        val text = questionnaire.questions[1]
        // With no title the question shows its id, and with no required flag it is optional.
        assertEquals("b" to false, text.title to text.required)
        // A text answer is trimmed and wrapped under "value", and a blank one gives null.
        assertEquals(mapOf("value" to "yes"), QuestionnaireAnswerValue.Text(" yes ").toSubmissionValue(text))
        assertNull(QuestionnaireAnswerValue.Text("  ").toSubmissionValue(text))
    }
}
