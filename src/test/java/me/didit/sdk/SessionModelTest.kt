/*
 * Checks model logic that needs no server. It covers how SessionStepData.from turns a raw session
 * into typed fields, how NextStepResponse.applyTo merges a reply into that data, how feature names
 * are parsed, and how white-label colours are read and applied. It also covers how
 * FeatureTrackingState decides on transition screens. ThemeManager and FeatureTrackingState are
 * process-wide objects, so the tests that change them set them back at their end, because later
 * tests in the same process see the same objects.
 */
package me.didit.sdk

import androidx.compose.ui.graphics.Color
import me.didit.sdk.core.state.FeatureTrackingState
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.models.session.SessionStepRaw
import me.didit.sdk.models.session.WhiteLabelConfig
import me.didit.sdk.models.session.WhiteLabelCustomizationRaw
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session model's defaults and parsing, and the feature tracking the flow relies on. */
@RunWith(RobolectricTestRunner::class)
class SessionModelTest {

    @Test
    fun sessionDataDefaultsAndParsing() {
        val data = SessionStepData.from(
            SessionStepRaw(
                sessionId = "s", currentStep = "SOMETHING_NEW", status = "weird", features = "OCR + LIVENESS++ AML ",
                poaLanguagesAllowed = mapOf("en" to 1, "es" to 0, "fr" to 2)
            )
        )
        // The doubled '+' and the trailing space leave no empty or padded entries, so three names
        // come out of the raw string in the order given.
        assertEquals(listOf("OCR", "LIVENESS", "AML"), data.features)
        // An unrecognised step or status falls back to a fixed value rather than failing: UNKNOWN
        // for the step and NOT_STARTED for the status.
        assertEquals(SessionCurrentStep.UNKNOWN, data.currentStep)
        assertEquals(SessionStatus.NOT_STARTED, data.status)
        // None of these flags are set in the raw data, so these are the defaults: the
        // document-to-selfie match starts on, while the other three flags start off.
        assertTrue(data.isDocumentSelfiePortraitMatchEnabled)
        assertFalse(data.facePrivacyModeEnabled || data.allowNfcSkip || data.emailAlphanumericCode)
        // Every key is kept, but only the value 1 becomes true; both 0 and 2 become false.
        assertEquals(mapOf("en" to true, "es" to false, "fr" to false), data.poaLanguagesAllowed)
        // An empty features string gives an empty list, not a list holding one blank entry.
        assertEquals(emptyList<Any>(), SessionStepData.from(SessionStepRaw("s", "OCR", "Approved", "")).features)
    }

    @Test
    fun nextStepResponseMergesOnlyWhatItGives() {
        // The helper builds session-1 with features OCR + LIVENESS; only the step and status
        // matter here.
        val data = sessionData(step = "OCR", status = "In Progress")
        // applyTo returns new data and leaves its argument as it was, which is why the second
        // applyTo below still sees the OCR step and not LIVENESS.
        val moved = NextStepResponse(nextStep = "LIVENESS").applyTo(data)
        assertEquals(SessionCurrentStep.LIVENESS, moved.currentStep)
        assertEquals(SessionStatus.IN_PROGRESS, moved.status)
        val statusOnly = NextStepResponse(status = "Approved").applyTo(data)
        assertEquals(SessionCurrentStep.OCR, statusOnly.currentStep)
        assertEquals(SessionStatus.APPROVED, statusOnly.status)
        // With no next step given, the enum form is UNKNOWN rather than null.
        assertEquals(SessionCurrentStep.UNKNOWN, NextStepResponse().nextStepEnum)
    }

    @Test
    fun featuresParseInSessionOrderSkippingUnknownOnes() {
        // The output keeps the input's order, not the enum's declaration order. "KYB" maps to
        // BUSINESS_VERIFICATION and "OCR" to ID_VERIFICATION, while "TELEPATHY" is dropped without
        // an error.
        assertEquals(
            listOf(FeatureType.BUSINESS_VERIFICATION, FeatureType.ID_VERIFICATION, FeatureType.KYB_DOCUMENTS),
            FeatureType.parseFeatures(listOf("KYB", "OCR", "TELEPATHY", "KYB_DOCUMENTS"))
        )
        assertTrue(FeatureType.KYB_KEY_PEOPLE.isKybRelated)
        assertFalse(FeatureType.AML.isKybRelated)
    }

    @Test
    fun whiteLabelColoursAndTheirDefaults() {
        // A blank app name becomes null, and "#RRGGBB" gets full alpha 0xFF. An eight-digit value
        // is read as AARRGGBB, so 80 is the alpha. A colour name such as "blue" is not parsed and
        // gives null.
        val config = WhiteLabelConfig.from(
            WhiteLabelCustomizationRaw(appName = " ", buttonColor = "#0F766E", primaryColor = "80FF0000", secondaryColor = "blue")
        )!!
        assertNull(config.appName)
        assertEquals(Color(0xFF0F766E), config.buttonColor)
        assertEquals(Color(0x80FF0000), config.primaryColor)
        assertNull(config.secondaryColor)
        // The default is read before applying the config, so the check below can show that a null
        // colour leaves the default in place.
        val defaultSecondary = ThemeManager.secondary
        ThemeManager.applyWhiteLabel(config)
        assertEquals(Color(0xFF0F766E), ThemeManager.button1)
        assertEquals(defaultSecondary, ThemeManager.secondary)
        // Passing null restores the defaults, which also keeps the changed button colour from
        // reaching other tests that read ThemeManager.
        ThemeManager.applyWhiteLabel(null)
        assertFalse(ThemeManager.button1 == Color(0xFF0F766E))
    }

    @Test
    fun transitionShowsOnlyOnUnacknowledgedRepeatsOfDocumentsAndProofOfAddress() {
        FeatureTrackingState.reset()
        // With nothing completed yet, the first instance of a feature gets no transition screen.
        assertFalse(FeatureTrackingState.shouldShowTransitionScreen(SessionCurrentStep.OCR))
        FeatureTrackingState.incrementCompleted(SessionCurrentStep.OCR_BACK)
        // OCR and OCR_BACK count as one feature.
        assertTrue(FeatureTrackingState.shouldShowTransitionScreen(SessionCurrentStep.OCR))
        // The upcoming instance is the completed count plus one, so one OCR_BACK completion makes
        // the next OCR the second instance.
        assertEquals(2, FeatureTrackingState.getUpcomingInstanceNumber(SessionCurrentStep.OCR))
        FeatureTrackingState.acknowledgeTransition(SessionCurrentStep.OCR)
        assertFalse(FeatureTrackingState.shouldShowTransitionScreen(SessionCurrentStep.OCR))
        FeatureTrackingState.incrementCompleted(SessionCurrentStep.OCR)
        // Acknowledging instance 2 does not hide instance 3.
        assertTrue(FeatureTrackingState.shouldShowTransitionScreen(SessionCurrentStep.OCR))

        // A completed FACE does not make LIVENESS show a transition screen.
        FeatureTrackingState.incrementCompleted(SessionCurrentStep.FACE)
        assertFalse(FeatureTrackingState.shouldShowTransitionScreen(SessionCurrentStep.LIVENESS))
        // reset clears both the completion counts and the acknowledgements, so OCR goes back to
        // being a first instance.
        FeatureTrackingState.reset()
        assertFalse(FeatureTrackingState.shouldShowTransitionScreen(SessionCurrentStep.OCR))
    }
}
