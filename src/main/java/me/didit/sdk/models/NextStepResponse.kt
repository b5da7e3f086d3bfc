package me.didit.sdk.models

import com.google.gson.annotations.SerializedName
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.models.kyb.KeyPeoplePendingRaw
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.models.session.SessionStepData

/**
 * What the API answers after a step's data was accepted: the step the session moved to.
 */
data class NextStepResponse(
    @SerializedName("next_step") val nextStep: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("key_people_pending") val keyPeoplePending: List<KeyPeoplePendingRaw>? = null
) {
    /** Computed, since Gson fills only the fields; a missing next step reads as UNKNOWN. */
    val nextStepEnum: SessionCurrentStep
        get() = nextStep?.let { SessionCurrentStep.from(it) } ?: SessionCurrentStep.UNKNOWN

    /** The session data moved to the answered step; status and pending people only when given. */
    internal fun applyTo(data: SessionStepData): SessionStepData = data.copy(
        currentStep = if (nextStep != null) nextStepEnum else data.currentStep,
        status = status?.let { SessionStatus.fromJsonValue(it) } ?: data.status,
        keyPeoplePending = keyPeoplePending?.map { KeyPeoplePending.from(it) } ?: data.keyPeoplePending
    )
}
