package me.didit.sdk

import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.DocumentScreen
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.ImageCaptureMethod
import me.didit.sdk.models.session.SessionCurrentStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The document coordinator's navigation and hand-over rules. */
@RunWith(RobolectricTestRunner::class)
class DocumentCoordinatorTest {

    @Test
    fun startsOnTheSelectionOrOnTheBackOfAResumedDocument() {
        val coordinator = DocumentCoordinator()
        coordinator.start(SessionCurrentStep.OCR, sessionData())
        assertEquals(DocumentScreen.SELECT, coordinator.currentScreen.value)
        coordinator.start(SessionCurrentStep.OCR_BACK, sessionData())
        assertEquals(DocumentScreen.BACK_SCAN, coordinator.currentScreen.value)
        val uploadOnly = sessionData().copy(imageCaptureMethodsAllowed = listOf(ImageCaptureMethod.UPLOAD))
        coordinator.start(SessionCurrentStep.OCR_BACK, uploadOnly)
        assertEquals(DocumentScreen.UPLOAD_BACK, coordinator.currentScreen.value)
        assertFalse(coordinator.canGoBack)
    }

    @Test
    fun switchingMethodKeepsTheWayBack() {
        val coordinator = DocumentCoordinator()
        coordinator.start(SessionCurrentStep.OCR, sessionData())
        coordinator.continueFromSelection()
        coordinator.uploadInstead()
        assertEquals(DocumentScreen.UPLOAD_FRONT, coordinator.currentScreen.value)
        coordinator.scanInstead()
        coordinator.didCaptureFront()
        coordinator.uploadInstead()
        assertEquals(DocumentScreen.UPLOAD_BACK, coordinator.currentScreen.value)
        coordinator.goBack()
        assertEquals(DocumentScreen.FRONT_SCAN, coordinator.currentScreen.value)
        coordinator.goBack()
        assertEquals(DocumentScreen.SELECT, coordinator.currentScreen.value)
        coordinator.goBack()
        assertEquals(DocumentScreen.SELECT, coordinator.currentScreen.value)
    }

    @Test
    fun aResponseGoesToOnResponseElseItsNextStepToOnComplete() {
        val coordinator = DocumentCoordinator()
        val steps = mutableListOf<SessionCurrentStep>()
        val responses = mutableListOf<NextStepResponse>()
        coordinator.setOnComplete { steps += it }
        coordinator.complete(NextStepResponse(nextStep = "LIVENESS"))
        assertEquals(listOf(SessionCurrentStep.LIVENESS), steps)
        coordinator.setOnResponse { responses += it }
        coordinator.complete(NextStepResponse(nextStep = "NFC"))
        assertEquals(1, responses.size)
        assertEquals(1, steps.size)
    }
}
