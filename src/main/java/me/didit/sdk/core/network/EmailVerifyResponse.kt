package me.didit.sdk.core.network

import com.google.gson.annotations.SerializedName

/**
 * Answer to an email verification request. All fields are nullable with defaults so Gson
 * tolerates any subset of keys in the response.
 */
data class EmailVerifyResponse(
    @SerializedName("code_size") val codeSize: Int? = null,
    @SerializedName("next_step") val nextStep: String? = null,
    @SerializedName("valid") val valid: Boolean? = null,
    @SerializedName("status") val status: String? = null
) {
    /**
     * Presence of code_size alone marks the code as sent; without it the email needs no code and
     * next_step names the step the session is at.
     */
    val isCodeSent: Boolean get() = codeSize != null
}
