package me.didit.sdk.models

import com.google.gson.annotations.SerializedName

/** Body of a session creation for a workflow. */
data class SessionCreationPayload(
    @SerializedName("vendor_data") val vendorData: String? = null
)

/** The created session: its id and the token that authorises its calls. */
data class SessionCreationResponse(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("session_token") val sessionToken: String
)
