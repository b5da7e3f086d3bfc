/*
 * Holds a phone verification response read from snake_case JSON keys, with every field nullable; a
 * code counts as sent whenever code_size is present.
 */
package me.didit.sdk.core.network

import com.google.gson.annotations.SerializedName

data class PhoneVerifyResponse(
    @SerializedName("code_size") val codeSize: Int? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("preferred_channel") val preferredChannel: String? = null,
    @SerializedName("next_step") val nextStep: String? = null,
    @SerializedName("valid") val valid: Boolean? = null,
    @SerializedName("status") val status: String? = null
) {
    val isCodeSent: Boolean get() = codeSize != null
}
