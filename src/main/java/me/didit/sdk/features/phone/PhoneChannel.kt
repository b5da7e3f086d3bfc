package me.didit.sdk.features.phone

/**
 * A way a phone verification code reaches the user.
 *
 * @property value The name the API uses (phone_allowed_channels, preferred_channel).
 * @property displayName The name shown on the buttons.
 */
enum class PhoneChannel(val value: String, val displayName: String) {
    /**
     * The value strings must stay distinct and match the API's names. from compares them ignoring
     * case, e.g. "SMS" finds SMS.
     */
    SMS("sms", "SMS"),
    WHATSAPP("whatsapp", "WhatsApp"),
    TELEGRAM("telegram", "Telegram");

    companion object {
        /** The channel of an API name, in any case; null when unknown. */
        fun from(value: String): PhoneChannel? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
