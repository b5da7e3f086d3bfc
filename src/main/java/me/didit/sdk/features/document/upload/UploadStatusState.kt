package me.didit.sdk.features.document.upload

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * Where an upload stands: sent, being read by the server, accepted (with the API's answer), found
 * to be past already (the session moved on), or refused.
 */
sealed class UploadStatusState {
    /**
     * Idle is both the starting state and the state after reset.
     */
    object Idle : UploadStatusState()
    object Uploading : UploadStatusState()
    object Processing : UploadStatusState()
    data class Success(val response: NextStepResponse) : UploadStatusState()
    data class Advanced(val nextStep: SessionCurrentStep) : UploadStatusState()
    data class Error(val message: String) : UploadStatusState()

    /**
     * Only Uploading and Processing count as loading; Success, Advanced and Error end it.
     */
    val isLoading: Boolean get() = this is Uploading || this is Processing
    val isError: Boolean get() = this is Error
}
