package me.didit.sdk

import me.didit.sdk.models.session.ResubmitReasonRaw
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.models.session.SessionStepRaw
import me.didit.sdk.models.session.WhiteLabelCustomizationRaw

/** Session data as the API would give it, for tests that need no server. */
internal fun sessionData(
    step: String = "OCR",
    status: String = "Not Started",
    features: String = "OCR + LIVENESS",
    resubmitReasons: Map<String, ResubmitReasonRaw>? = null,
    whiteLabel: WhiteLabelCustomizationRaw? = null
): SessionStepData = SessionStepData.from(
    SessionStepRaw(
        sessionId = "session-1",
        currentStep = step,
        status = status,
        features = features,
        whiteLabelCustomization = whiteLabel,
        resubmitReasons = resubmitReasons
    )
)
