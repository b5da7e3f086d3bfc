package me.didit.sdk.features.kyb.ui

/**
 * Holds a phone number split into calling code, country code and national number.
 */
private data class PhonePrefill(
    val callingCode: String,
    val alpha2Code: String,
    val nationalNumber: String,
)
