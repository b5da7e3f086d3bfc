package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

/**
 * Body of the request that emails an associated party its verification link: the party (by the
 * name the session lists it under), the address to send to, and the language of the email.
 */
data class KybSendPartyEmailPayload(
    @SerializedName("party_name") val partyName: String,
    @SerializedName("email") val email: String,
    @SerializedName("locale") val locale: String? = null
)
