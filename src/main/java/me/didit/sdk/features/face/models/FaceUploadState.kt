package me.didit.sdk.features.face.models

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Where a face upload stands: sent, being analysed by the server, accepted (with the API's answer),
 * or refused. A refusal says whether another capture may be tried and, when the session has moved
 * on regardless, the step it is at now.
 */
sealed class FaceUploadState {
    /**
     * The state at the start and after reset(); no status sheet is shown.
     */
    object Idle : FaceUploadState()
    object Uploading : FaceUploadState()
    object Processing : FaceUploadState()
    data class Success(val response: NextStepResponse) : FaceUploadState()
    /**
     * nextStep is null for failures other than a 4xx refusal, and when the refusal names no step.
     */
    data class Error(
        val message: String,
        val canRetry: Boolean,
        val nextStep: SessionCurrentStep?
    ) : FaceUploadState()
}
