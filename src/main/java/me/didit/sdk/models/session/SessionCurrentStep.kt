package me.didit.sdk.models.session

/**
 * The step a session is at, as the API names it in current_step and next_step.
 */
enum class SessionCurrentStep(val value: String) {
    OCR("OCR"),
    OCR_BACK("OCR_BACK"),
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
    KYB_REGISTRY("KYB_REGISTRY"),
    KYB_COMPANY_AML("KYB_COMPANY_AML"),
    KYB_DOCUMENTS("KYB_DOCUMENTS"),
    KYB_KEY_PEOPLE("KYB_KEY_PEOPLE"),
    AML("AML"),
    DATABASE_VALIDATION("DATABASE_VALIDATION"),
    IP_ANALYSIS("IP_ANALYSIS"),
    FINISHED("FINISHED"),
    /**
     * from() returns UNKNOWN for any value not listed above, so a step name this enum lacks does
     * not fail parsing.
     */
    UNKNOWN("UNKNOWN");

    /** Steps the backend runs alone: the SDK has no screen for them. */
    val isBackendOnly: Boolean
        get() = this == AML || this == DATABASE_VALIDATION || this == IP_ANALYSIS

    /**
     * Covers only the four KYB_ steps, and a KYB step added to the enum counts only once it is
     * listed here.
     */
    fun isKybStep(): Boolean =
        this == KYB_REGISTRY || this == KYB_COMPANY_AML || this == KYB_DOCUMENTS || this == KYB_KEY_PEOPLE

    companion object {
        /** An unknown or differently cased value falls back to UNKNOWN. */
        fun from(value: String): SessionCurrentStep =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
