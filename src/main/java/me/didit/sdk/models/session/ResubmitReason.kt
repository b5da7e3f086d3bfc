package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

internal data class ResubmitReasonRaw(
    @SerializedName("reason") val reason: String? = null
)

/**
 * Why a step of a resubmitted session must be done again.
 */
data class ResubmitReason(val reason: String?) {
    internal companion object {
        /**
         * A missing reason stays null; no default text is filled in.
         */
        fun from(raw: ResubmitReasonRaw): ResubmitReason = ResubmitReason(reason = raw.reason)
    }
}
