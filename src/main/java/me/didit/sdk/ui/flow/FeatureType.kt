package me.didit.sdk.ui.flow

/**
 * A feature of a session's workflow, as listed in the session's features.
 */
enum class FeatureType(val value: String) {
    ID_VERIFICATION("OCR"),
    NFC("NFC"),
    LIVENESS("LIVENESS"),
    FACE("FACE"),
    FACE_MATCH("FACE_MATCH"),
    AGE_ESTIMATION("AGE_ESTIMATION"),
    PHONE("PHONE"),
    PHONE_VERIFICATION("PHONE_VERIFICATION"),
    EMAIL("EMAIL"),
    EMAIL_VERIFICATION("EMAIL_VERIFICATION"),
    PROOF_OF_ADDRESS("PROOF_OF_ADDRESS"),
    QUESTIONNAIRE("QUESTIONNAIRE"),
    AML("AML"),
    BUSINESS_VERIFICATION("KYB"),
    KYB_REGISTRY("KYB_REGISTRY"),
    KYB_DOCUMENTS("KYB_DOCUMENTS"),
    KYB_KEY_PEOPLE("KYB_KEY_PEOPLE"),
    KYB_COMPANY_AML("KYB_COMPANY_AML"),
    IP_ANALYSIS("IP_ANALYSIS"),
    DATABASE_VALIDATION("DATABASE_VALIDATION");

    val label: String get() = name

    val isKybRelated: Boolean
        get() = this == BUSINESS_VERIFICATION || this == KYB_REGISTRY || this == KYB_DOCUMENTS ||
            this == KYB_KEY_PEOPLE || this == KYB_COMPANY_AML

    companion object {
        /** Unknown feature names are skipped, and the order of the session is kept. */
        fun parseFeatures(values: List<String>): List<FeatureType> =
            values.mapNotNull { v -> entries.firstOrNull { it.value.equals(v.trim(), ignoreCase = true) } }
    }
}
